/*
 * Text view that scrolls one line as an endless marquee. initData stores the index codes, and
 * updateData reads each code's quote from PbHQDataManager into a coloured spannable string. The
 * codes are read only when updateData runs, so the caller must call it again for the band to show
 * new quotes.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * One-line running band of index quotes above the self-selected list: name, last price and
 * change of each index, in its rise/fall colour.
 */
public class PbMarqueeView extends AppCompatTextView {
    private ArrayList<PbCodeInfo> mContracts = new ArrayList<>();

    public PbMarqueeView(Context context) {
        this(context, null);
    }

    public PbMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever; setSelected(true) is needed because a marquee only runs
        // while the view is selected or focused.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void initData(ArrayList<PbCodeInfo> contracts) {
        // Null becomes an empty list so updateData can loop without checks. The caller's list is
        // kept rather than copied, so later changes to it show on the next update.
        mContracts = contracts == null ? new ArrayList<>() : contracts;
    }

    public ArrayList<PbCodeInfo> getContracts() {
        return mContracts;
    }

    /**
     * Reads the latest quote of each index and redraws the band.
     */
    public void updateData() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (PbCodeInfo code : mContracts) {
            PbStockRecord record = new PbStockRecord();
            // An index with no quote data is left out entirely, separator included, so the band
            // lists only the indexes that have data.
            if (!PbHQDataManager.getInstance().getHQData(record, code.MarketID, code.ContractID, code.GroupFlag)) {
                continue;
            }
            // Four spaces go before every entry except the first.
            if (text.length() > 0) {
                text.append("    ");
            }
            // The name falls back from the quote's name to the code's name, then to the contract
            // ID.
            String name = TextUtils.isEmpty(record.ContractName) ? code.ContractName : record.ContractName;
            text.append(name == null ? code.ContractID : name).append(' ');
            // start marks where the coloured part begins, so the name keeps the default colour and
            // only the two quote fields take the colour derived from field 5.
            int start = text.length();
            text.append(PbViewTools.getStringByFieldID(record, 5)).append(' ')
                    .append(PbViewTools.getStringByFieldID(record, 23));
            text.setSpan(new ForegroundColorSpan(PbViewTools.getColorByFieldID(record, 5)), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
