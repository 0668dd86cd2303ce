/*
 * A caller passes an activity, the permissions and a callback to the shared instance's request. If
 * every permission is already held, the callback runs at once. Otherwise a FragmentActivity gets a
 * RequestFragment carrying the permissions and callback. That fragment asks the system in
 * onCreate, then removes itself and runs the callback only if every answer is a grant.
 */
package com.belvinia.evnenia.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks for runtime permissions and runs onGranted once all of them are granted. The answer is
 * taken by a view-less fragment added to the activity, so the activity needs no code for it.
 */
public class PermissionUtil {

    public static final PermissionUtil instance = new PermissionUtil();

    private static final String TAG = "PermissionUtil.request";
    private static final int REQUEST_CODE = 0x5e;

    /**
     * Does nothing for a null or finishing activity, so onGranted is then never run.
     */
    public void request(Activity activity, String[] permissions, Function0<Unit> onGranted) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (allGranted(activity, permissions)) {
            onGranted.invoke();
            return;
        }
        // A plain activity is asked directly. Its answer goes to that activity's own result
        // method, and onGranted is not run on this path.
        if (!(activity instanceof FragmentActivity)) {
            activity.requestPermissions(permissions, REQUEST_CODE);
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        // The permissions and callback are set as plain fields, not fragment arguments, so a
        // fragment recreated by the system has neither; onCreate relies on that.
        fragment.permissions = permissions;
        fragment.onGranted = onGranted;
        // Allowing state loss lets the add go through even after the activity has saved its state.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * An empty array counts as all granted.
     */
    static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Sends the request when added and removes itself when the answer comes. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        Function0<Unit> onGranted;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to wait for.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, as when the request is interrupted, counts as not granted;
            // any single denial also makes it false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (granted && onGranted != null) {
                onGranted.invoke();
            }
        }
    }
}
