package com.galrero.pbmobile.customui;

/**
 * Menu of the quick-trade entries of a quote list; the page is told which entry was chosen.
 */
public class PbQuickTradeMenuWindow {

    public interface MenuClickCallback {
        void onMenuItemClick(int menuId);
    }
}
