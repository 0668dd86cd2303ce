/*
 * Wraps Android permission checks and requests behind request codes and callbacks.
 * requestPermission stores a PermissionCallback in pendingCallbacks under its request code. It
 * then does one of three things: reports at once (for an empty list, when everything is already
 * granted, or with pre-API-23 install-time states), asks the user through the Activity, or first
 * shows a rationale dialog. Results reach the Activity's onRequestPermissionsResult, and
 * dispatchResult looks up the stored callback by code, calls onGranted or onDenied, and removes
 * it. RECORD_AUDIO counts as granted only when the microphone can really record, so checking it
 * briefly opens an AudioRecord.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PermissionUtil {

    /**
     * Maps the request code as a decimal string (2 becomes "2") to its PermissionCallback. An
     * entry lives from registerCallback until dispatchResult handles that code, and a second
     * request with the same code replaces the first.
     */
    private static HashMap pendingCallbacks = new HashMap();

    /**
     * Permission groups meant as the permissions argument of requestPermission; the camera and
     * microphone groups also carry external storage read and write.
     */
    public static String[] calendarPermissions = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    public static String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static String[] contactsPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    public static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static String[] microphonePermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    public static String[] phonePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };


    public static String[] smsPermissions = new String[]{
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS
    };


    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * These codes also key pendingCallbacks, so requests that may be pending at the same time need
     * different codes.
     */
    public static int REQUEST_CODE_FIRST = 1;
    public static int REQUEST_CODE_SECOND = 2;
    public static int REQUEST_CODE_THIRD = 3;
    public static int REQUEST_CODE_FOURTH = 4;

    /**
     * Combines the platform check for this process's pid and uid with a live microphone probe: a
     * granted RECORD_AUDIO (matched ignoring case) is turned into PERMISSION_DENIED when
     * isMicrophoneAvailable returns false.
     */
    public static int getPermissionState(Context context, String permission) {
        int permissionState = context.checkPermission(permission, Process.myPid(), Process.myUid());

        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission) && permissionState == PackageManager.PERMISSION_GRANTED) {
            if (isMicrophoneAvailable() == false) {
                permissionState = PackageManager.PERMISSION_DENIED;
            }
        }
        return permissionState;
    }


    /**
     * Runtime permissions exist from API 23 (M); below that, grants are fixed at install and this
     * class reports states instead of asking.
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * Keeps input order. An empty result means every permission is granted, including a usable
     * microphone for RECORD_AUDIO.
     */
    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (getPermissionState(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Parallel array: permissionStates[i] is the state of permissions[i], used as grantResults
     * when no system dialog is shown.
     */
    private static int[] getPermissionStates(Context context, String[] permissions) {
        int[] permissionStates = new int[permissions.length];
        for (int i = 0, length = permissions.length; i < length; i++) {
            permissionStates[i] = getPermissionState(context, permissions[i]);
        }
        return permissionStates;
    }


    /**
     * Lists the denied permissions for which the Activity says an explanation should be shown. The
     * Activity check sits inside the loop, so an empty denied list returns empty without checking
     * the context; requestPermission only calls this with an Activity.
     */
    private static String[] getRationalePermissions(Context context, String[] deniedPermissions) {
        List<String> rationalePermissions = new ArrayList<>();
        for (String permission : deniedPermissions) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("context 只能是Activity或Fragment");
            }
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                rationalePermissions.add(permission);
            }
        }
        return rationalePermissions.toArray(new String[rationalePermissions.size()]);
    }


    /**
     * Probes the microphone by opening an 8000 Hz mono 16-bit AudioRecord, starting it and reading
     * once. Any exception, a record that does not enter the recording state, or a read of zero or
     * fewer bytes gives false.
     */
    public static boolean isMicrophoneAvailable() {
        boolean available = true;

        // getMinBufferSize returns a negative error code when the format is unsupported; the
        // AudioRecord constructor then throws and the catch returns false.
        int bufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // 640 bytes are 320 16-bit samples, 40 ms at 8000 Hz.
        byte[] bytes = new byte[640];

        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            audioRecord.startRecording();
        } catch (Exception e) {
            // The record is released only if the constructor succeeded; a failure in
            // startRecording still leaves a created record to free.
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            available = false;
            audioRecord.stop();
            audioRecord.release();
            return available;
        }

        // A negative return is an AudioRecord error code, so only a positive count shows that
        // audio data arrived.
        int readSize = audioRecord.read(bytes, 0, bytes.length);
        if (readSize <= 0) {
            available = false;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        return available;
    }

    /**
     * Prepares the callback for a new request. A null listener is replaced with one whose methods
     * do nothing, so later code never checks for null. Fields from an earlier use are overwritten,
     * and grantResults is reset to an empty array, which is what an empty permission list reports.
     * The callback is then stored under the request code.
     */
    private static PermissionCallback registerCallback(PermissionCallback permissionListener, String[] permissions, int requestCode, String desc) {
        synchronized ("PermisstionUtil") {
            if (permissionListener == null) {
                permissionListener = new PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {

                    }

                    @Override
                    public void onDenied(int requestCode) {

                    }
                };
            }
            permissionListener.permissions = permissions;
            permissionListener.requestCode = requestCode;
            permissionListener.message = desc;
            permissionListener.grantResults = new int[0];
            pendingCallbacks.put(String.valueOf(requestCode), permissionListener);
        }
        return permissionListener;
    }

    /**
     * Opens the default camera and round-trips its parameters. Any exception gives false,
     * including the NullPointerException that follows when open() returns null. The camera is
     * released in finally, whether or not the probe succeeded.
     */
    public static boolean isCameraAvailable() {
        boolean available = true;
        Camera camera = null;
        try {
            camera = Camera.open(); // 试图得到相机
            Camera.Parameters camPara = camera.getParameters();
            camera.setParameters(camPara);
        } catch (Exception e) {
            available = false;
        } finally {
            if (camera != null) {
                camera.release(); // 释放相机
            }
        }
        return available;
    }


    /**
     * Delivers a result without a system dialog. On API 23 and above, the Activity's
     * onRequestPermissionsResult is called directly with the stored code, permissions and
     * grantResults. Below that, an Activity implementing the compat callback interface gets the
     * same call; otherwise dispatchResult fires the stored callback. A non-Activity context gets
     * nothing.
     */
    private static void notifyResult(Context context, final PermissionCallback permissionCallback) {
        if (context instanceof Activity) {
            if (isRuntimePermissionSupported()) { // SDK版本6.0以上
                ((Activity) context).onRequestPermissionsResult(permissionCallback.requestCode, permissionCallback.permissions, permissionCallback.grantResults);
            } else {  // 模拟系统系统回调
                if (context instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(permissionCallback.requestCode, permissionCallback.permissions, permissionCallback.grantResults);
                } else {
                    dispatchResult(permissionCallback.requestCode, permissionCallback.permissions, permissionCallback.grantResults);
                }
            }
        }
    }

    /**
     * Asks only for deniedPermissions, so the system result covers those and not the ones already
     * granted. This is reached only on the API 23 path, where Activity.requestPermissions exists.
     */
    private static void requestPermissionsFromActivity(Context context, final PermissionCallback permissionCallback) {
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(permissionCallback.deniedPermissions, permissionCallback.requestCode);
        }
    }

    /**
     * Turns a raw result into one callback: any entry other than PERMISSION_GRANTED gives
     * onDenied, otherwise onGranted, and the entry is then removed so each registration fires
     * once. For example, grantResults {GRANTED, DENIED} calls onDenied, and an empty array calls
     * onGranted. An unknown code does nothing. permissions must be at least as long as
     * grantResults.
     */
    public static void dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        synchronized ("PermisstionUtil") {
            PermissionCallback permissionListener = (PermissionCallback) pendingCallbacks.get(String.valueOf(requestCode));
            if (permissionListener != null) {
                List<String> deniedPermissionList = new ArrayList<>();
                for (int i = 0, length = grantResults.length; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissionList.add(permissions[i]);
                    }
                }

                if (deniedPermissionList.size() > 0) {
                    permissionListener.onDenied(requestCode);
                } else {
                    permissionListener.onGranted(requestCode);
                }
                pendingCallbacks.remove(String.valueOf(requestCode));
            }
        }
    }

    /**
     * permissionCallback may be null and rationaleMessage is the dialog text. With an empty array,
     * the empty grantResults set by registerCallback are reported at once. A context that is not
     * an Activity stops before anything is requested or reported.
     */
    public static void requestPermission(Context context, String[] permissions, int requestCode, final String rationaleMessage, PermissionCallback permissionCallback) {
        permissionCallback = registerCallback(permissionCallback, permissions, requestCode, rationaleMessage);

        if (permissions.length == 0) {
            notifyResult(context, permissionCallback);
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }
        // On API 23 and above, only the missing permissions are requested, with the rationale
        // dialog shown first when the Activity says any of them needs explanation.
        if (isRuntimePermissionSupported()) {
            permissionCallback.deniedPermissions = getDeniedPermissions(context, permissions);
            if (permissionCallback.deniedPermissions.length > 0) {
                permissionCallback.rationalePermissions = getRationalePermissions(context, permissionCallback.deniedPermissions);
                if (permissionCallback.rationalePermissions.length > 0) {
                    showRationaleDialog(context, permissionCallback);
                } else {
                    requestPermissionsFromActivity(context, permissionCallback);
                }
            } else {
                // Everything is already granted, so a granted result is built for each requested
                // permission and reported without a dialog.
                permissionCallback.grantResults = new int[permissions.length];
                for (int i = 0; i < permissionCallback.grantResults.length; i++) {
                    permissionCallback.grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                notifyResult(context, permissionCallback);
            }
        } else {
            // Before API 23 there is nothing to ask. The current install-time states, with the
            // microphone probe applied to RECORD_AUDIO, are reported as the result.
            permissionCallback.grantResults = getPermissionStates(context, permissions);
            notifyResult(context, permissionCallback);
        }

    }

    /**
     * Shows the message with confirm and cancel buttons. Confirm goes on to the system request for
     * the denied permissions. Cancel skips it and reports the current states of all requested
     * permissions through notifyResult.
     */
    private static void showRationaleDialog(final Context context, final PermissionCallback permissionCallback) {
        new AlertDialog.Builder(context instanceof Activity ? (Activity) context : ((Fragment) (Object) context).getActivity())
                .setTitle("提示")
                .setMessage(permissionCallback.message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        requestPermissionsFromActivity(context, permissionCallback);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.cancel();
                    permissionCallback.grantResults = getPermissionStates(context, permissionCallback.permissions);
                    notifyResult(context, permissionCallback);
                })
                .show();
    }

    /**
     * Subclasses implement only the two outcomes; the package-private fields are filled by
     * registerCallback and requestPermission and describe the request in flight.
     */
    public abstract static class PermissionCallback {
        int requestCode;
        String message;
        String[] permissions;
        String[] deniedPermissions;
        String[] rationalePermissions;
        int[] grantResults;

        public abstract void onGranted(int requestCode);

        public abstract void onDenied(int requestCode);
    }
}
