/*
 * Builds a vertical menu in code with one padded TextView per string in texts. A tap closes the
 * window, then calls the listener method chosen by that row's index. The window is focusable and
 * dismissed by outside touches, and it sits under an anchor aligned to its end edge.
 */
package com.zenbenia.ui.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbenia.ui.R;

/**
 * The menu under the K-line toolbar: search, price warning, conditional order, stop order, position
 * rankings.
 */
public class EsPriceMonitorPopupWindow extends PopupWindow {

    public interface onItemClick {
        void onClickSearch();

        void onClickMonitor();

        void onClickCondition();

        void onClickStop();

        void onClickChampion();
    }

    public EsPriceMonitorPopupWindow(Activity activity, final onItemClick listener) {
        // The window is sized to wrap the menu it gets below.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.color.es_trade_list_selected);
        // Array order must match the switch below: 0 search, 1 price warning, 2 condition, 3 stop,
        // and any further index calls onClickChampion, so a sixth string added here would also
        // call onClickChampion.
        int[] texts = {R.string.es_price_monitor_popup_search, R.string.es_setting_row_price_warn,
                R.string.es_setting_row_condition, R.string.es_setting_row_stop_open,
                R.string.es_setting_row_champion};
        // 12 dp in pixels, e.g. 36 px at density 3.0.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < texts.length; i++) {
            // A final copy per pass, so each row's handler keeps its own index rather than the
            // loop's last value.
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(texts[i]);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu before dispatching, so it is gone whatever the callback
                    // opens.
                    dismiss();
                    switch (index) {
                        case 0:
                            listener.onClickSearch();
                            break;
                        case 1:
                            listener.onClickMonitor();
                            break;
                        case 2:
                            listener.onClickCondition();
                            break;
                        case 3:
                            listener.onClickStop();
                            break;
                        default:
                            listener.onClickChampion();
                            break;
                    }
                }
            });
            menu.addView(item);
        }
        setContentView(menu);
        // Focus lets the back key close the window; outside-touch plus a non-null, transparent
        // background lets a tap outside dismiss it without painting a frame.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the menu under the anchor, aligned to its right edge.
     */
    public void showAtDropDownLeft(View anchor) {
        // Gravity.END lines up the menu's end edge with the anchor's, with no extra x or y offset.
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
