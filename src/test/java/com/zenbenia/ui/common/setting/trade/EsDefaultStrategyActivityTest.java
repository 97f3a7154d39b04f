/*
 * Opens the default-strategy screen, checks that the trailing row's first child shows its title
 * string, and taps that row. It then builds a second, fresh instance and checks that the choice
 * survived: the trailing field is shown and the stop-loss field is gone.
 */
package com.zenbenia.ui.common.setting.trade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Trade settings' default stop strategy: each row is titled, the tapped row takes the mark, and the
 * screen opens again on that choice.
 */
@RunWith(RobolectricTestRunner.class)
public class EsDefaultStrategyActivityTest {

    @Test
    public void theChosenRowKeepsTheMark() {
        Activity first = Robolectric.buildActivity(EsDefaultStrategyActivity.class).setup().get();
        ViewGroup trailing = first.findViewById(R.id.rl_dynamic_tracking);
        assertEquals(first.getString(R.string.es_data_trailing), ((TextView) trailing.getChildAt(0)).getText().toString());
        // The click has to store the choice somewhere beyond this activity, because the second
        // instance is built from scratch and reads it back.
        trailing.performClick();

        Activity again = Robolectric.buildActivity(EsDefaultStrategyActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.et_dynamic_tracking).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.et_stop_lose).getVisibility());
    }
}
