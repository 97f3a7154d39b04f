/*
 * A two-list popup for choosing an underlying and an expiry. build() makes the lists and must run
 * before setBiaoDiData, which fills the left list from the PbBiaoDiData groups and the right list
 * with the dates of the group at mGroupSelect. Tapping a group only refills the dates. Tapping a
 * date closes the popup and then reports its PbBiaoDiCodeInfo with both indexes.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Picker of the option T-quote's underlying: underlyings on the left, the chosen one's expiry
 * months on the right; picking a month tells the listener and closes the picker.
 */
public class PbQiQuanBiaoDiSelectWindow extends PopupWindow implements PbOnThemeChangedListener {

    public interface IOnSelectedListener {
        /**
         * The two indexes are the positions of the group and the date that were tapped, the same
         * kind of group index setBiaoDiData takes.
         */
        void onSelected(PbBiaoDiCodeInfo biaoDiCodeInfo, int groupSelect, int codeInfoSelect);
    }

    private final Activity mActivity;
    private final int mHeight;
    private LinearLayout mRoot;
    private ListView mGroupList;
    private ListView mDateList;
    private ArrayList<PbBiaoDiData> mBiaoDiData = new ArrayList<>();
    /**
     * Index into mBiaoDiData of the group whose dates are shown; readers still check it against
     * the list size before use.
     */
    private int mGroupSelect = 0;
    private IOnSelectedListener mSelectedListener;

    public PbQiQuanBiaoDiSelectWindow(Activity activity, int height) {
        super(activity);
        mActivity = activity;
        mHeight = height;
    }

    public PbQiQuanBiaoDiSelectWindow build() {
        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        mGroupList = new ListView(mActivity);
        mDateList = new ListView(mActivity);
        mRoot.addView(mGroupList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mRoot.addView(mDateList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mGroupList.setOnItemClickListener((parent, view, position, id) -> {
            mGroupSelect = position;
            fillDates();
        });
        mDateList.setOnItemClickListener((parent, view, position, id) -> {
            // Both guards yield null for a position outside the data; the popup then closes
            // without calling the listener.
            PbBiaoDiData group = mGroupSelect < mBiaoDiData.size() ? mBiaoDiData.get(mGroupSelect) : null;
            PbBiaoDiCodeInfo info = group == null ? null : group.getBiaoDiCodeInfo(position);
            // Dismisses before notifying, so the listener runs with the popup already closed.
            dismiss();
            if (info != null && mSelectedListener != null) {
                mSelectedListener.onSelected(info, mGroupSelect, position);
            }
        });
        setContentView(mRoot);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(mHeight);
        // Focusable lets the popup take key input, such as back, while it is shown.
        setFocusable(true);
        setOutsideTouchable(true);
        // Colours the new root once; later theme changes come through onThemeChanged.
        onThemeChanged();
        return this;
    }

    public void setOnSelectedListener(IOnSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setBiaoDiData(int groupSelect, ArrayList<PbBiaoDiData> data) {
        mBiaoDiData = data == null ? new ArrayList<>() : data;
        // An out-of-range group falls back to 0; for example, with three groups and groupSelect 5,
        // the first group's dates are shown.
        mGroupSelect = groupSelect < 0 || groupSelect >= mBiaoDiData.size() ? 0 : groupSelect;
        ArrayList<String> names = new ArrayList<>();
        for (PbBiaoDiData d : mBiaoDiData) {
            // Groups without a name show their code.
            names.add(d.optionBDName != null ? d.optionBDName : d.code);
        }
        mGroupList.setAdapter(themedAdapter(names));
        fillDates();
    }

    private void fillDates() {
        ArrayList<String> dates = new ArrayList<>();
        // An empty data list leaves the date list empty.
        if (mGroupSelect < mBiaoDiData.size()) {
            for (PbBiaoDiCodeInfo info : mBiaoDiData.get(mGroupSelect).getBiaoDiCodeInfoList()) {
                dates.add(info.showName);
            }
        }
        mDateList.setAdapter(themedAdapter(dates));
    }

    /** The rows of a list, in the theme's text colour on the picker's page colour. */
    private ArrayAdapter<String> themedAdapter(ArrayList<String> items) {
        // Makes a new adapter on each call; getView recolours every row, including reused ones,
        // with the theme's text colour.
        return new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
                return row;
            }
        };
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A null parent shows nothing; a gravity of 0 (Gravity.NO_GRAVITY) becomes BOTTOM.
        if (parent == null) {
            return;
        }
        super.showAtLocation(parent, gravity == 0 ? Gravity.BOTTOM : gravity, x, y);
    }

    @Override
    public void onThemeChanged() {
        // Before build() there is no root, so this does nothing.
        if (mRoot != null) {
            mRoot.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        }
    }
}
