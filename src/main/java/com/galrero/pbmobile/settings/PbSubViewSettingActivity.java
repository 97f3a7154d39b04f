/*
 * Shows a list of choices for how many sub-views to display, saves the chosen count in preferences
 * and hands it back to the caller as an activity result. onPreCreated sets the layout, binds the
 * views, builds the list and only then applies theme colors. The list is cut down by the number of
 * sub-indexes PbIndexManager reports, and the saved value is preselected. A tap on a new row saves
 * the choice and returns it with RESULT_OK. Every exit path goes through finishWithGuideDismissed,
 * which marks the zero-option reminder as seen.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;
import com.galrero.pbmobile.trade.adapter.PbNameMiddleAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSubViewSettingActivity extends PbBaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Intent extra key under which onItemClick returns the chosen count as an int, clamped to the
     * range 0 to PbFFConstants.getMaxSubViewNum().
     */
    public final static String SUB_VIEW_NUM_SELECTION = "subview_num_selection";

    private TextView titleView;
    private ImageView backButton;
    private ListView subViewListView;
    /**
     * Option labels shown in the list; row positions from the adapter and from onItemClick index
     * into this list.
     */
    private ArrayList<String> subViewNums;
    private PbNameMiddleAdapter subViewAdapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Views can only be looked up after the layout is set, so this call has to come before
        // initViews.
        setContentView(R.layout.pb_trade_login_jy_type_activity);

        initViews();
        setupSubViewList();
        applyThemeColors();
    }

    private void applyThemeColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSubViewSettingActivity.this, R.id.rl_login_trade_type_choose, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSubViewSettingActivity.this, R.id.ind_jy_type_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbSubViewSettingActivity.this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbSubViewSettingActivity.this, R.id.divider_jylx, "c_4_12");
    }

    private void initViews(){
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_SubView_Setting);
        titleView.setVisibility(View.VISIBLE);

        backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithGuideDismissed();
            }
        });

        subViewListView = (ListView) findViewById(R.id.lv_jy_type);
    }

    private void setupSubViewList(){
        // Get saved sub view number
        String subViewNum = getSubViewNum();
        int selectedSubIndexNum = PbIndexManager.getInstance().getSelectedSubIndexNum();
        // + 1 because we have 0 option
        selectedSubIndexNum = selectedSubIndexNum + 1;
        String[] items = {"0", "1", "2", "3"};
        // Example: if PbIndexManager reports 2 sub-indexes, 2 + 1 = 3 options "0", "1", "2" are
        // listed; a report of 3 or more is capped at all four items.
        int minNum = Math.min(selectedSubIndexNum, items.length);
        subViewNums = new ArrayList<String>();
        for(int i = 0; i< minNum; i++){
            subViewNums.add(items[i]);
        }
        // If the saved count is not among the offered options (for example "3" saved but only
        // three options listed), the first option "0" is selected and written back, so the
        // preference matches the screen.
        int position = subViewNums.indexOf(subViewNum);
        if(position == -1){
            // Data not found, use default
            position = 0;
            subViewNum = subViewNums.get(position);
            setSubViewNum(subViewNum);
        }
        subViewAdapter = new PbNameMiddleAdapter(PbSubViewSettingActivity.this, subViewNums);
        subViewAdapter.setSelection(position);
        // 是否显示零副图new
        boolean hasShowGuide = PbPreferenceEngine.getInstance().getBoolean("hq_detail_guide","pb_detail_drawer_setting_zero_sub_new",false);
        subViewAdapter.setbZeroNewFunRemind(!hasShowGuide);
        subViewListView.setAdapter(subViewAdapter);
        subViewListView.setOnItemClickListener(this);
    }

    /**
     * Static so the saved count can be read without an instance; with nothing stored it falls back
     * to PbFFConstants.getDefaultSubViewNum() as a string.
     */
    public static String getSubViewNum(){
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "portrait_sub_view_num", String.valueOf(PbFFConstants.getDefaultSubViewNum()));
    }

    public void setSubViewNum(String subViewNum){
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "portrait_sub_view_num", subViewNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 设置当前副图数量
        int selection = subViewAdapter.getSelection();
        // Tapping the row that is already selected saves nothing and returns RESULT_CANCELED;
        // either way the screen closes.
        if(selection != position){
            String subViewNum = subViewNums.get(position);
            // Of the labels "0" to "3", only "0" contains this character, so the branch runs only
            // when the zero option is picked; it hides its reminder and sets a flag under the key
            // "15" (14 + 1).
            if(subViewNum.contains("0")){
                subViewAdapter.setbZeroNewFunRemind(false);
                PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide",String.valueOf(14+1),true);
            }
            subViewAdapter.setSelection(position);
            subViewAdapter.notifyDataSetChanged();

            setSubViewNum(subViewNum);
            Intent intent = new Intent();
            // The label is parsed again and clamped into 0..getMaxSubViewNum(); for example, if
            // the maximum were 2 and "3" were chosen, the caller would receive 2 while "3" stays
            // saved in preferences.
            int subNum = PbSTD.StringToInt(subViewNums.get(position));
            subNum = subNum < 0 ? 0 : subNum;
            subNum = subNum > PbFFConstants.getMaxSubViewNum() ? PbFFConstants.getMaxSubViewNum() : subNum;
            intent.putExtra(SUB_VIEW_NUM_SELECTION, subNum);
            setResult(RESULT_OK, intent);
        }else {
            setResult(RESULT_CANCELED);
        }
        finishWithGuideDismissed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed because finishWithGuideDismissed returns true, so the default
        // handling does not run and no result is set here.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return finishWithGuideDismissed();
        return super.onKeyDown(keyCode, event);
    }

    private boolean finishWithGuideDismissed(){
        PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide","pb_detail_drawer_setting_zero_sub_new",true);
        finish();
        return true;
    }
}
