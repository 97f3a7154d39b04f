/*
 * Adds broadcast handling to the base fragment. While it is attached, a PbThemeChangeReceiver on
 * the local broadcast manager passes the change-theme action to this fragment as a
 * PbOnThemeChangedListener. Subclasses can register extra setting receivers with addReceiver and
 * drop them with removeAllReceivers.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;

import java.util.ArrayList;

public abstract class PbBaseThemeFragment extends PbBaseFragment implements PbOnThemeChangedListener {
    private PbThemeChangeReceiver themeChangeReceiver;
    protected ArrayList<BroadcastReceiver> receivers;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // Registers on the application context with LocalBroadcastManager, so the registration
        // lasts until onDetach unregisters it.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeChangeReceiver, intentFilter);
    }
    protected void addReceiver(String action, PbBroadcast.SettingReceiver receiver){
        if(receivers == null){
            receivers = new ArrayList<>();
        }
        // Each receiver returned by PbBroadcast is kept so that removeAllReceivers can unregister
        // it later.
        BroadcastReceiver br = PbBroadcast.getInstance().register(getContext(), action, receiver);
        receivers.add(br);
    }

    protected void removeAllReceivers(){
        if(receivers == null){
            return;
        }
        for(BroadcastReceiver br : receivers){
            LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
            lbManager.unregisterReceiver(br);
        }
    }




    @Override
    public void onDetach() {
        super.onDetach();
        // The receiver is unregistered before the field is cleared, since unregistering needs the
        // same instance.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;

    }
}
