package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * Switch between the logged-in trade accounts: a tap makes that account current; "add account"
 * goes back to the trade login page, where a further account logs in beside them.
 */
public class PbTradeAccountSwitchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, "切换账户");

        final ArrayList<PbUser> users = new ArrayList<>();
        ArrayList<PbUser> logged = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        if (logged != null) {
            users.addAll(logged);
        }
        int current = PbJYDataManager.getInstance().getCurrentCid();
        ArrayList<String> names = new ArrayList<>();
        for (PbUser u : users) {
            names.add(PbDataTools.getLoginTypeTradeName(u.getLoginType()) + "  " + u.getAccount()
                    + (u.getCid() == current ? "  (当前)" : ""));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            PbUser user = users.get(position);
            PbJYDataManager.getInstance().setCurrentCid(user.getCid());
            PbTradeLoginUIController.getInstance().onLoginSuccess(user.getLoginType());
            finish();
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button add = new Button(this);
        add.setText("添加账户");
        add.setOnClickListener(v -> {
            // the logged-in accounts stay; with none current the trade tab keeps the login page, and leaving
            // it without a login makes this account current again (PbJYDataManager.restoreCurrentCid)
            PbJYDataManager.getInstance().clearCurrentCid();
            PbTradeLoginUIController.getInstance().onLogout();
            finish();
        });
        root.addView(add);
        setContentView(root);
    }
}
