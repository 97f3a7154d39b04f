package com.galrero.uimanager.data.cloudtrade;

/**
 * Shows and hides the progress of a binding.
 */
public interface BindingProgress {
    void showProgress();

    void dismissProgress();
}
