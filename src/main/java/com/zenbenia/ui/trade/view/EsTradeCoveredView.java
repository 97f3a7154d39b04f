/*
 * A horizontal row built in code from a checkbox and a text line. When the box is changed, it
 * writes its state into TradeInstance's covered flag. updateCoverSwitch reads the flag back into
 * the box, and with animate false it sets the box without writing back. updateLockPosition shows
 * the first entry of TradeInstance's lock quantities.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.trade.TradeInstance;

import java.math.BigInteger;

/**
 * For ETF options: the covered-position switch (orders go out with hedge 'C') and the locked quantity of
 * the underlying.
 */
public class EsTradeCoveredView extends LinearLayout {

    private final CheckBox mSwitch;
    private final TextView mLock;
    private Contract mContract;
    /**
     * This is true only while updateCoverSwitch sets the box, and it stops the change listener
     * from writing to TradeInstance.
     */
    private boolean mUpdating;

    public EsTradeCoveredView(Context context) {
        this(context, null);
    }

    public EsTradeCoveredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mSwitch = new CheckBox(context);
        mSwitch.setText(R.string.es_trade_covered_switch);
        mLock = new TextView(context);
        addView(mSwitch);
        addView(mLock);
        // Writes the flag unless mUpdating is set.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mUpdating) {
                    TradeInstance.getInstance().setIsCovered(isChecked);
                }
            }
        });
    }

    public void setContract(Contract contract) {
        mContract = contract;
    }

    /**
     * Shows the board's covered flag; with animate false the box is set without telling anyone.
     */
    public void updateCoverSwitch(boolean animate) {
        // With animate true the listener still runs and writes the same flag back to
        // TradeInstance. The flag is reset to false afterwards so that later taps by the user are
        // written.
        mUpdating = !animate;
        mSwitch.setChecked(TradeInstance.getInstance().getIsCovered());
        mUpdating = false;
    }

    public void updateLockPosition() {
        BigInteger[] lockQty = TradeInstance.getInstance().getLockQty();
        // A null array, an empty array or a null first entry all show 0.
        BigInteger locked = lockQty != null && lockQty.length > 0 && lockQty[0] != null ? lockQty[0]
                : BigInteger.ZERO;
        mLock.setText(getContext().getString(R.string.es_trade_covered_lock, locked.toString()));
    }
}
