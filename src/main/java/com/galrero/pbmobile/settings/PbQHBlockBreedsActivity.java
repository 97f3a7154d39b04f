/*
 * Builds a scrolling page with one check box per market menu that has a breed code, drawn from the
 * futures setting list. A box starts ticked when its "marketIds:breedCode" entry is in the saved
 * comma-separated string. mBoxes and mBreeds grow in step, so index i of one belongs to index i of
 * the other. When the page is finishing, onPause joins the entries of the ticked boxes and stores
 * them, replacing the whole string that the static readers parse.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;

import java.util.ArrayList;

/**
 * Futures breeds hidden from the quote lists (blocked breeds, kept comma separated as
 * market:breed): one box per breed of the futures markets, the ticked ones saved when the page
 * closes.
 */
public class PbQHBlockBreedsActivity extends Activity {

    static final String KEY_BLOCK_BREEDS = "PREF_KEY_QH_BLOCK_BREEDS";
    private final ArrayList<String> mBreeds = new ArrayList<>();
    private final ArrayList<CheckBox> mBoxes = new ArrayList<>();

    /**
     * An empty string needs its own case, because "".split(",") has length 1. For example,
     * "8:cu,8:al" gives 2.
     */
    public static int getBlockBreedNum() {
        String breeds = getBlockBreeds();
        return breeds.isEmpty() ? 0 : breeds.split(",").length;
    }

    public static String getBlockBreeds() {
        return PbSimpleSettingActivity.prefs().getString(KEY_BLOCK_BREEDS, "");
    }

    /** Whether the breed of the market (its id in the market configuration) is blocked. */
    public static boolean isBlockBreed(String marketId, String breedCode) {
        // Wrapping both sides in commas matches whole entries only. With "8:cua,8:al" stored,
        // asking for 8 and cu looks for ",8:cu," in ",8:cua,8:al," and finds nothing.
        return ("," + getBlockBreeds() + ",").contains("," + marketId + ":" + breedCode + ",");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, "屏蔽品种");
        ArrayList<PbCUserMarket> markets = PbFuturesConfigBean.getInstance().getSettingList();
        if (markets != null) {
            for (PbCUserMarket market : markets) {
                for (PbCUserMarketMenu menu : market.getMarketMenuList()) {
                    // Menus without a breed code get no box, so no empty "id:" entry can be saved.
                    if (TextUtils.isEmpty(menu.mBreedCode)) {
                        continue;
                    }
                    CheckBox box = new CheckBox(this);
                    box.setText(market.mName + " " + menu.mTitle);
                    box.setChecked(isBlockBreed(market.mIds, menu.mBreedCode));
                    root.addView(box);
                    mBoxes.add(box);
                    // The entry has the same form that isBlockBreed looks up, and it is added
                    // alongside the box to keep the two lists aligned.
                    mBreeds.add(market.mIds + ":" + menu.mBreedCode);
                }
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only when the page is closing, not when it merely goes to the background. With no
        // box ticked, an empty string is stored, which reads back as 0 breeds.
        if (isFinishing()) {
            ArrayList<String> blocked = new ArrayList<>();
            for (int i = 0; i < mBoxes.size(); i++) {
                if (mBoxes.get(i).isChecked()) {
                    blocked.add(mBreeds.get(i));
                }
            }
            PbSimpleSettingActivity.prefs().edit().putString(KEY_BLOCK_BREEDS, TextUtils.join(",", blocked)).apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Hands back the starting intent with RESULT_OK, so the caller's onActivityResult can tell
        // the page was left by the back key.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
