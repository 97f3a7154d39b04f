package com.zenbenia.ui;

/**
 * Marks a view that a BasePresenter drives.
 */
public interface BaseView {
}
