/*
 * Shows a centered, cancelable dialog that plays a looping frame animation picked by a guide
 * number, and closes when either of its two images is tapped. The number comes from the
 * constructor or setFunNo and is read only inside show(). show() rebuilds the AnimationDrawable
 * from drawables named prefix_0, prefix_1 and so on, sets it as the image background and starts
 * it. stopAndDismiss halts the animation before dismissal.
 */
package com.galrero.pbmobile.customui.funcationguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galrero.pbmobile.R;

public class PbAnimGuideDialog extends Dialog {

    private static final String logTag = "PbAnimGuideDialog";
    //动画帧
    private AnimationDrawable frameAnimation;
    //动画image
    private ImageView animImage;
    private Context context;

    private boolean showed = false;

    //帧动画标识
    private int funNo;

    public PbAnimGuideDialog(Activity context, int funNo) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
        this.funNo = funNo;
    }

    /**
     * Leaves funNo at 0, which matches neither animated guide, so setFunNo must be called before
     * show() for any frames to load.
     */
    public PbAnimGuideDialog(Activity context) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
    }

    public void setFunNo(int funNo) {
        this.funNo = funNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        setContentView(R.layout.pb_hq_detail_guide_pop_layout_animal);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // show() relies on this field being set, which holds because the first super.show() runs
        // onCreate before loadFrames.
        animImage = findViewById(R.id.pb_hq_detail_anim);
        ImageView closeImage = (ImageView) findViewById(R.id.pb_hq_detail_i_see);
        //设置点击事件
        closeImage.setOnClickListener(v -> {
            onSeeClicked(v);
        });
        animImage.setOnClickListener(v -> {
            onAnimClicked(v);
        });
    }

    private void onSeeClicked(View v) {
        stopAndDismiss();
    }

    private void onAnimClicked(View view) {
        stopAndDismiss();
    }


    private void stopAndDismiss() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        dismiss();
    }

    public boolean isShowed() {
        return showed;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so that onCreate has already assigned animImage; a fresh
        // AnimationDrawable replaces the old one on every call.
        loadFrames();
        if (frameAnimation != null && animImage != null) {
            animImage.setBackground(frameAnimation);
            frameAnimation.start();
        }
        showed = true;
    }

    /**
     * 动态加载动画帧图片
     */
    private void loadFrames() {
        // 动画帧
        frameAnimation = new AnimationDrawable();
        //设置是否重复播放
        frameAnimation.setOneShot(false);
        //每一帧图片名的前缀，图片名须按顺序编号
        String funcKey = null;
        //帧数
        int frames = 0;
        //总时间（毫秒）
        int duration = 0;

        //判断帧动画
        if (funNo == PbGuideConstants.pb_detail_guide_switch_contract_no) {//转合约
            funcKey = PbGuideConstants.pb_detail_guide_switch_contract_img;
            duration = 3000;
            frames = 9;
        } else if (funNo == PbGuideConstants.pb_detail_guide_line_trade_no) {//顶咯挂单
            funcKey = PbGuideConstants.pb_detail_guide_line_trade_img;
            duration = 2000;
            frames = 12;
        }

        // An unknown number leaves duration and frames at 0, so this return also prevents a
        // division by zero; frameAnimation is then an empty but non-null drawable.
        if (duration == 0){
            return;
        }

        //时间
        int frameTime = duration / frames;
        // Integer division spreads the total over the frames: 3000 / 9 gives 333 ms each for the
        // contract switch, and 2000 / 12 gives 166 ms for line trading.
        for (int i = 0; i < frames; i++) {
            String resName = funcKey + "_" + i;
            // getIdentifier returns 0 when no drawable has that name, so a missing frame such as
            // _5 just drops out of the loop.
            int id = context.getResources().getIdentifier(resName,
                    "drawable", context.getPackageName());
            //找不到的资源跳过
            if (id != 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                if (drawable != null) {
                    frameAnimation.addFrame(drawable, frameTime);
                }
            }
        }
    }

}
