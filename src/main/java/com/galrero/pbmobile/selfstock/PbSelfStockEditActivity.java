/*
 * One list serves both modes: reload fills mRows from PbNewSelfDataManager with groups or with the
 * plate's contracts according to mFunc, and RowAdapter draws each row with its action texts. Each
 * action changes the data through the data manager or PbNewSelfUIManager and then reloads, either
 * directly or through mReload, so the list is rebuilt from the manager's data rather than edited
 * in place.
 */
package com.galrero.pbmobile.selfstock;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * Edits the self-selected stocks. Extra "func" 0 edits the contracts of group "plateId" (move to
 * top, delete); 1 manages the groups (add, rename, delete).
 */
public class PbSelfStockEditActivity extends PbBaseActivity {
    /**
     * Values of the "func" extra; since only FUNC_EDIT_GROUPS is tested, any other value behaves
     * like FUNC_EDIT_CONTRACTS.
     */
    public static final int FUNC_EDIT_CONTRACTS = 0;
    public static final int FUNC_EDIT_GROUPS = 1;

    private int mPlateId;
    private int mFunc;
    /**
     * Holds PbSelfGroup rows in group mode and PbCodeInfo rows in contract mode; getView tells
     * them apart by type.
     */
    private final ArrayList<Object> mRows = new ArrayList<>();
    private RowAdapter mAdapter;
    /**
     * Handed to PbNewSelfUIManager's add and rename dialogs so the list can be rebuilt after they
     * change a group; either callback simply reloads.
     */
    private final PbOnSelfChangeListener mReload = new PbOnSelfChangeListener() {
        @Override
        public void onSelfContractChange() {
            reload();
        }

        @Override
        public void onSelfGroupChange() {
            reload();
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_self_stock_edit_activity);
        mPagerId = 803004;
        // Without the extras the page edits the contracts of the default self-selected group.
        mPlateId = getIntent().getIntExtra("plateId", PbSelfGroup.PLATE_ID_DEFAULT_SELF);
        mFunc = getIntent().getIntExtra("func", FUNC_EDIT_CONTRACTS);

        TextView title = findViewById(R.id.tv_public_head_middle_name);
        title.setText(mFunc == FUNC_EDIT_GROUPS ? "分组管理" : "编辑自选");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(v -> finish());
        TextView addGroup = findViewById(R.id.tv_self_edit_add_group);
        addGroup.setVisibility(mFunc == FUNC_EDIT_GROUPS ? View.VISIBLE : View.GONE);
        // Reachable only in group mode, since the button is hidden otherwise.
        addGroup.setOnClickListener(v -> PbNewSelfUIManager.getInstance().addSelfGroup(this, mReload));

        ListView listView = findViewById(R.id.lv_self_edit);
        mAdapter = new RowAdapter();
        listView.setAdapter(mAdapter);
        // Must come after mAdapter is set, because reload notifies it.
        reload();
    }

    private void reload() {
        mRows.clear();
        if (mFunc == FUNC_EDIT_GROUPS) {
            // Both branches read the manager's current data, so a reload after any edit shows the
            // order and membership the manager now holds.
            mRows.addAll(PbNewSelfDataManager.getInstance().getAllSelfGroupData());
        } else {
            mRows.addAll(PbNewSelfDataManager.getInstance().getSelfGroupContractList(mPlateId));
        }
        mAdapter.notifyDataSetChanged();
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call, so no action listener from an earlier row carries
            // over.
            LinearLayout row = new LinearLayout(PbSelfStockEditActivity.this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Padding is 12 dp converted to pixels: at density 2.0 that is 24 px on each side.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView name = new TextView(PbSelfStockEditActivity.this);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Object item = mRows.get(position);
            if (item instanceof PbSelfGroup) {
                final PbSelfGroup group = (PbSelfGroup) item;
                name.setText(group.mPlateName);
                addAction(row, "重命名", v -> PbNewSelfUIManager.getInstance().renameSelfGroup(PbSelfStockEditActivity.this, group, mReload));
                // The default self-selected group can be renamed but gets no delete action.
                if (!PbSelfGroup.isDefaultSelf(group.mPlateId)) {
                    addAction(row, "删除", v -> {
                        PbNewSelfDataManager.getInstance().deleteSelfGroup(group.mPlateId);
                        // Reloaded right after each data-manager call, as these actions do not go
                        // through mReload.
                        reload();
                    });
                }
            } else {
                final PbCodeInfo contract = (PbCodeInfo) item;
                // A contract with a null or empty name is shown by its ContractID.
                name.setText(contract.ContractName != null && !contract.ContractName.isEmpty() ? contract.ContractName : contract.ContractID);
                addAction(row, "置顶", v -> {
                    // The reload after this call redraws the list in the order the manager now
                    // holds, with this contract moved up.
                    PbNewSelfDataManager.getInstance().topContractInGroup(contract, mPlateId);
                    reload();
                });
                addAction(row, "删除", v -> {
                    PbNewSelfDataManager.getInstance().removeContractInGroup(contract, mPlateId);
                    reload();
                });
            }
            return row;
        }

        private void addAction(LinearLayout row, String text, View.OnClickListener listener) {
            TextView action = new TextView(PbSelfStockEditActivity.this);
            action.setText(text);
            // Actions get 8 dp on the left and right and follow the name, which takes the
            // remaining width through its weight of 1.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            action.setPadding(pad, 0, pad, 0);
            action.setOnClickListener(listener);
            row.addView(action);
        }
    }
}
