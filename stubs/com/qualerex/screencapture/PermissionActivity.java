// Stand-in for the video SDK's screen-capture permission screen: asks for the capture intent
// kept in mScreenCaptureIntent and closes.
package com.qualerex.screencapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    public static Intent mScreenCaptureIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mScreenCaptureIntent != null) {
            startActivityForResult(mScreenCaptureIntent, 1);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
