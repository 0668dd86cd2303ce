/*
 * requestPermissions2 registers a PermissionCallback under its request code, then either answers
 * at once or asks the system, sometimes after a rationale dialog. onPermissionsResult is the only
 * place callbacks run: it finds the code, calls onGranted or onDenied and unregisters the
 * callback. On API 23 and later, both the system request and dispatchResult deliver to the
 * Activity's onRequestPermissionsResult, so results come back from there. checkPermissionState
 * supplies every state, and it counts a granted RECORD_AUDIO as denied when the microphone cannot
 * record.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cc.shinichi.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PermissionUtils {

    public static String[] CALENDAR_PERMISSIONS = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};

    public static String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};

    public static String[] CONTACTS_PERMISSIONS = new String[]{"android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"};

    public static String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    public static String[] PHONE_STATE_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE"};

    public static String[] RECORD_AUDIO_PERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};

    public static String[] CALL_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS"};

    public static String[] SMS_PERMISSIONS = new String[]{"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS", "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS"};

    public static String[] STORAGE_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Callbacks waiting for a result, keyed by the request code as a string and guarded by the
     * lock on the "PermisstionUtil" literal.
     */
    private static HashMap pendingRequests = new HashMap();

    public static int KIND_ONE = 1;
    public static int KIND_TWO = 2;
    public static int KIND_THREE = 3;
    public static int KIND_FOUR = 4;


    /**
     * Used by requestStoragePermission, which calls onGranted on a grant and shows a toast instead
     * on denial.
     */
    public interface StorageGrantCallback {
        void onGranted();
    }

    /**
     * 保存本次请求的数据，用于接收结果
     */
    private static PermissionCallback prepareRequest(PermissionCallback callback, String[] permissions, final int requestCode, final String rationale) {
        // String literals are interned, so this method and onPermissionsResult lock the same
        // object.
        synchronized ("PermisstionUtil") {
            if (callback == null)///为空继承一个实现
            {
                callback = new PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {

                    }

                    @Override
                    public void onDenied(int requestCode) {

                    }
                };
            }
            callback.permissions = permissions;
            callback.requestCode = requestCode;
            callback.rationale = rationale;
            // With empty results, onPermissionsResult calls onGranted only when no permissions
            // were requested.
            callback.grantResults = new int[]{};
            // A pending callback with the same code is replaced, so overlapping requests with code
            // 100 (storage and audio both use it) keep only the later callback.
            pendingRequests.put(String.valueOf(requestCode), callback);
        }
        return callback;
    }

    /**
     * 请求回调
     */
    private static void dispatchResult(Context context, PermissionCallback callback) {
        // context只能是Activity或Fragment
        if (context instanceof Activity) {
            // Non-Activity contexts get nothing. On API 23 and later the results go to the
            // Activity's onRequestPermissionsResult; below that they go to its
            // OnRequestPermissionsResultCallback method if it has one, and otherwise straight to
            // onPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).onRequestPermissionsResult(callback.requestCode, callback.permissions, callback.grantResults);
            } else if (context instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ((ActivityCompat.OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(callback.requestCode, callback.permissions, callback.grantResults);
            } else {
                onPermissionsResult(callback.requestCode, callback.permissions, callback.grantResults);
            }
        }
    }

    /**
     * Unknown request codes are ignored. Any result that is not GRANTED means onDenied, and an
     * empty result array means onGranted only when the request named no permissions. The entry
     * is removed afterwards, so a second delivery for the same code does nothing.
     */
    public static void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        synchronized ("PermisstionUtil") {
            PermissionCallback callback = (PermissionCallback) pendingRequests.get(String.valueOf(requestCode));
            if (null != callback) {
                List<String> denied = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // permissions[i] pairs with grantResults[i], so permissions must be at
                        // least as long as grantResults; for example, [A, B] with [GRANTED,
                        // DENIED] collects B and ends in onDenied.
                        denied.add(permissions[i]);
                    }
                }
                if (denied.size() > 0 || (grantResults.length == 0 && callback.permissions.length > 0)) {
                    callback.onDenied(requestCode);
                } else {
                    callback.onGranted(requestCode);
                }
                pendingRequests.remove(String.valueOf(requestCode));
            }
        }
    }

    /**
     * 申请权限
     */
    public static void requestPermissions2(final Context context, final String[] permissions, final int requestCode, String rationale, PermissionCallback callback) {
        // Registering comes first, so every path below, including the immediate dispatches, finds
        // the callback under its code.
        callback = prepareRequest(callback, permissions, requestCode, rationale);
        // With no permissions, results are dispatched at once using the empty array prepared
        // above.
        if (permissions.length == 0) {
            dispatchResult(context, callback);
            return;
        }

        // A non-Activity context returns here, with the callback left registered under its code.
        if (!(context instanceof Activity)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 找出当前尚未拥有授权的权限
            final String[] missingPermissions = filterDenied(context, permissions);
            // Only these are later asked of the system, so the system's result arrays cover the
            // missing permissions only.
            callback.missingPermissions = missingPermissions;
            if (missingPermissions.length > 0) {
                // These are the permissions for which the Activity says an explanation should be
                // shown, which are ones refused before; any of them brings up the dialog first.
                final String[] rationalePermissions = filterRationale(context, missingPermissions);
                callback.rationalePermissions = rationalePermissions;
                if (rationalePermissions.length > 0) {
                    //可以显示解释UI
                    showRationaleDialog(context, callback);
                } else {
                    requestFromSystem(context, callback);
                }
            } else {
                // 都已经被同意过，直接回调
                callback.grantResults = new int[permissions.length];
                for (int i = 0; i < callback.grantResults.length; i++) {
                    callback.grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                dispatchResult(context, callback);
            }
        } else {
            // 直接回调授权结果
            callback.grantResults = checkEach(context, permissions);
            // Below API 23 permissions are granted at install, so current states are reported
            // without asking.
            dispatchResult(context, callback);
        }
    }

    /**
     * 请求系统给予权限
     */
    private static void requestFromSystem(Context context, PermissionCallback callback) {
        // Activity.requestPermissions exists from API 23, and this is reached only from the API
        // 23+ branch of requestPermissions2.
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(callback.missingPermissions, callback.requestCode);
        }
    }

    /**
     * 显示解释为何需要这些权限
     */
    private static void showRationaleDialog(final Context context, final PermissionCallback callback) {
        // Confirming closes the dialog and asks the system for the missing permissions.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // 再请求
                requestFromSystem(context, callback);
            }
        };

        // The builder needs an Activity, and requestPermissions2 only reaches this point with one.
        AlertDialog.Builder builder = new AlertDialog.Builder(context instanceof Activity ?
                ((Activity) context) : ((Fragment) (Object) context).getActivity());

        builder.setTitle("提示")
                .setMessage(callback.rationale)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancelling reports the current state of every requested permission, so
                        // any permission still not granted leads to onDenied.
                        callback.grantResults = checkEach(context, callback.permissions);
                        dispatchResult(context, callback);
                    }
                }).show();
    }
    // 请求的回调
    public static abstract class PermissionCallback {

        /**
         * Filled by prepareRequest and requestPermissions2; grantResults is replaced at each step,
         * and dispatchResult delivers whatever it holds.
         */
        String[] permissions;
        String[] missingPermissions;
        String[] rationalePermissions;
        int requestCode;
        String rationale;
        int grantResults[];

        public abstract void onGranted(int requestCode);

        public abstract void onDenied(int requestCode);

    }

    /**
     * Runtime permissions start at API 23 (M); below that, manifest permissions count as granted
     * at install.
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 申请存储读写权限，已授权时直接回调
     */
    public static void requestStoragePermission(final Context context, final StorageGrantCallback callback) {
        // Asks only on API 23+ and only when write or read external storage is not granted; this
        // check uses ContextCompat rather than checkPermissionState.
        if (isRuntimePermissionSupported()
                && ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
            final String[] requestPermissions;
            requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            // Both are passed even if one is held, because requestPermissions2 narrows the request
            // to the missing ones.
            requestPermissions2(context, requestPermissions, 100, context.getString(R.string.mis_permission_read), new PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    callback.onGranted();
                }

                @Override
                public void onDenied(int requestCode) {
                    Toast.makeText(context, context.getResources().getString(R.string.mis_permission_refuse), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Below API 23, or with both held, the callback runs at once on the calling thread.
            callback.onGranted();
        }
    }

    /**
     * true means the permission is usable now, and false means a request has started. That
     * request's onGranted is empty, so the caller learns of a grant only by checking again.
     */
    public static boolean checkAudioPermission(final Context context) {
        if (!isRuntimePermissionSupported() || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        requestPermissions2(context, RECORD_AUDIO_PERMISSIONS, 100, context.getString(R.string.mis_permission_microphone), new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {

            }

            @Override
            public void onDenied(int requestCode) {
                Toast.makeText(context, "您禁止了获取录音权限", Toast.LENGTH_LONG).show();
            }
        });
        return false;
    }

    /**
     * 检查权限状态，录音权限额外检测麦克风是否可用
     */
    public static int checkPermissionState(Context context, String permission) {
        // pid进程id，uid用户id
        int state = context.checkPermission(permission, Process.myPid(), Process.myUid());
        if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission)
                && state == PackageManager.PERMISSION_GRANTED) {
            // A granted RECORD_AUDIO counts as denied if a short test recording fails, so
            // filterDenied then lists it as missing.
            return isMicrophoneUsable() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        return state;
    }

    /**
     * 尝试读取Mic录音数据，false 表示录音异常
     */
    public static boolean isMicrophoneUsable() {
        boolean isUsable = true;
        int sampleRate = 8000;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 40 * 8000 * 16 / 8 / 1000 = 640 bytes.
        int bufferSize = 40 * sampleRate * 16 / 8 / 1000;// 40ms的16位PCM数据
        byte[] data = new byte[bufferSize];
        AudioRecord audioRecord = null;
        try {
            // Any exception while building or starting releases the recorder if it was created and
            // returns false.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            audioRecord.startRecording();
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
        // The state is checked as well, because start can return without throwing and still not be
        // recording.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            audioRecord.release();
            return false;
        }
        // At most 640 bytes are read, and zero or a negative error code means no data. Each path
        // from here stops and releases the recorder.
        int readSize = audioRecord.read(data, 0, bufferSize);
        if (readSize <= 0) {
            audioRecord.stop();
            audioRecord.release();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return isUsable;
        }

    }

    // 过滤出未被授权的权限
    private static String[] filterDenied(Context context, String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (checkPermissionState(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    // 检查每个权限的授权情况
    private static int[] checkEach(Context context, String[] permissions) {
        // Results line up index by index with permissions, as onPermissionsResult expects.
        int[] result = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            result[i] = checkPermissionState(context, permissions[i]);
        }
        return result;
    }

    // 检查是否被曾经拒绝过
    private static String[] filterRationale(Context context, String[] missingPermissions) {
        List<String> result = new ArrayList<>();
        for (String permission : missingPermissions) {
            final boolean isActivityContext = context instanceof Activity;
            if (isActivityContext) {
                if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    result.add(permission);
                }
            } else {
                // Never reached from requestPermissions2, which returns earlier for non-Activity
                // contexts.
                throw new IllegalArgumentException("context 只能是Activity或Fragment");
            }
        }
        return result.toArray(new String[result.size()]);
    }

}
