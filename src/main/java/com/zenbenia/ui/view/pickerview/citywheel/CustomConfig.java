package com.zenbenia.ui.view.pickerview.citywheel;

import com.zenbenia.ui.view.pickerview.bean.CustomCityData;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the three-level picker: its title, rows shown, data tree, levels shown, item layout
 * and the listener told when the first or second level changes (so the caller can fill the next
 * level).
 */
public class CustomConfig {

    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    public interface IChangeListener {
        /** The first level moved to provinceIndex; cityIndex is the second level's entry. */
        void provinceChange(int provinceIndex, int cityIndex);

        /** The second level moved to cityIndex under provinceIndex. */
        void cityvinceChange(int provinceIndex, int cityIndex);
    }

    private String title = "";
    private int visibleItems = 5;
    private List<CustomCityData> cityDataList = new ArrayList<>();
    private IChangeListener provinceListener;
    private int customItemLayout;
    private int customItemTextViewId;
    private WheelType wheelType = WheelType.PRO_CITY_DIS;

    private CustomConfig() {
    }

    public String getTitle() {
        return title;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public List<CustomCityData> getCityDataList() {
        return cityDataList;
    }

    public IChangeListener getProvinceListener() {
        return provinceListener;
    }

    public int getCustomItemLayout() {
        return customItemLayout;
    }

    public int getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public static class Builder {
        private final CustomConfig config = new CustomConfig();

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            config.visibleItems = count;
            return this;
        }

        public Builder setCityData(List<CustomCityData> data) {
            config.cityDataList = data;
            return this;
        }

        public Builder provinceListener(IChangeListener listener) {
            config.provinceListener = listener;
            return this;
        }

        /** The lists don't wrap round; kept for the callers that say so. */
        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder drawShadows(boolean drawShadows) {
            return this;
        }

        public Builder setCustomItemLayout(int layout) {
            config.customItemLayout = layout;
            return this;
        }

        public Builder setCustomItemTextViewId(int id) {
            config.customItemTextViewId = id;
            return this;
        }

        public Builder setCityWheelType(WheelType type) {
            config.wheelType = type;
            return this;
        }

        public CustomConfig build() {
            return config;
        }
    }
}
