package com.dradevik.hwqh;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("hwqh", a.getString(R.string.app_name));
    }
}
