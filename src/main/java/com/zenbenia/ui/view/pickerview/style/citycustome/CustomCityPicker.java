/*
 * Shows a three-level chooser in a Dialog of three ListViews, read from the CustomConfig's tree of
 * CustomCityData. Three indices hold the choice on each level. A tap on a level resets the levels
 * below it to 0 and tells the config's IChangeListener, then updateLists rebuilds all three lists
 * from the tree. Confirm walks the tree with the indices and hands the entries to the item
 * listener. setCustomConfig must come first; without it showCityPicker returns without showing
 * anything.
 */
package com.zenbenia.ui.view.pickerview.style.citycustome;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.pickerview.Interface.OnCustomCityPickerItemClickListener;
import com.zenbenia.ui.view.pickerview.bean.CustomCityData;
import com.zenbenia.ui.view.pickerview.citywheel.CustomConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Three-level picker (e.g. exchange → commodity → series) shown as a dialog of three lists. Choosing
 * on the first or second level tells the config's listener, which may fill the next level; the
 * confirm button hands the three entries chosen to the item listener.
 */
public class CustomCityPicker {

    private final Context mContext;
    private CustomConfig mConfig;
    private OnCustomCityPickerItemClickListener mListener;
    /**
     * The indices start at 0 and can be preset before showCityPicker; an index outside its list
     * gives an empty level and a null entry on confirm rather than an error.
     */
    private int mExchangeIndex = 0;
    private int mCommodityIndex = 0;
    private int mSeriesIndex = 0;

    private Dialog mDialog;
    private ListView mLvExchange;
    private ListView mLvCommodity;
    private ListView mLvSeries;

    public CustomCityPicker(Context context) {
        mContext = context;
    }

    public void setCustomConfig(CustomConfig config) {
        mConfig = config;
    }

    public void setOnCustomCityPickerItemClickListener(OnCustomCityPickerItemClickListener listener) {
        mListener = listener;
    }

    public void setExchangeIndex(int index) {
        mExchangeIndex = index;
    }

    public void setCommodityIndex(int index) {
        mCommodityIndex = index;
    }

    public void setSeriesIndex(int index) {
        mSeriesIndex = index;
    }

    public void showCityPicker() {
        if (mConfig == null) {
            return;
        }
        // A new Dialog is built on every call, with the current indices as the initial choice.
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.es_custom_city_picker);
        ((TextView) mDialog.findViewById(R.id.es_custom_city_picker_tv_title)).setText(mConfig.getTitle());
        mLvExchange = mDialog.findViewById(R.id.es_custom_city_picker_lv_province);
        mLvCommodity = mDialog.findViewById(R.id.es_custom_city_picker_lv_city);
        mLvSeries = mDialog.findViewById(R.id.es_custom_city_picker_lv_district);
        // PRO shows only the first list, PRO_CITY shows two, and PRO_CITY_DIS shows all three.
        mLvCommodity.setVisibility(mConfig.getWheelType() == CustomConfig.WheelType.PRO ? View.GONE : View.VISIBLE);
        mLvSeries.setVisibility(mConfig.getWheelType() == CustomConfig.WheelType.PRO_CITY_DIS ? View.VISIBLE : View.GONE);

        mLvExchange.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing exchange 2 gives indices (2, 0, 0). The listener runs before
                // updateLists so that if it fills the new exchange's sub-list, updateLists reads
                // it.
                mExchangeIndex = position;
                mCommodityIndex = 0;
                mSeriesIndex = 0;
                if (mConfig.getProvinceListener() != null) {
                    mConfig.getProvinceListener().provinceChange(mExchangeIndex, mCommodityIndex);
                }
                updateLists();
            }
        });
        mLvCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the third level resets; the first level's choice stays.
                mCommodityIndex = position;
                mSeriesIndex = 0;
                if (mConfig.getProvinceListener() != null) {
                    mConfig.getProvinceListener().cityvinceChange(mExchangeIndex, mCommodityIndex);
                }
                updateLists();
            }
        });
        mLvSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSeriesIndex = position;
                updateLists();
            }
        });
        mDialog.findViewById(R.id.es_custom_city_picker_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.es_custom_city_picker_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. A missing level gives null, and so
                // do the levels below it: an exchange with an empty commodity list yields
                // (exchange, null, null).
                mDialog.dismiss();
                if (mListener != null) {
                    List<CustomCityData> exchanges = mConfig.getCityDataList();
                    CustomCityData exchange = get(exchanges, mExchangeIndex);
                    CustomCityData commodity = exchange == null ? null : get(exchange.getList(), mCommodityIndex);
                    CustomCityData series = commodity == null ? null : get(commodity.getList(), mSeriesIndex);
                    mListener.onSelected(exchange, commodity, series);
                }
            }
        });
        updateLists();
        mDialog.show();
    }

    private void updateLists() {
        // A missing entry yields a null sub-list, which setList shows as an empty list.
        CustomCityData exchange = get(mConfig.getCityDataList(), mExchangeIndex);
        List<CustomCityData> commodities = exchange == null ? null : exchange.getList();
        CustomCityData commodity = get(commodities, mCommodityIndex);
        List<CustomCityData> series = commodity == null ? null : commodity.getList();
        setList(mLvExchange, mConfig.getCityDataList(), mExchangeIndex);
        setList(mLvCommodity, commodities, mCommodityIndex);
        setList(mLvSeries, series, mSeriesIndex);
    }

    private void setList(ListView listView, List<CustomCityData> data, int checked) {
        List<String> names = new ArrayList<>();
        // The adapter is rebuilt on each call from the entries' names, with null data giving no
        // rows.
        for (CustomCityData item : data == null ? Collections.<CustomCityData>emptyList() : data) {
            names.add(item.getName());
        }
        ListAdapter old = listView.getAdapter();
        // The scroll position is kept only when the new names match the old adapter's items one
        // for one, so a re-check on the same level doesn't jump back to the top.
        boolean same = old != null && old.getCount() == names.size();
        for (int i = 0; same && i < names.size(); i++) {
            same = String.valueOf(names.get(i)).equals(String.valueOf(old.getItem(i)));
        }
        int first = listView.getFirstVisiblePosition();
        View top = listView.getChildAt(0);
        // The pixel offset of the first visible row below the list's top padding, used to restore
        // the exact scroll.
        int offset = top == null ? 0 : top.getTop() - listView.getPaddingTop();
        listView.setAdapter(new ArrayAdapter<>(mContext, mConfig.getCustomItemLayout(),
                mConfig.getCustomItemTextViewId(), names));
        if (same) {
            listView.setSelectionFromTop(first, offset);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The check is set only for an index inside the list; out of range leaves no row checked.
        if (checked >= 0 && checked < names.size()) {
            listView.setItemChecked(checked, true);
        }
    }

    private static CustomCityData get(List<CustomCityData> list, int index) {
        // Returns null for a null list or an index outside 0..size-1, so callers never index past
        // a list.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }
}
