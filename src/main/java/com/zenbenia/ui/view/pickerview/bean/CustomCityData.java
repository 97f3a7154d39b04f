package com.zenbenia.ui.view.pickerview.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a level of the three-level picker: its id, the name shown, the object it stands for
 * and the entries of the next level under it.
 */
public class CustomCityData {

    private String id;
    private String name;
    private Object data;
    private List<CustomCityData> list = new ArrayList<>();

    public CustomCityData(String id, String name, Object data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }

    public List<CustomCityData> getList() {
        return list;
    }

    public void setList(List<CustomCityData> list) {
        this.list = list;
    }
}
