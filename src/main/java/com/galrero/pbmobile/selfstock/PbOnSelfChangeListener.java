package com.galrero.pbmobile.selfstock;

/**
 * Told when the self-selected contracts or their groups have changed.
 */
public interface PbOnSelfChangeListener {

    default void onSelfContractChange() {
    }

    default void onSelfGroupChange() {
    }
}
