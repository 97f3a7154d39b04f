package com.galrero.pbmobile.sdk;

/**
 * A host's listener for taps on the app's navigator items; true means the host handled the tap.
 */
public interface OnNavItemClickListener {
    boolean onNavItemClick(int pageId);
}
