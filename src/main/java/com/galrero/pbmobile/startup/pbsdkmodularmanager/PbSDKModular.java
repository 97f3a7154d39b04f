/*
 * Keeps one process-wide modular-mode flag, set from a launch Intent and read back either as text
 * or as a boolean. Until saveModularIntent runs, the flag stays "false". The flag picks the
 * back-press hint text, and it decides whether setupHeader shows a close button that sends a back
 * press to the fragment's activity.
 */
package com.galrero.pbmobile.startup.pbsdkmodularmanager;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.R;

public class PbSDKModular {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile PbSDKModular instance;

    /**
     * Holds the text "true" or "false", as String.valueOf writes it in saveModularIntent.
     */
    private String modularFlag = "false";

    public boolean isStartLoadingFinish = false;
    private PbSDKModular( ) {}

    public static PbSDKModular getInstance(){
        if (instance == null){
            synchronized (PbSDKModular.class){
                if (instance == null){
                    instance = new PbSDKModular();
                }
            }
        }
        return instance;
    }

    public void saveModularIntent(Intent intent){
        // A missing extra gives null, and equalsIgnoreCase treats null as no match, so the flag
        // becomes "false".
        boolean flag = PbSDKConst.VALUE_TRUE.equalsIgnoreCase(intent.getStringExtra(PbSDKConst.KEY_MODULAR));
        modularFlag = String.valueOf(flag);
    }

    public String isModular() {
        return modularFlag;
    }

    public boolean isModularBoolean(){
        return PbSDKConst.VALUE_TRUE.equalsIgnoreCase(modularFlag);
    }

    public String getHint(){
        return isModularBoolean() ? "再按一次退出功能" : "再按一次退出程序";
    }

    public void setupHeader( Fragment fragment, View view) {
        if (fragment == null || view == null) {
            return;
        }
        View closedView = view.findViewById(R.id.pb_modular_close);
        if(closedView == null){
            return;
        }
        if(!isModularBoolean()) {
            closedView.setVisibility(View.GONE);
            return;
        } else {
            closedView.setVisibility(View.VISIBLE);
        }
        closedView.setOnClickListener((v)-> {
            goBack(fragment, v);
        });
    }

    private static void goBack(Fragment fragment, View view) {
        fragment.getActivity().onBackPressed();
    }
}
