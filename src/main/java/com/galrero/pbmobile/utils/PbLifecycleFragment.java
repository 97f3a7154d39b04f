/*
 * Headless framework Fragment that forwards its host activity's resume and stop to one
 * PbInterfaceActivityLifeChanged listener. PbActivityUtils.screenSecureForActivity adds it under
 * the tag "empty" to switch FLAG_SECURE; with no listener set, both callbacks do nothing.
 */
package com.galrero.pbmobile.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 用来监听 页面的生命周期 某个特性进行特定的逻辑处理
 */
public class PbLifecycleFragment extends Fragment
{
    private View rootView;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(lifeChangedListener!=null) {
            // getActivity gives the host activity that is stopping.
            lifeChangedListener.onActivityStop(getActivity());
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if(lifeChangedListener!=null) {
            lifeChangedListener.onActivityResume(getActivity());
        }
    }
    /**
     * Holds a single listener; a later setActivityLifeChangedListener call replaces the earlier
     * one.
     */
    private PbInterfaceActivityLifeChanged lifeChangedListener;

    public void setActivityLifeChangedListener(PbInterfaceActivityLifeChanged listener) {
        lifeChangedListener=listener;
    }





}
