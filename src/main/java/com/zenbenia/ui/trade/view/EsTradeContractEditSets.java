/*
 * A LinearLayout wrapping the contract, price and lots fields and a checkbox, all found among its
 * inflated children. onFinishInflate looks the children up and routes each tap or check change to
 * the single listener set by setCallback, while the setters write into the fields. The children
 * must exist in the layout, and setContractOnEdit, setLots and getLotsStr work only after
 * inflation has finished, since the fields are null until then.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * The order inputs of the trade board: contract, price and lots (its children in the layout). Tapping one
 * asks the listener to open the matching chooser; the fields take no soft keyboard.
 */
public class EsTradeContractEditSets extends LinearLayout {

    /**
     * The host implements these; each choose method runs on a tap of the matching field, and
     * setTradeBoardAddOne runs on every check change of the box.
     */
    public interface ITradeContractEditSetsDataListener {
        void chooseContract();

        void chooseQty();

        void choosePrice();

        void setTradeBoardAddOne(boolean isChecked);
    }

    private TextView mContract;
    private EditText mPrice;
    private EditText mLots;
    private CheckBox mAddOne;
    private ITradeContractEditSetsDataListener mListener;

    public EsTradeContractEditSets(Context context) {
        super(context);
    }

    public EsTradeContractEditSets(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so the lookups wait until here and the constructors
        // leave the fields null.
        super.onFinishInflate();
        mContract = findViewById(R.id.tv_trade_contract);
        mPrice = findViewById(R.id.et_trade_price);
        mLots = findViewById(R.id.et_trade_lots);
        mAddOne = findViewById(R.id.cb_trade_add_one);
        // Each handler reads mListener at tap time, so setCallback may be called before or after
        // inflation.
        mContract.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.chooseContract();
                }
            }
        });
        mPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.choosePrice();
                }
            }
        });
        mLots.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.chooseQty();
                }
            }
        });
        // This fires for changes made in code too, including the uncheck done by
        // refreshPlusOneLayout.
        mAddOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.setTradeBoardAddOne(isChecked);
                }
            }
        });
    }

    public void setCallback(ITradeContractEditSetsDataListener listener) {
        mListener = listener;
    }

    public void setContractOnEdit(String contractName) {
        mContract.setText(contractName);
    }

    public void setLots(long lots) {
        mLots.setText(String.valueOf(lots));
    }

    /**
     * Returns the raw text unparsed; callers convert it.
     */
    public String getLotsStr() {
        return mLots.getText().toString();
    }

    /**
     * The T+1 box shows only for exchanges that trade the night session as the next day.
     */
    public void refreshPlusOneLayout(boolean isNeedAddOne) {
        mAddOne.setVisibility(isNeedAddOne ? VISIBLE : GONE);
        // Hiding the box also unchecks it, so a hidden box never leaves the T+1 flag on; if it was
        // checked, the listener hears false.
        if (!isNeedAddOne) {
            mAddOne.setChecked(false);
        }
    }
}
