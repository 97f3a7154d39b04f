/*
 * Self-stock page variant with a back arrow, built on PbSelfStockFragment. It hides the edit
 * label, shows the search and settings icons, and lets the back arrow close the host activity.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;

public class PbSelfBackFragment extends PbSelfStockFragment {

    private ImageView backButton;

    @Override
    protected void optionalInitView() {
        mHeadTvEdit = (TextView) contentView.findViewById(R.id.tv_public_head_left);
        mHeadTvEdit.setVisibility(View.GONE);
        // The hidden label still gets its text and click handler, so making it visible again is
        // enough to restore it.
        mHeadTvEdit.setText(R.string.IDS_BianJi);
        mHeadTvEdit.setOnClickListener(this);

        mHeadRightSearch = (ImageView) contentView.findViewById(R.id.img_public_head_right_search);
        mHeadRightSearch.setVisibility(View.VISIBLE);
        mHeadRightSearch.setOnClickListener(this);

        //设置
        mHeadRightSetting = (ImageView) contentView.findViewById(R.id.img_public_head_right_myhq_setting);
        mHeadRightSetting.setVisibility(View.VISIBLE);
        mHeadRightSetting.setOnClickListener(this);

        backButton = (ImageView)contentView.findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Nothing is finished inside PbBaseMainActivity, so the arrow cannot close the
                // main screen; a detached fragment with a null activity does nothing.
                if(activity != null && !(activity instanceof PbBaseMainActivity)){
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected int getPageId() {
        // The base class receives this fixed page ID for this variant.
        return 803002;
    }
}
