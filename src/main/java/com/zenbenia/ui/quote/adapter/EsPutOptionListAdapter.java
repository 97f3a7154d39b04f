/*
 * Renders a RecyclerView list of option rows, each showing the quote of the second contract of an
 * OptionContractPair. Binding wraps that contract and the shared target contract in QuoteBetData.
 * If either is invalid, the row gets placeholders. Otherwise it sets text colors from the change
 * against the pre-settle price, a background from comparing the scaled strike with the target's
 * last price, and then the field values. Callers supply data through setPairs and
 * setTargetContract before binding. setIsRefresh makes each bind reapply the text-size preference,
 * and clicks are forwarded with the holder's current adapter position.
 */
package com.zenbenia.ui.quote.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsOptionListData;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * Neither setter calls notifyDataSetChanged, so new pairs or a new target show up only when rows
 * are rebound.
 */
public class EsPutOptionListAdapter
    extends RecyclerView.Adapter<EsPutOptionListAdapter.ViewHolder> {

  /**
   * While false, text size, row height and default background are applied only when a holder is
   * created. While true, every bind reapplies them from the current preference.
   */
  private boolean mIsRefresh = false;
  private List<OptionContractPair> mPairs;
  private Contract mTargetContract;
  private Context mContext;
  private OnItemClickListener mOnItemClickListener;
  /**
   * One instance is shared by every row. initUI changes its height and assigns the same object to
   * each holder's main layout, so all rows end up with the last height set.
   */
  private LinearLayout.LayoutParams layoutParams;

  public EsPutOptionListAdapter(Context context) {
    mContext = context;
    // The initial y84 height is always replaced in initUI before a row is shown.
    layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        mContext.getResources().getDimensionPixelSize(R.dimen.y84));
  }

  public void setIsRefresh(boolean isRefresh) {
    mIsRefresh = isRefresh;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_quote_es_item_weakness_list_option,
        parent, false);
    ViewHolder holder = new ViewHolder(inflate);
    // Sizing and placeholder text are applied at creation so a new row never shows layout defaults
    // before its first bind.
    initUI(holder);
    initText(holder);
    return holder;
  }

  @Override
  public int getItemCount() {
    // With no pairs set yet, the list shows zero rows.
    if (mPairs == null) {
      return 0;
    }
    return mPairs.size();
  }


  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    if (position < 0 || position >= getItemCount()) {
      return;
    }
    OptionContractPair pair = mPairs.get(position);
    // A null pair returns at once, so a recycled holder keeps whatever it showed before.
    if (pair == null) {
      return;
    }
    if (mIsRefresh) {
      initUI(holder);
    }
    // The row shows the pair's second contract. The target contract is needed only for the
    // background comparison, but both must be valid to fill the row.
    Contract contract = pair.getContract2();
    QuoteBetData quoteBetData = new QuoteBetData(contract);
    QuoteBetData target = new QuoteBetData(this.mTargetContract);
    // On this path, colors, background and click listeners are left as the holder last had them.
    if (!quoteBetData.isValid() || !target.isValid()) {
      initText(holder);
      return;
    }
    double prePrice = quoteBetData.getPreSettlePrice();
    double curPrice = quoteBetData.getLastPrice();
    // Example: a pre-settle price of 10.0 and a last price of 10.5 give +0.5, which selects the
    // price-up color.
    double diffPrice = curPrice - prePrice;

    setTextColor(holder, diffPrice, curPrice);

    // The background is recomputed only when a current series with a commodity exists. Otherwise
    // it stays as initUI or an earlier bind left it.
    OptionSeries optionSeries = EsOptionListData.getInstance().getCurrentOptionSeries();
    if (optionSeries != null) {
      Commodity commodity = optionSeries.getCommodity();
      if (commodity != null) {
        double strikePrice;
        String tempStrikePrice = pair.getStrikePrice();
        int priceDenominator = commodity.getPriceDeno();

        // fractional prices are converted to a decimal string first
        if (priceDenominator > 1) {
          // A denominator above 1 means the strike is held as a fraction string, which must become
          // a decimal string before parsing. Double.parseDouble throws on a null or non-numeric
          // string.
          tempStrikePrice = EsDataApi.getDoubleStrFromFractionStr(tempStrikePrice, priceDenominator);
        }

        strikePrice = Double.parseDouble(tempStrikePrice);

        setTextBackgroundColor(holder, target.getLastPrice(), strikePrice, contract.getCommodity().getPriceMultiple());
      }
    }

    setTextValue(holder, quoteBetData);

    // The position is read at click time, so it reflects moves since binding. It is NO_POSITION
    // (-1) if the holder has been removed.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mOnItemClickListener != null) {
          mOnItemClickListener.onClickInPutContract(view, holder.getAdapterPosition());
        }
      }
    });
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        if (mOnItemClickListener != null) {
          mOnItemClickListener.onLongClickPutContract(view, holder.getAdapterPosition());
        }
        // Returning true consumes the long press, so a normal click is not also delivered.
        return true;
      }
    });
  }

  /**
   * Missing quantities show "----", while fields filled by QuoteBetData's string getters use
   * whatever text those return.
   */
  private void setTextValue(ViewHolder holder, QuoteBetData quoteBetData) {
    String lastPrice = quoteBetData.getLastPriceString();
    holder.tv_last_price.setText(lastPrice);

    String newVol = (quoteBetData.getLastQty() != null) ? String.valueOf(quoteBetData.getLastQty()) : "----";
    holder.tv_newvol.setText(newVol);

    String buyPrice = quoteBetData.getBuyPriceString();
    holder.tv_buy_price.setText(buyPrice);

    String buyAmount = "";
    if (quoteBetData.getBuyQty() != null) {
      // Implied quantities are prefixed with "*". For example, an implied buy quantity of 5 shows
      // "*5".
      buyAmount = (quoteBetData.isBuyQtyImplied()) ? "*" + quoteBetData.getBuyQty()
          : String.valueOf(quoteBetData.getBuyQty());
    } else {
      buyAmount = "----";
    }
    holder.tv_buy_amount.setText(buyAmount);

    String sellAmount = "";
    if (quoteBetData.getSellQty() != null) {
      sellAmount = (quoteBetData.isSellQtyImplied()) ? "*" + quoteBetData.getSellQty()
          : String.valueOf(quoteBetData.getSellQty());
    } else {
      sellAmount = "----";
    }

    holder.tv_sell_amount.setText(sellAmount);

    String sellPrice = quoteBetData.getSellPriceString();
    holder.tv_sell_price.setText(sellPrice);

    String impliedVolatility = quoteBetData.getVolatilityString();
    holder.tv_implied_volatility.setText(impliedVolatility);

    String delta = quoteBetData.getDeltaString();
    holder.tv_delta.setText(delta);

    String gamma = quoteBetData.getGammaString();
    holder.tv_gamma.setText(gamma);

    String turnover = (quoteBetData.getTotalQty() != null) ? String.valueOf(quoteBetData.getTotalQty()) : "----";

    holder.tv_turnover.setText(turnover);


    String settlePrice = quoteBetData.getPreSettlePriceString();
    holder.tv_settle_price.setText(settlePrice);

    double preSettlePrice = quoteBetData.getPreSettlePrice();
    // If either the last price or the pre-settle price is zero, both change fields show "0"
    // instead of the computed strings.
    if (quoteBetData.getLastPrice() == 0 ||
        preSettlePrice == 0) {
      holder.tv_change_price.setText("0");
      holder.tv_change_price_percent.setText("0");
    } else {
      String changePrice = quoteBetData.getPriceChangeString();
      holder.tv_change_price.setText(changePrice);
      String changePricePercentage = quoteBetData.getPriceChangePercentageString();
      holder.tv_change_price_percent.setText(changePricePercentage);
    }

    // The position may be null; in that case it shows "----".
    String holdPosition = (quoteBetData.getPosition() != null) ? quoteBetData.getPosition()
        .toString() : "----";
    holder.tv_position_qty.setText(holdPosition);

    String theta = quoteBetData.getThetaString();
    holder.tv_theta.setText(theta);

    String vega = quoteBetData.getVegaString();
    holder.tv_vega.setText(vega);

    String rho = quoteBetData.getRhoString();
    holder.tv_rho.setText(rho);
  }

  /**
   * The strike is scaled by the commodity's price multiple before the comparison. For example, a
   * strike of 3000 with multiple 1 against a target of 3050 is smaller, so it uses the
   * last_smaller color. Equality is an exact double comparison. If either value is NaN, no branch
   * matches and color stays 0, giving a transparent background.
   */
  private void setTextBackgroundColor(ViewHolder holder, double targetPrice, double strikePrice, float priceMultiple) {
    int color = 0;
    strikePrice *= priceMultiple;

    if (strikePrice == targetPrice) {
      color = SkinCompatResources.getColor(mContext, R.color.es_option_list_adapter);
    } else if (strikePrice < targetPrice) {
      color = SkinCompatResources.getColor(mContext, R.color.es_option_list_adapter_last_smaller);
    } else if (strikePrice > targetPrice) {
      color = SkinCompatResources.getColor(mContext, R.color.es_option_list_adapter_last_bigger);
    }
    holder.mLlmain.setBackgroundColor(color);
  }


  /**
   * A zero last price or zero change gives the neutral blue. Quantity fields (volume, amounts,
   * turnover, position) keep their layout color.
   */
  private void setTextColor(ViewHolder holder, double diffPrice, double curPrice) {
    int getColor;
    if (curPrice == 0 || diffPrice == 0) {
      getColor = ContextCompat.getColor(mContext, R.color.es_blueTextColor);
    } else if (diffPrice > 0) {
      getColor = ContextCompat.getColor(mContext, R.color.es_priceUpColor);
    } else {
      getColor = ContextCompat.getColor(mContext, R.color.es_priceDownColor);
    }
    holder.tv_last_price.setTextColor(getColor);
    holder.tv_implied_volatility.setTextColor(getColor);
    holder.tv_delta.setTextColor(getColor);
    holder.tv_gamma.setTextColor(getColor);
    holder.tv_change_price_percent.setTextColor(getColor);
    holder.tv_change_price.setTextColor(getColor);
    holder.tv_buy_price.setTextColor(getColor);
    holder.tv_sell_price.setTextColor(getColor);
    holder.tv_theta.setTextColor(getColor);
    holder.tv_vega.setTextColor(getColor);
    holder.tv_rho.setTextColor(getColor);
    holder.tv_settle_price.setTextColor(getColor);
  }

  /**
   * Preference values 0 to 3 pick text size and row height from largest to smallest. Any other
   * value keeps the x44 size and y84 height set first.
   */
  private void initUI(ViewHolder holder) {
    float textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x44);

    int textHeight = mContext.getResources().getDimensionPixelSize(R.dimen.y84);

    // The preference is read on each call, so a refresh bind picks up a changed setting.
    int quoteTextSize = EsSPHelperProxy.getQuoteTextSize(mContext);
    if (quoteTextSize == 0) {
      textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x58);
      textHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x112);
    } else if (quoteTextSize == 1) {
      textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x50);
      textHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x100);
    } else if (quoteTextSize == 2) {
      textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x44);
      textHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x84);
    } else if (quoteTextSize == 3) {
      textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x38);
      textHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x70);
    }

    // The shared layoutParams object is mutated here, so the height applies to every row that
    // holds it.
    this.layoutParams.height = textHeight;
    holder.mLlmain.setLayoutParams(this.layoutParams);

    // The background is reset to the last_smaller color on each call. A bind with a series and
    // commodity then overwrites it.
    holder.mLlmain.setBackgroundColor(SkinCompatResources.getColor(mContext, R.color.es_option_list_adapter_last_smaller));

    // Sizes are given in pixels because the values are already pixel dimensions from resources.
    holder.tv_rho.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_vega.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_theta.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_gamma.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_delta.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_implied_volatility.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_sell_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_buy_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_newvol.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_change_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_change_price_percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_last_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_buy_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_sell_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_turnover.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_settle_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.tv_position_qty.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  /**
   * Placeholders are "--". Theta, vega and rho are not reset here, so on the invalid-quote path
   * they keep their previous text.
   */
  private void initText(ViewHolder holder) {

    holder.tv_gamma.setText("--");
    holder.tv_delta.setText("--");
    holder.tv_implied_volatility.setText("--");
    holder.tv_sell_price.setText("--");
    holder.tv_change_price.setText("--");
    holder.tv_change_price_percent.setText("--");
    holder.tv_last_price.setText("--");
    holder.tv_newvol.setText("--");
    holder.tv_buy_price.setText("--");
    holder.tv_buy_amount.setText("--");
    holder.tv_sell_amount.setText("--");
    holder.tv_turnover.setText("--");
    holder.tv_settle_price.setText("--");
    holder.tv_position_qty.setText("--");
  }

  public void setPairs(List<OptionContractPair> pairs) {
    // A null list leaves the current pairs unchanged.
    if (pairs != null) {
      // The list is held by reference, so later changes to it by the caller affect this adapter's
      // rows.
      mPairs = pairs;
    }

  }

  public void setTargetContract(Contract targetContract) {
    // A null target is ignored, so once set the target cannot be cleared through this method.
    if (targetContract != null) {
      mTargetContract = targetContract;
    }

  }


  /**
   * The holder looks up its views once so binding does not repeat findViewById. Each lookup is
   * cast to the type the layout is expected to provide.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout mLlmain;
    private TextView tv_gamma;
    private TextView tv_delta;
    private TextView tv_implied_volatility;
    private TextView tv_sell_price;
    private TextView tv_change_price;
    private TextView tv_change_price_percent;
    private TextView tv_last_price;
    private TextView tv_newvol;
    private TextView tv_buy_price;
    private TextView tv_buy_amount;
    private TextView tv_sell_amount;
    private TextView tv_turnover;
    private TextView tv_settle_price;
    private TextView tv_position_qty;

    private TextView tv_theta;
    private TextView tv_vega;
    private TextView tv_rho;

    public ViewHolder(View itemView) {
      super(itemView);
      this.mLlmain = (LinearLayout) itemView.findViewById(R.id.es_item_list_option_ll_main);
      this.tv_gamma = (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_gamma);
      this.tv_delta = (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_delta);
      this.tv_implied_volatility =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_implied_volatility);
      this.tv_sell_price =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_sell_price);
      this.tv_change_price =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_change_price);
      this.tv_change_price_percent =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_change_price_percent);
      this.tv_last_price =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_last_price);
      this.tv_newvol =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_newvol);
      this.tv_buy_price =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_buy_price);
      this.tv_buy_amount =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_buy_amount);
      this.tv_sell_amount =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_sell_amount);
      this.tv_turnover =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_turnover);
      this.tv_settle_price =
          (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_settle_price);
      this.tv_position_qty = (TextView) itemView.findViewById(R.id.es_item_list_option_tv_hold_position);

      this.tv_theta = (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_theta);
      this.tv_vega = (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_vega);
      this.tv_rho = (TextView) itemView.findViewById(R.id.es_item_weakness_list_option_tv_rho);
    }
  }

  /**
   * Both callbacks receive the clicked row view and the holder's adapter position at the time of
   * the click.
   */
  public interface OnItemClickListener {

    void onClickInPutContract(View view, int position);

    void onLongClickPutContract(View view, int position);
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    // Passing null is allowed and stops forwarding, since both click handlers check for null
    // first.
    mOnItemClickListener = onItemClickListener;
  }
}
