package com.zenbenia.ui;

/**
 * Base of the presenters: holds the view it drives. register/unRegister are where a presenter subscribes to
 * and leaves the engine's events.
 */
public abstract class BasePresenter<V> {

    protected V mView;

    public void attactView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    protected void register() {
    }

    protected void unRegister() {
    }
}
