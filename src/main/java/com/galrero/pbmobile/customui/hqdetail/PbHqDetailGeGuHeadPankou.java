/*
 * Shows a stock's head quote panel: it inflates a fixed layout, binds eight text views and the
 * inherited more icon, and fills them from numbered fields of a PbStockRecord using PbViewTools
 * for text and colour. setData lets the parent class handle the records first, then fills these
 * views. Tapping the more icon flips the inherited mShowMore flag and passes the new value to the
 * inherited listener.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailGeGuHeadPankou extends PbHqDetailHeadPanKou implements PbOnThemeChangedListener {
	private View rootView;

	private TextView tvPrice;
	private TextView tvChange;

	private PbAutoScaleTextView tvHigh;
	private PbAutoScaleTextView tvLow;
	private PbAutoScaleTextView tvVolume;
	private PbAutoScaleTextView tvOpen;
	private PbAutoScaleTextView tvPrevClose;
	private PbAutoScaleTextView tvTurnover;


	public PbHqDetailGeGuHeadPankou(Context context) {
		this(context, null);
	}

	public PbHqDetailGeGuHeadPankou(Context context, @Nullable AttributeSet attrs) {
		super(context,attrs);
		this.initView();
	}

    private void initView() {
        // Passing this as root with attachToRoot false gives the inflated view layout params built
        // from its XML attributes, which addView then keeps.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_detail_gegu_middle_tvs_portrait, this,false);
        addView(rootView);
        bindViews();
    }

    private void bindViews() {
		if (rootView != null) {
			tvPrice = rootView.findViewById(R.id.tv_detail_now_price);
			tvChange = rootView.findViewById(R.id.tv_detail_zd);

			tvHigh = rootView.findViewById(R.id.tv_detail_zuigao);
			tvLow = rootView.findViewById(R.id.tv_detail_zuidi);
			tvVolume = rootView.findViewById(R.id.tv_detail_chengjiaoliang);
			tvOpen = rootView.findViewById(R.id.tv_detail_jinkai);
			tvPrevClose = rootView.findViewById(R.id.tv_detail_zuoshou);
			tvTurnover = rootView.findViewById(R.id.tv_detail_huanshoulv);

			// ivMore must exist in the layout, because its listener is set without a null check.
			ivMore = rootView.findViewById(R.id.iv_detail_more);
            PbThemeManager.getInstance().setImageResource(ivMore,"pb_detail_pankou_more");
            ivMore.setOnClickListener(view -> onMoreClick(view));
		}
	}


	/**
	 * The flag flips even when no listener is set.
	 */
	private void onMoreClick(View view) {
		mShowMore = !mShowMore;
		if(this.mMoreClickListener!=null){
			this.mMoreClickListener.moreClick(mShowMore);
		}
	}

	/**
	 * Does nothing until the view is inflated and a record is given; the base info record is
	 * needed only for field 15.
	 */
	public void setMiddleViewData(PbStockRecord pbStockRecord, PbStockBaseInfoRecord pbStockBaseInfoRecord) {
		if (rootView != null && pbStockRecord != null) {
            rootView.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(pbStockRecord, 5));
			tvPrice.setText(PbViewTools.getStringByFieldID(pbStockRecord, 5));
            // The change text is field 32 and field 24 joined by the inherited space string.
            tvChange.setText(PbViewTools.getStringByFieldID(pbStockRecord, 32) + space + PbViewTools.getStringByFieldID(pbStockRecord, 24));
			tvOpen.setText(PbViewTools.getStringByFieldID(pbStockRecord, 2));
			tvPrevClose.setText(PbViewTools.getStringByFieldID(pbStockRecord, 1));

			// When no base info is supplied, it is fetched by market and contract id; if that
			// fetch fails it stays null and field 15 is formatted without it.
			if (pbStockBaseInfoRecord == null) {
				PbStockBaseInfoRecord record = new PbStockBaseInfoRecord();
				PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
				boolean getBaseInfoSuccess = hqDataManager.getStockBaseInfo(record, pbStockRecord.MarketID, pbStockRecord.ContractID);
				if (getBaseInfoSuccess) {
					pbStockBaseInfoRecord = record;
				}
			}
			tvTurnover.setText(PbViewTools.getStringByFieldID(pbStockRecord,pbStockBaseInfoRecord, 15));

			tvPrice.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 5));
			tvChange.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 32));
			tvOpen.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 2));
			tvPrevClose.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 1));
			tvTurnover.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 15));
			// High and low use field 5's colour rule and volume uses field 6's, rather than the
			// field ids their text comes from.
			tvHigh.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 5));
			tvLow.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 5));
			tvVolume.setTextColor(PbViewTools.getHeadPankouColorByFieldID(pbStockRecord, 6));

			tvHigh.setText(PbViewTools.getStringByFieldID(pbStockRecord, 3));
			tvLow.setText(PbViewTools.getStringByFieldID(pbStockRecord, 4));
			tvVolume.setText(PbViewTools.getStringByFieldID(pbStockRecord, 6,null,true));
		}
	}

	@Override
	public void setData(PbStockRecord pbStockRecord, PbStockRecord previousRecord, PbStockBaseInfoRecord pbStockBaseInfoRecord) {
		super.setData(pbStockRecord,previousRecord,pbStockBaseInfoRecord);
		setMiddleViewData(pbStockRecord,pbStockBaseInfoRecord);
	}

	/**
	 * Only the more icon is themed here; text colours are set only by setMiddleViewData.
	 */
	@Override
	public void onThemeChanged() {
        PbThemeManager.getInstance().setImageResource(ivMore,"pb_detail_pankou_more");
	}
}
