/*
 * Shows a list of strings in a full-width dialog at the bottom of the screen, sized to fit up to
 * four rows, and reports each pick to a LeaveMyDialogListener. The constructor and setters only
 * store flags. onCreate, which runs on the first show(), reads them to size the window, set button
 * visibility and build EsNewCustomListDialogAdapter, so setIsShowPrice, setIsSwitchAccount and
 * setDealItemListener must be called before show(). In confirm mode a tap only records the value
 * and the dialog stays open. Otherwise a tap reports the value, forwards the click and dismisses.
 */
package com.zenbenia.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsIconTextView;
import com.zenbenia.ui.view.adapter.EsNewCustomListDialogAdapter;

import java.util.List;

public class EsNewCustomListDialog extends Dialog
        implements View.OnClickListener {

    public Context mContext;
    public String title;
    public String inputType;
    private EsNewCustomListDialogAdapter newCustomListDialogAdapter;

    private TextView tv_title, tv_confirm, tv_login;
    private RecyclerView rv_list;
    private EsIconTextView itv_hide;
    private List<String> mData;
    private float WIDTH_PERCENT_OF_SCREEN = 0.8f;
    private boolean mIsNeedConfirmBtn = false;
    private boolean mIsShowPrice = false;
    private boolean mIsNeedMultiLogin = false;
    private boolean mIsSwitchAccount = false;

    /**
     * list item height + list item divide line height
     * 行高 + 线高
     */
    private int LIST_ITEM_HEIGHT = R.dimen.y123;
    /**
     * These fields hold dimension resource ids, not pixels; initDialogLayoutParams converts them
     * with getDimensionPixelSize.
     */
    private int DIVIDE_LINE_HEIGHT = R.dimen.y1;
    private int TITLE_HEIGHT = R.dimen.y122;
    private int MARGIN_BOTTOM = R.dimen.y20;

    private DealItemListener dealItemListener;
    /**
     * Only stores its arguments; no view exists until onCreate, and the list given here decides
     * the window height computed there.
     */
    public EsNewCustomListDialog(Context context, String title,
                          List<String> data, boolean isNeedConfirmBtn,
                          LeaveMyDialogListener listener) {
        super(context);
        this.title = title;
        mContext = context;
        mData = data;
        mIsNeedConfirmBtn = isNeedConfirmBtn;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.es_new_custom_list_dialog);

        // The window is sized first, and bindView must find the views before bindViewValue,
        // bindOnClick and bindRecyclerview use them.
        initDialogLayoutParams();
        bindView();
        bindViewValue();
        bindOnClick();
        bindRecyclerview();
    }


    private void bindRecyclerview() {
        newCustomListDialogAdapter = new EsNewCustomListDialogAdapter(mContext, mData);
        newCustomListDialogAdapter.setIsNeedConfirm(mIsNeedConfirmBtn);
        newCustomListDialogAdapter.setIsShowprice(mIsShowPrice);
        newCustomListDialogAdapter.setIsSwitchAccount(mIsSwitchAccount);
        // Deletion is enabled only when a DealItemListener was set before show(); setting one
        // later leaves this flag false.
        newCustomListDialogAdapter.setCanDelete(dealItemListener != null);
        newCustomListDialogAdapter.setOnItemListener(new EsNewCustomListDialogAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, String value) {
                // The row is marked selected before it is reported, so the check moves even when
                // confirm mode keeps the dialog open.
                newCustomListDialogAdapter.setDefSelect(position);
                //提供使用当前选择的值的地方
                listener.useSelectValue(mData.get(position), position);

                // Without a confirm button a tap is final: the listener receives the row view as
                // its click, then the dialog closes.
                if (!mIsNeedConfirmBtn) {
                    listener.onClick(v);
                    dismiss();
                }
            }

            @Override
            public void onDeleteItem(View v, int position) {
                // The caller carries out the deletion; notifyDataSetChanged then redraws every row
                // from the adapter's data.
                if (dealItemListener != null) {
                    dealItemListener.onDealItem(v, position);
                    newCustomListDialogAdapter.notifyDataSetChanged();
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(mContext);

        rv_list.setAdapter(newCustomListDialogAdapter);
        rv_list.setLayoutManager(manager);
    }


    private void bindOnClick() {
        tv_confirm.setOnClickListener(this);
        itv_hide.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    private void bindViewValue() {
        tv_title.setText(title);

        // Confirm mode shows the confirm and hide buttons, but the multi-login check below alone
        // decides the login button's final visibility.
        if (mIsNeedConfirmBtn) {
            tv_confirm.setVisibility(View.VISIBLE);
            itv_hide.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);
        } else {
            tv_confirm.setVisibility(View.GONE);
            itv_hide.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
        }

        //处理多账号登录业务
        if (mIsNeedMultiLogin){
            tv_login.setVisibility(View.VISIBLE);
        }else{
            tv_login.setVisibility(View.GONE);
        }
    }

    private void bindView() {
        rv_list = (RecyclerView) findViewById(R.id.es_new_custom_list_dialog_rv_list);
        tv_title = (TextView) findViewById(R.id.es_new_custom_list_dialog_tv_title);
        tv_confirm = (TextView) findViewById(R.id.es_new_custom_list_dialog_tv_confirm);
        itv_hide = (EsIconTextView) findViewById(R.id.es_new_custom_list_dialog_etv_hide);
        tv_login = (TextView) findViewById(R.id.es_new_custom_list_dialog_tv_loginall);
    }

    private void initDialogLayoutParams() {
        Window dialogWindow = getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // A true theme flag gives a lighter 0.2 dim behind the dialog; otherwise the dim is 0.6.
        if (EsSPHelper.getTheme(mContext)) {
            params.dimAmount = 0.2f;
        } else {
            params.dimAmount = 0.6f;
        }
        Display display = windowManager.getDefaultDisplay();  // 获取屏幕宽、高度
        Point point = new Point();
        display.getSize(point);

        int heightListItem = mContext.getResources().getDimensionPixelSize(LIST_ITEM_HEIGHT) + mContext.getResources().getDimensionPixelSize(DIVIDE_LINE_HEIGHT);
        // Despite its name, widthTitle is a height: the title row plus one divider line.
        int widthTitle = mContext.getResources().getDimensionPixelSize(TITLE_HEIGHT) + mContext.getResources().getDimensionPixelSize(DIVIDE_LINE_HEIGHT);

        params.width = point.x;
        // At most four rows count. With 2 items the height is title + 2 × (row + line) + bottom
        // margin; 7 items give the same height as 4, and the extra rows scroll. An empty list
        // leaves only the title and the margin.
        params.height = (mData.size() > 4 ? (widthTitle + heightListItem * 4) : widthTitle + heightListItem * mData.size()) + mContext.getResources().getDimensionPixelSize(MARGIN_BOTTOM) * 1;
        dialogWindow.setAttributes(params);
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setDealItemListener(DealItemListener listener) {
        dealItemListener = listener;
    }

    /**
     * Works before or after show(): bindViewValue reads the flag, and once the views exist the
     * button is updated at once.
     */
    public void setIsNeedMultiLogin(boolean isNeedMultiLogin) {
        mIsNeedMultiLogin = isNeedMultiLogin;
        if (tv_login != null) {
            int visible = isNeedMultiLogin ? View.VISIBLE : View.GONE;
            tv_login.setVisibility(visible);
        }
    }

    /**
     * Read only when the adapter is built in onCreate, so a change after show() has no effect;
     * setIsShowPrice follows the same rule.
     */
    public void setIsSwitchAccount(boolean isSwitchAccount) {
        mIsSwitchAccount = isSwitchAccount;
    }

    /**
     * All three buttons dismiss the dialog, but the listener gets the click only in confirm or
     * multi-login mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.es_new_custom_list_dialog_tv_confirm) {
            dismiss();
        } else if (id == R.id.es_new_custom_list_dialog_etv_hide) {
            dismiss();
        } else if (id == R.id.es_new_custom_list_dialog_tv_loginall) {
            dismiss();
        }

        if (listener != null &&
                (mIsNeedConfirmBtn || mIsNeedMultiLogin)) {
            listener.onClick(v);
        }
    }

    public interface DealItemListener {
        void onDealItem(View view, int pos);
    }

    /**
     * 该接口用于动态获取选中的值,而不仅仅只是隐藏
     */
    public interface LeaveMyDialogListener {
        void onClick(View v);

        void useSelectValue(String data, int currentChecked);
    }

    private LeaveMyDialogListener listener;

    /**
     * 设置默认选中索引
     */
    public void setDefaultCheckIndex(int defaultCheckIndex){
        // Acts only once onCreate has built the adapter, that is after show(); an earlier call is
        // ignored.
        if (newCustomListDialogAdapter != null) {
            newCustomListDialogAdapter.setDefSelect(defaultCheckIndex);
            rv_list.scrollToPosition(defaultCheckIndex);
        }
    }

    /**
     * 设置数据展示
     */
    public void setData(List<String> data){
        // A null list is ignored. Before show() this only replaces mData, which then sets the
        // window height; after show() the adapter redraws, but the height computed in onCreate
        // stays.
        if(data != null){
            mData = data;
            if (newCustomListDialogAdapter != null) {
                newCustomListDialogAdapter.setDataList(data);
                newCustomListDialogAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置是否展示单选框
     */
    public void setIsCheckSingleVisible(boolean isCheckSingleVisible){
       // Only hiding acts here, by clearing the selection to -1; passing true restores nothing.
       if (!isCheckSingleVisible && newCustomListDialogAdapter != null){
           newCustomListDialogAdapter.setDefSelect(-1);
       }
    }

    public void setIsShowPrice(boolean isShowPrice) {
        mIsShowPrice = isShowPrice;
    }

    @Override
    public void show() {
        super.show();
    }
}
