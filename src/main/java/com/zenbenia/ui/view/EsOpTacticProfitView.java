/*
 * Registers with the default EventBus while attached and redraws when the matching message
 * arrives. Each draw reads the legs from EsOpTacticData and recomputes the curve, one sample per
 * pixel column; nothing is cached besides the paint. The curve is scaled so that its largest
 * absolute value reaches 90% of half the height.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.bean.EsOpConOperate;
import com.zenbenia.ui.data.quote.EsOpTacticData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The strategy's profit at expiry against the target's price, drawn from the legs of
 * EsOpTacticData over their strikes ± a fifth; the zero line between the profit (up colour) and
 * loss (down colour) sides. Redrawn when the profit and loss change (EsEventMessage(3, 28)).
 */
public class EsOpTacticProfitView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EsOpTacticProfitView(Context context) {
        super(context);
    }

    public EsOpTacticProfitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids a second register when the view is attached again, since EventBus
        // throws for a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage message) {
        // Other senders or actions on the same bus are ignored.
        if (message.getSender() == 3 && message.getAction() == 28) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<EsOpConOperate> operates = EsOpTacticData.getInstance(getContext()).getOpConOperates();
        int width = getWidth();
        int height = getHeight();
        // The width must exceed 1 because x is divided by width - 1 below. An empty strategy draws
        // nothing, not even the zero line.
        if (operates.isEmpty() || width <= 1 || height <= 0) {
            return;
        }
        // low starts at the largest double and high at 0, so positive strikes replace both. The
        // range then widens to 80% of the lowest and 120% of the highest strike; for example,
        // strikes 100 and 110 give a range of 80 to 132.
        double low = Double.MAX_VALUE;
        double high = 0;
        for (EsOpConOperate operate : operates) {
            low = Math.min(low, operate.getStrikePrice());
            high = Math.max(high, operate.getStrikePrice());
        }
        low *= 0.8;
        high *= 1.2;
        double[] values = new double[width];
        double max = 0;
        for (int x = 0; x < width; x++) {
            // The price rises linearly from low at x = 0 to high at x = width - 1.
            double price = low + (high - low) * x / (width - 1);
            double sum = 0;
            for (EsOpConOperate operate : operates) {
                double intrinsic = operate.isCall() ? Math.max(price - operate.getStrikePrice(), 0)
                        : Math.max(operate.getStrikePrice() - price, 0);
                // A bought call with strike 100 and money 5 adds 20 - 5 = 15 at price 120, and 0 -
                // 5 = -5 at price 90; the same leg sold adds the negatives.
                sum += operate.isBuy() ? intrinsic - operate.getMoney() : operate.getMoney() - intrinsic;
            }
            values[x] = sum;
            // max stays 0 for a curve that is flat at zero; the ternaries below then draw that
            // curve on the zero line instead of dividing by zero.
            max = Math.max(max, Math.abs(sum));
        }
        // The zero line sits at mid-height whatever the signs, so profits rise above it and losses
        // fall below it on the same scale.
        float zero = height / 2f;
        mPaint.setStrokeWidth(1);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.es_blueTextColor));
        canvas.drawLine(0, zero, width, zero, mPaint);
        mPaint.setStrokeWidth(3);
        for (int x = 1; x < width; x++) {
            // The 0.9 factor keeps the peak inside the view: with a height of 200, a value equal
            // to max lands at y = 100 - 90 = 10.
            float y0 = (float) (zero - (max == 0 ? 0 : values[x - 1] / max * zero * 0.9));
            float y1 = (float) (zero - (max == 0 ? 0 : values[x] / max * zero * 0.9));
            // Each segment takes the colour of its right end, so a segment that crosses zero is
            // coloured by the side it ends on.
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    values[x] >= 0 ? R.color.es_priceUpColor : R.color.es_priceDownColor));
            canvas.drawLine(x - 1, y0, x, y1, mPaint);
        }
    }
}
