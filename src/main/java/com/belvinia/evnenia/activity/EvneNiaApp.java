/*
 * Holds app-wide static state: the application context, the list of live screens, draft text and
 * image paths keyed by string, and a per-account set of read-later ids stored through SettingApi.
 * In the main process, onCreate runs preInitUmeng, which reads the channel from manifest
 * meta-data, pre-initialises analytics, then calls initPatch and initServices. Both of those stop
 * early until the privacy notice has been read. Past that check, initServices counts started
 * activities to flag foreground and background, and starts push and analytics when
 * isCurrentProcess passes. Static helpers ask ActivityManager for the process name, the top task
 * and foreground state, and worker threads sync wallpapers and save read-later ids.
 */
package com.belvinia.evnenia.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.multidex.MultiDexApplication;

import patch.PatchManager;

import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.api.WallpaperApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.manager.CacheManager;
import com.belvinia.evnenia.util.manager.CrashHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.tracker.AnalyticsManager;
import app.tracker.TrackerEvent;

import app.chat.db.UserSettings;

import app.analytics.EventLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import video.VideoCache;

/**
 * Application class for the app. The static fields, analytics, push and patch setup are only
 * initialised when onCreate runs in the process named "com.belvinia.evnenia". Other processes of the
 * same app skip all of it.
 */
public class EvneNiaApp extends MultiDexApplication {

    /**
     * Built on first use by getVideoCache and kept on the Application instance.
     */
    private VideoCache videoCache;
    public static Context appContext;
    public static Application application;
    private static String channel;
    /**
     * finishAllActivities finishes each entry and clears the list; isAppRunning only checks
     * whether it is empty.
     */
    public static ArrayList activityStack = new ArrayList();
    public static HashMap cacheMap = new HashMap();

    private static LinkApi linkApi;
    public static PushApi pushApi;
    private Topic currentTopic;
    public static Activity currentActivity;
    public static Link currentLink;
    public static ArrayList cachedList;
    public static ArrayList pendingTopics = new ArrayList();
    public static ArrayList pendingItems = new ArrayList();
    public static ArrayList pendingUsers = new ArrayList();
    public static ArrayList pendingLinks = new ArrayList();
    /** Notifications read outside the notification screen; that screen moves them to its read list. */
    public static ArrayList notificationList = new ArrayList();
    
    public static SparseArray<Subject> sparseCache = new SparseArray<>(5);
    public static SparseArray sparseStack = new SparseArray(5);
    public static HashMap tagMap = new HashMap();
    /**
     * Draft stores keyed by caller-chosen strings: replyDrafts and linkCommentDrafts hold text,
     * and draftImagePaths holds one image path per key, shared by both kinds.
     */
    public static HashMap linkCommentDrafts = new HashMap();
    public static HashMap replyDrafts = new HashMap();
    public static HashMap draftImagePaths = new HashMap();
    /**
     * Each key maps to itself, so the map acts as a set of link ids; it mirrors a comma-joined
     * string saved in SettingApi for the account in readLaterUser.
     */
    public static HashMap readLaterIds = new HashMap();
    private static String readLaterUser;
    /**
     * Set by the lifecycle callbacks registered in initServices when the started-activity count
     * reaches 0 or 1.
     */
    private boolean inBackground = false;
    public static boolean initialized = false;
    // Set by SlideListView when a touch closes an open row instead of clicking.
    public static boolean slideCancelled;

    private AnalyticsManager analyticsManager;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; it stays 0 when initServices
     * returned early, because the callbacks are then never registered.
     */
    public static int startedActivityCount = 0;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void setCachedList(ArrayList arrayList) {
        cachedList = arrayList;
    }

    /**
     * True only when a running process has this pid and its name equals the package name, so a
     * process whose name differs from the package name gets false.
     */
    private boolean isCurrentProcess() {
        for (RunningAppProcessInfo next : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (next.pid == Process.myPid() && getPackageName().equals(next.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a new thread, and the lock on readLaterIds keeps concurrent adds in order. The
     * access token serves as the account key: when it differs from the last one seen, the
     * in-memory set is dropped so another account's ids are not mixed in.
     */
    public static void addReadLaterId(String linkId) {
        new Thread(() -> {
            synchronized (readLaterIds) {
                String userId = UserSettings.Companion.getInstance().getAccessToken();
                if (!TextUtils.equals(userId, readLaterUser)) {
                    readLaterIds.clear();
                    readLaterUser = userId;
                }
                // An empty set is first reloaded from the saved string, so the new id is merged
                // with what is stored; the duplicate check runs only when the set was already
                // loaded.
                if (readLaterIds.isEmpty()) {
                    String stringValue = SettingApi.getStringValue(appContext, SettingApi.readLaterList + userId);
                    if (!TextUtils.isEmpty(stringValue)) {
                        // Empty pieces, such as the one after the trailing comma, are skipped.
                        for (String key : stringValue.split(",")) {
                            if (!TextUtils.isEmpty(key)) {
                                readLaterIds.put(key, key);
                            }
                        }
                    }
                } else if (readLaterIds.containsKey(linkId)) {
                    return;
                }
                readLaterIds.put(linkId, linkId);
                // Every id is followed by a comma, in the map's iteration order: for example, the
                // set {a, b} is saved as "a,b,".
                String joined = "";
                Iterator it = readLaterIds.keySet().iterator();
                while (it.hasNext()) {
                    joined = joined + ((String) it.next()) + ",";
                }
                SettingApi.setStringValue(appContext, SettingApi.readLaterList + userId, joined);
            }
        }).start();
    }

    /**
     * On a worker thread, loads the stored wallpapers and sorts them by start time, then fetches
     * from the server; WallpaperSyncCallback handles the reply against that same list.
     */
    public static void syncWallpapers() {
        new Thread(() -> {
            WallpaperApi wallpaperApi = new WallpaperApi(appContext);
            ArrayList loadWallpapers = new ArrayList();
            wallpaperApi.loadWallpapers(loadWallpapers);
            WallpaperApi.sortByStartTime(loadWallpapers);
            wallpaperApi.setListener(new WallpaperSyncCallback(loadWallpapers, wallpaperApi));
            wallpaperApi.fetchWallpapers(0);
        }).start();
    }

    /**
     * An empty imagePath drops the draftImagePaths entry for key. Modes 1 and 3 write the draft to
     * replyDrafts, and every other mode writes to linkCommentDrafts. An empty draft removes the
     * entry instead of storing it.
     */
    public static void putCacheValue(int type, String key, String draft, String imagePath) {
        // The image path is saved or cleared first, before the early return for an empty reply
        // draft, so it is updated in every mode.
        if (TextUtils.isEmpty(imagePath)) {
            draftImagePaths.remove(key);
        } else {
            draftImagePaths.put(key, imagePath);
        }
        if (type == 1 || type == 3) {
            if (TextUtils.isEmpty(draft)) {
                replyDrafts.remove(key);
                return;
            }
            replyDrafts.put(key, draft);
            if (replyDrafts.size() > 10) {
                replyDrafts.remove(0);
            }
        } else if (TextUtils.isEmpty(draft)) {
            linkCommentDrafts.remove(key);
        } else {
            linkCommentDrafts.put(key, draft);
            if (linkCommentDrafts.size() > 10) {
                linkCommentDrafts.remove(0);
            }
        }
    }

    /**
     * On Android 9 and later, reflection sets mHiddenApiWarningShown on the current
     * ActivityThread. Each block catches its own exception, so a class or field missing on a given
     * build only prints a stack trace.
     */
    public static void disableHiddenApiWarning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
                Constructor<?> declaredConstructor = cls.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method declaredMethod = activityThreadClass.getDeclaredMethod("currentActivityThread", new Class[0]);
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null, new Object[0]);
                Field declaredField = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
                declaredField.setAccessible(true);
                declaredField.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list is cleared after each entry has been asked to finish, so isAppRunning reports false
     * at once.
     */
    public static void finishAllActivities() {
        sparseStack.size();
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            ((Activity) activityStack.get(i)).finish();
        }
        activityStack.clear();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Modes 1 and 3 read replyDrafts, and mode 2 reads linkCommentDrafts. A missing key or any
     * other mode returns "" rather than null.
     */
    public static String getCacheValue(int type, String key) {
        return type == 1 || type == 3 ? replyDrafts.containsKey(key) ? (String) replyDrafts.get(key) : "" : type == 2 ? linkCommentDrafts.containsKey(key) ? (String) linkCommentDrafts.get(key) : "" : "";
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns null when this pid is not in the running list; isMainProcess then compares false and
     * onCreate skips setup.
     */
    public static String getProcessName(Context context) {
        int myPid = Process.myPid();
        for (RunningAppProcessInfo next : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (next.pid == myPid) {
                return next.processName;
            }
        }
        return null;
    }

    /**
     * Returns the image path saved by putCacheValue for this key, or "" when there is none.
     */
    public static String getStringCache(String key) {
        return draftImagePaths.containsKey(key) ? (String) draftImagePaths.get(key) : "";
    }

    /**
     * PackageManager.GET_META_DATA is needed for metaData to be filled in. "" is returned only
     * when the package lookup throws.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the VideoCache lazily on the Application reached through appContext; appContext is
     * set only in the main process's onCreate, so an earlier call throws NullPointerException.
     */
    public static VideoCache getVideoCache() {
        EvneNiaApp app = (EvneNiaApp) appContext.getApplicationContext();
        VideoCache videoCache = app.videoCache;
        if (videoCache != null) {
            return videoCache;
        }
        app.videoCache = app.createVideoCache();
        return app.videoCache;
    }

    /**
     * A version update resets the help state. The channel from CHANNEL_VALUE meta-data is kept in
     * the static field, because initServices passes it to UMConfigure.init later.
     */
    private void preInitUmeng() {
        if (SettingApi.checkVersionUpdated(appContext)) {
            SettingApi.resetHelp(appContext);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The policy is applied before any detection is added, so file URIs are not reported
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        channel = "";
        // channel was just set to "", so this branch always reads the meta-data.
        if (channel.isEmpty()) {
            channel = getMetaDataString(this, "CHANNEL_VALUE");
        }
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", channel);
        initPatch();
        initServices();
    }

    /**
     * Debug mode follows the first_start setting, and a null channel from DeviceInfo is reported
     * as "".
     */
    private void reportFirstStart() {
        DeviceInfo deviceInfo = DeviceInfo.Instance;
        String reportedChannel = "";
        String channel = deviceInfo.getChannel();
        AnalyticsUtils analyticsUtils = AnalyticsUtils.Instance;
        analyticsUtils.setDebugMode(this, UserSettings.Companion.getInstance().getSettingBoolean("first_start"));
        if (channel != null) {
            reportedChannel = channel;
        }
        analyticsUtils.initChannel(this, reportedChannel, true);
        analyticsUtils.preInit(this);
    }

    /**
     * Compares the class name of the given activity with the top activity of the most recent task;
     * getRunningTasks(1) returns at most one task.
     */
    public static boolean isTopActivity(Activity activity) {
        List runningTasks = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return runningTasks.size() > 0 && activity.getClass().getName().equals(((RunningTaskInfo) runningTasks.get(0)).topActivity.getClassName());
    }

    /**
     * Returns true if any foreground-importance process lists this package. A foreground process
     * with an empty package list stops the whole scan, and the result found so far is returned.
     */
    public static boolean isAppInForeground() {
        boolean matches;
        List<RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        boolean inForeground = false;
        if (runningAppProcesses == null) {
            return false;
        }
        for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] pkgList = runningAppProcessInfo.pkgList;
                if (pkgList != null && pkgList.length == 0) {
                    break;
                }
                for (String pkg : pkgList) {
                    matches = pkg.equals(appContext.getPackageName());
                    if (matches) {
                        inForeground = matches;
                    }
                }
            }
        }
        return inForeground;
    }

    /** True while any of the app's screens is alive: they stand in activityStack from onCreate to onDestroy. */
    public static boolean isAppRunning(Context context) {
        return !activityStack.isEmpty();
    }

    private boolean isMainProcess() {
        return "com.belvinia.evnenia".equals(getProcessName(this));
    }

    private VideoCache createVideoCache() {
        // Passes 20 to maxCacheCount and uses the static application as the builder's context.
        return new VideoCache.Builder(application).maxCacheCount(20).build();
    }

    /**
     * pushApi is only assigned in initServices, after the privacy check and inside the
     * isCurrentProcess branch.
     */
    public static void startStatistics() {
        pushApi.startPush();
    }

    /**
     * Mode 1 clears replyDrafts and mode 2 clears linkCommentDrafts. The draftImagePaths entry is
     * removed for any mode.
     */
    public static void removeCacheValue(int type, String key) {
        if (type == 1 && replyDrafts.containsKey(key)) {
            replyDrafts.remove(key);
        } else if (type == 2 && linkCommentDrafts.containsKey(key)) {
            linkCommentDrafts.remove(key);
        }
        if (draftImagePaths.containsKey(key)) {
            draftImagePaths.remove(key);
        }
    }

    public void setCurrentTopic(Topic topic) {
        currentTopic = topic;
    }

    public Topic getCurrentTopic() {
        return currentTopic;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            appContext = getApplicationContext();
            application = this;
            preInitUmeng();
            // firstReadMore is reset to 0 on every main-process start.
            SettingApi.setIntValue(appContext, SettingApi.firstReadMore, 0);
            disableHiddenApiWarning();
        }
    }

    @Override
    public void onTerminate() {
        // Push is registered only once the privacy notice is read (initServices).
        if (pushApi != null) {
            pushApi.unregisterPush();
        }
        super.onTerminate();
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Before the privacy notice is read, this only turns analytics debug mode off and returns;
     * nothing below runs.
     */
    public void initServices() {
        UserSettings.Companion companion = UserSettings.Companion;
        if (!companion.getInstance().isPrivacyReaded()) {
            AnalyticsUtils.Instance.setDebugMode(this, false);
            return;
        }
        new UserApi(appContext).saveLauncherIcon();
        linkApi = new LinkApi(appContext);
        linkApi.loadWhiteAppConfig();
        if (SettingApi.getAutomaticClearCache(this)) {
            CacheManager.clearOldCache();
        }
        // The heartbeat event is tracked only when consumeFirstStart returns true.
        if (companion.getInstance().consumeFirstStart()) {
            EventLogger.track(new TrackerEvent().trackHeartbeat());
            Bundle bundle = new Bundle();
            bundle.putString("from_channel", DeviceInfo.Instance.getChannel());
        }
        CrashHandler.getInstance().install();
        analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.init(appContext);
        // Counting started screens rather than resumed ones keeps the count above 0 while moving
        // between two screens, because the next screen's onStart runs before the previous one's
        // onStop; background is flagged only when no screen is visible.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
                EvneNiaApp.startedActivityCount = EvneNiaApp.startedActivityCount+1;
                if (EvneNiaApp.startedActivityCount == 1) {
                    inBackground = false;
                    analyticsManager.onForeground();
                }
            }

            public void onActivityStopped(Activity activity) {
                EvneNiaApp.startedActivityCount = EvneNiaApp.startedActivityCount-1;
                if (EvneNiaApp.startedActivityCount == 0) {
                    inBackground = true;
                    analyticsManager.onBackground();
                }
            }
        });
        // Analytics init with the channel read in preInitUmeng, then push, then first-start
        // reporting, all only in the process that passes isCurrentProcess.
        if (isCurrentProcess()) {
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, 1, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
            UMConfigure.setProcessEvent(true);
            pushApi = new PushApi(appContext);
            pushApi.startPush();
            reportFirstStart();
        }
    }

    public void initPatch() {
        if (!UserSettings.Companion.getInstance().isPrivacyReaded()) {
            return;
        }
        // Reached only once the privacy notice is read.
        PatchManager.init(this);
    }
}
