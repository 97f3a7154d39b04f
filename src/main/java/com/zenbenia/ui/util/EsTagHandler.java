/*
 * Makes each inline image in Html-parsed text clickable, so that tapping it opens the image's
 * source URL in a zoomable popup. The constructor inflates one PhotoView layout and wraps it in a
 * single PopupWindow, which every ClickableImage span from this handler then shares. A click
 * starts an asynchronous image load, and the popup is shown only once the bitmap arrives. A tap on
 * the photo or on its surrounding layout dismisses the popup.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.zenbenia.ui.R;
import com.zenbenia.ui.util.imageuitl.ImageLoader;
import com.zenbenia.ui.util.imageuitl.ProgressLoadListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Locale;

import org.xml.sax.XMLReader;

public class EsTagHandler implements Html.TagHandler {
    private PopupWindow popupWindow;
    private PhotoView photoView;
    private Context mContext;

    public EsTagHandler(final Context context) {
        mContext = context;
        // The layout is inflated with no parent because the PopupWindow becomes its container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.es_detail_activity_news_photo, null);
        photoView = (PhotoView) view.findViewById(R.id.detail_activity_iv_pic);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps on the photo are ignored, so a double tap meant for zooming
                // does not also close the popup.
                if (ButtonUtils.isFastDoubleClick(view.getId())) {
                    return;
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // The popup spans the full width and the screen height minus the x215 dimension; for
        // example, a 1920-pixel screen with x215 at 200 pixels gives a height of 1720.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDisplayMetrics().heightPixels - mContext.getResources().getDimensionPixelSize(R.dimen.x215));
        // Being focusable lets the back key close the popup, and outside touch lets a tap outside
        // its bounds dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        // The opening flag is not checked, so the same work runs on both the opening and the
        // closing callback for the tag.
        if(tag.toLowerCase(Locale.getDefault()).equals("img")) {

            int len = output.length();
            // Html puts an ImageSpan on the single placeholder character it appends for an image,
            // so the last character is taken to carry one; with no ImageSpan there, images[0]
            // throws.
            ImageSpan[] images = output.getSpans(len-1, len, ImageSpan.class);
            String imgURL = images[0].getSource();
            // The clickable span covers the same one character as the image, so tapping the drawn
            // image triggers onClick.
            output.setSpan(new ClickableImage(mContext, imgURL), len-1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class ClickableImage extends ClickableSpan {
        private String url;
        private Context context;

        ClickableImage(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(final @NonNull View widget) {

            // The load is asynchronous; update receives the finished bitmap, and only then is the
            // shared popup shown.
            ImageLoader.getInstance().loadImage(url, photoView, new ProgressLoadListener() {
                @Override
                public void update(Bitmap bitmap) {
                    // The popup is placed at the bottom of the window that holds the tapped view,
                    // with no offset.
                    popupWindow.showAtLocation(widget, Gravity.BOTTOM, 0, 0);
                    photoView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
