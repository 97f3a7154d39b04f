/*
 * Builds a settings form for the option screener from the saved condition string and writes the
 * string back on confirm. onCreate reads the string once into mCondition. field() and
 * PbSTD.GetValue pick its '|' fields by 1-based index in the layout above: 1 is ContractID, 2
 * MarketID, 4 FilterPeriod, 5 ZDF, 6 LeverId and 7 Vitality. Each choice becomes a RadioGroup
 * whose checked index is the stored number, and save() joins the checked indexes back in the same
 * order.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * Conditions of the option screener: the underlying (one of the option underlyings), the outlook
 * (short/medium/long term, rise or fall), the expected change in percent, the leverage band and
 * the activity. They are kept in the preference the screener reads (hq_qhqq_query_condition,
 * ContractID|MarketID|ContractName|FilterPeriod|ZDF|LeverId|Vitality).
 */
public class PbNewQQSaiXuanSettingActivity extends Activity {
    static final String KEY = "hq_qhqq_query_condition";
    private static final String[] PERIODS = {"短期看涨", "中期看涨", "长期看涨", "短期看跌", "中期看跌", "长期看跌"};
    private static final String[] LEVERS = {"全部", "<10", "10~20", ">20"};
    private static final String[] VITALITY = {"全部", "活跃"};

    /**
     * Read when the activity object is constructed, before onCreate; radio index i of the
     * underlying group stands for entry i of this list.
     */
    private final ArrayList<PbOptionBDGroupDetail> mUnderlyings = PbHQDataManager.getInstance().getALLSupportTypeBiaoDiList();
    private RadioGroup mUnderlyingGroup;
    private RadioGroup mPeriodGroup;
    private RadioGroup mLeverGroup;
    private RadioGroup mVitalityGroup;
    private EditText mZdfEdit;
    private String mCondition;
    /**
     * The last radio button id handed out; it grows across all groups, so each button on the page
     * gets a distinct id.
     */
    private int mNextId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCondition = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), KEY, "");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels, e.g. 24 at density 2.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("筛选条件");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        String[] names = new String[mUnderlyings.size()];
        // Stays 0, the first underlying, when nothing matches the saved market and code; if
        // several match, the last one wins.
        int chosen = 0;
        for (int i = 0; i < names.length; i++) {
            PbOptionBDGroupDetail.BDItem item = mUnderlyings.get(i).m_item;
            names[i] = item.optionBDName;
            if (item.marketId == field(2) && item.code.equals(PbSTD.GetValue(mCondition, 1, '|'))) {
                chosen = i;
            }
        }
        mUnderlyingGroup = addChoice(root, "标的", names, chosen);
        mPeriodGroup = addChoice(root, "行情判断", PERIODS, field(4));
        TextView zdfLabel = new TextView(this);
        zdfLabel.setText("幅度(%)");
        root.addView(zdfLabel);
        mZdfEdit = new EditText(this);
        mZdfEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mZdfEdit.setHint("幅度(%)");
        String zdf = PbSTD.GetValue(mCondition, 5, '|');
        // With no saved value, the box starts at 5.
        mZdfEdit.setText(zdf == null || zdf.isEmpty() ? "5" : zdf);
        root.addView(mZdfEdit);
        mLeverGroup = addChoice(root, "杠杆倍数", LEVERS, field(6));
        mVitalityGroup = addChoice(root, "活跃度", VITALITY, field(7));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            save();
            setResult(RESULT_OK);
            finish();
        });
        root.addView(confirm);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    private int field(int index) {
        return PbSTD.StringToInt(PbSTD.GetValue(mCondition, index, '|'));
    }

    private RadioGroup addChoice(LinearLayout root, String label, String[] names, int checked) {
        TextView tv = new TextView(this);
        tv.setText(label);
        root.addView(tv);
        RadioGroup group = new RadioGroup(this);
        // more than four choices stand in a column: a row of them is wider than the screen
        group.setOrientation(names.length > 4 ? RadioGroup.VERTICAL : RadioGroup.HORIZONTAL);
        // Ids run on from the previous group. For example, a first group of three gets ids 1 to 3
        // and the next group starts at 4, so checking index 2 there selects id 6.
        int first = mNextId + 1;
        for (int i = 0; i < names.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(++mNextId);
            rb.setText(names[i]);
            group.addView(rb);
        }
        // A stored index outside the choices falls back to the first one.
        group.check((checked >= 0 && checked < names.length ? checked : 0) + first);
        root.addView(group);
        return group;
    }

    /**
     * Writes the chosen underlying (the saved one while there is none to choose) and conditions.
     */
    void save() {
        int chosen = checkedIndex(mUnderlyingGroup);
        // With no valid underlying index, as when the list is empty and the group has no buttons,
        // the three saved fields are written back unchanged.
        String underlying = chosen >= 0 && chosen < mUnderlyings.size()
                ? mUnderlyings.get(chosen).m_item.code + "|" + mUnderlyings.get(chosen).m_item.marketId + "|" + mUnderlyings.get(chosen).m_item.optionBDName
                : PbSTD.GetValue(mCondition, 1, '|') + "|" + PbSTD.GetValue(mCondition, 2, '|') + "|" + PbSTD.GetValue(mCondition, 3, '|');
        // Indexes are written in the same order field() reads them in onCreate, so reopening the
        // page shows the same choices.
        String condition = underlying + "|"
                + checkedIndex(mPeriodGroup) + "|"
                + PbSTD.StringToInt(mZdfEdit.getText().toString()) + "|"
                + checkedIndex(mLeverGroup) + "|"
                + checkedIndex(mVitalityGroup);
        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), KEY, condition);
    }

    private int checkedIndex(RadioGroup group) {
        // Maps the checked id back to its position within the group; indexOfChild gives -1 when no
        // child matches.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }
}
