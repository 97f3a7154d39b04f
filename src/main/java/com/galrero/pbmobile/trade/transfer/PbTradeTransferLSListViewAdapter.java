/*
 * Adapter for the transfer-record list: each row shows the operation, time, amount, bank, state,
 * remark and serial number of one record. It keeps the caller's list object itself, so the list is
 * read again on every getCount and getView. Rows are recycled through a ViewHolder stored in the
 * row tag. The business code mYZYWBZ chooses which amount field is shown and whether it is passed
 * through PbSTD.subZeroAndDot, and any empty field shows "----".
 */
package com.galrero.pbmobile.trade.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeTransferLSItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;

import java.util.ArrayList;

public class PbTradeTransferLSListViewAdapter extends BaseAdapter {
	public Context mContext;
	/**
	 * May be null, in which case the list shows no rows.
	 */
	private ArrayList<PbTradeTransferLSItem> items = null;
    public PbTradeTransferLSListViewAdapter(Context context, ArrayList<PbTradeTransferLSItem> data)
    {
        super();
        mContext = context;
        items = data;
    }
    
    @Override
    public int getCount()
    {
    	// A null list counts as zero rows.
    	int count = 0;
    	if (items != null) {
    		count = items.size();
		}
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions return null, which getView renders as a row of "----".
        if (position < 0 || position >= getCount())
        {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Rows have no stable id; the position is used.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewholder = null;

        // A fresh row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null)
        {
        	viewholder = new ViewHolder();
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.pb_trade_transfer_liushui_item, null);
        	viewholder.operateValueView = (PbTextView) convertView.findViewById(R.id.tv_operate_value);
        	viewholder.timeValueView = (PbTextView) convertView.findViewById(R.id.tv_time_value);
        	viewholder.moneyValueView = (PbTextView) convertView.findViewById(R.id.tv_money_value);
        	viewholder.bankValueView = (PbTextView) convertView.findViewById(R.id.tv_bank_value);
        	viewholder.stateValueView = (PbTextView) convertView.findViewById(R.id.tv_state_value);
        	viewholder.remarkValueView = (PbTextView) convertView.findViewById(R.id.tv_beizhu_value);
        	viewholder.serialNoValueView = (PbTextView) convertView.findViewById(R.id.tv_lsh_value);

			viewholder.lineItemView = (PbThemeView)convertView.findViewById(R.id.line_item);

            convertView.setTag(viewholder);
        }
        else
        {
        	viewholder = (ViewHolder) convertView.getTag();
        }
    	
        PbTradeTransferLSItem rd = (PbTradeTransferLSItem)getItem(position);
    	if (rd != null) {
        	// Code '4' shows mYHYE as the amount, while codes '1', '2' and '3' show mZZJE. Any
        	// other non-empty code shows "----" for both operation and amount.
        	if (!TextUtils.isEmpty(rd.mYZYWBZ)) {
        		if (rd.mYZYWBZ.equals(String.valueOf('4'))) {
            		if (!TextUtils.isEmpty(rd.mYZYWSM)) {
            			viewholder.operateValueView.setText(rd.mYZYWSM);
    				} else {
    					viewholder.operateValueView.setText("----");
    				}
            		
            		if (!TextUtils.isEmpty(rd.mYHYE)) {
            			// The result of subZeroAndDot is written back into the record, so the item
            			// keeps the changed value for later binds.
            			rd.mYHYE = PbSTD.subZeroAndDot(rd.mYHYE);
            			viewholder.moneyValueView.setText(rd.mYHYE);
    				} else {
    					viewholder.moneyValueView.setText("----");
    				}
				} else if (rd.mYZYWBZ.equals(String.valueOf('1'))) {
            		if (!TextUtils.isEmpty(rd.mYZYWSM)) {
            			viewholder.operateValueView.setText(rd.mYZYWSM);
    				} else {
    					viewholder.operateValueView.setText("----");
    				}
            		
            		if (!TextUtils.isEmpty(rd.mZZJE)) {
            			rd.mZZJE = PbSTD.subZeroAndDot(rd.mZZJE);
            			viewholder.moneyValueView.setText(rd.mZZJE);
    				} else {
    					viewholder.moneyValueView.setText("----");
    				}
				} else if (rd.mYZYWBZ.equals(String.valueOf('2'))) {
            		if (!TextUtils.isEmpty(rd.mYZYWSM)) {
            			viewholder.operateValueView.setText(rd.mYZYWSM);
    				} else {
    					viewholder.operateValueView.setText("----");
    				}

            		if (!TextUtils.isEmpty(rd.mZZJE)) {
            			rd.mZZJE = PbSTD.subZeroAndDot(rd.mZZJE);
            			viewholder.moneyValueView.setText(rd.mZZJE);
    				} else {
    					viewholder.moneyValueView.setText("----");
    				}
				} else if (rd.mYZYWBZ.equals(String.valueOf('3'))) {
            		// For code '3' an empty description falls back to "指定存管银行" instead of "----".
            		if (!TextUtils.isEmpty(rd.mYZYWSM)) {
            			viewholder.operateValueView.setText(rd.mYZYWSM);
    				} else {
    					viewholder.operateValueView.setText("指定存管银行");
    				}

            		if (!TextUtils.isEmpty(rd.mZZJE)) {
            			rd.mZZJE = PbSTD.subZeroAndDot(rd.mZZJE);
            			viewholder.moneyValueView.setText(rd.mZZJE);
    				} else {
    					viewholder.moneyValueView.setText("----");
    				}
				} else {
                    viewholder.operateValueView.setText("----");
                    viewholder.moneyValueView.setText("----");
				}
			} else {
        		// With no code at all, the description and mZZJE are shown as they are, without
        		// subZeroAndDot.
        		if (!TextUtils.isEmpty(rd.mYZYWSM)) {
        			viewholder.operateValueView.setText(rd.mYZYWSM);
				} else {
					viewholder.operateValueView.setText("----");
				}
        		
        		if (!TextUtils.isEmpty(rd.mZZJE)) {
        			viewholder.moneyValueView.setText(rd.mZZJE);
				} else {
					viewholder.moneyValueView.setText("----");
				}
			}
        	
        	// Date and time are joined with a space: date D and time T give "D T", only T gives
        	// "T", only D gives "D " with a trailing space.
        	if (TextUtils.isEmpty(rd.mZZRQ) && TextUtils.isEmpty(rd.mZZSJ)) {
				viewholder.timeValueView.setText("----");
			} else {
				String time = "";
				if (!TextUtils.isEmpty(rd.mZZRQ)) {
					time = rd.mZZRQ + " ";
				}
				if (!TextUtils.isEmpty(rd.mZZSJ)) {
					time += rd.mZZSJ;
				}
				viewholder.timeValueView.setText(time);
			}
        	
        	// Each remaining field shows its text, or "----" when empty, so a recycled row never
        	// keeps the previous record's text.
        	if (!TextUtils.isEmpty(rd.mYHMC)) {
        		viewholder.bankValueView.setText(rd.mYHMC);
			} else {
				viewholder.bankValueView.setText("----");
			}
        	
        	if (!TextUtils.isEmpty(rd.mYZYWZTSM)) {
        		viewholder.stateValueView.setText(rd.mYZYWZTSM);
			} else {
				viewholder.stateValueView.setText("----");
			}
        	
        	if (!TextUtils.isEmpty(rd.mJGSM)) {
        		viewholder.remarkValueView.setText(rd.mJGSM);
			} else {
				viewholder.remarkValueView.setText("----");
			}
        	
        	if (!TextUtils.isEmpty(rd.mLSXH)) {
        		viewholder.serialNoValueView.setText(rd.mLSXH);
			} else {
				viewholder.serialNoValueView.setText("----");
			}
		} else {
            // A null record blanks every text field, again so recycled rows show nothing stale.
            viewholder.operateValueView.setText("----");
            viewholder.timeValueView.setText("----");
            viewholder.moneyValueView.setText("----");
            viewholder.bankValueView.setText("----");
            viewholder.stateValueView.setText("----");
            viewholder.remarkValueView.setText("----");
            viewholder.serialNoValueView.setText("----");
		}
        return convertView;
    }

    /**
     * Holds the looked-up row views, kept in the row tag so recycled rows skip findViewById.
     */
    class ViewHolder {
    	PbTextView operateValueView;
    	PbTextView timeValueView;
    	PbTextView moneyValueView;
    	PbTextView bankValueView;
    	PbTextView stateValueView;
    	PbTextView remarkValueView;
    	PbTextView serialNoValueView;
		PbThemeView lineItemView;
    }
}
