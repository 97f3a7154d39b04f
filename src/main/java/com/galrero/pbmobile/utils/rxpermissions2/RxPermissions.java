/*
 * Answers a runtime permission request as an Observable that emits one Permission. When every
 * permission is already held, the answer is emitted at once. Otherwise a view-less RequestFragment
 * is attached to the activity and asked to request them, and its onRequestPermissionsResult pushes
 * the combined answer into the PublishSubject handed back to the caller.
 */
package com.galrero.pbmobile.utils.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as an Observable. requestEachCombined asks for all the permissions at once
 * (through a headless fragment) and emits one Permission that is granted only when all are.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        boolean allGranted = true;
        for (String p : permissions) {
            // The && stops calling isGranted once one permission is missing, and an empty list
            // counts as all granted.
            allGranted = allGranted && isGranted(p);
        }
        if (allGranted) {
            return Observable.just(new Permission(String.join(", ", permissions), true, false));
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // The fragment is found again by tag, so repeated requests share one fragment. Each call
        // replaces its subject, so only the latest request's subscriber is answered.
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment right away, because requestPermissions below needs
            // an attached fragment.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Permission> subject = PublishSubject.create();
        fragment.subject = subject;
        fragment.requestPermissions(permissions, 42);
        // The answer arrives later through the fragment, so subscribing right after this returns
        // is early enough for the PublishSubject.
        return subject;
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Permission> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An interrupted request can come back with empty arrays, and the length check makes
            // that count as not granted. Example: results [granted, denied] give granted false,
            // with rationale taken from the second permission.
            boolean granted = grantResults.length == permissions.length;
            boolean rationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale = rationale || shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            if (subject != null) {
                subject.onNext(new Permission(String.join(", ", permissions), granted, rationale));
                subject.onComplete();
            }
        }
    }
}
