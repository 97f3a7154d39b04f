package com.zenbenia.ui.view.pickerview.Interface;

import com.zenbenia.ui.view.pickerview.bean.CustomCityData;

/**
 * Told the entries chosen on the three levels when the picker is confirmed; a level with no
 * entries gives null.
 */
public interface OnCustomCityPickerItemClickListener {

    void onSelected(CustomCityData province, CustomCityData city, CustomCityData district);
}
