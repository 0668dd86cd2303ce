package com.belvinia.evnenia.mvp.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SubjectApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.api.WallpaperApi;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.Wallpaper;

import java.util.ArrayList;

import app.analytics.EventLogger;
import splash.SplashView;

/**
 * Presenter for splash and first launch screen.
 * Loads subjects, operation lists and the splash wallpaper.
 */
public class SplashPresenter extends AccountPresenter {

    /** Type new request */
    private final int refreshTypeNew = 1;

    /** Type old request */
    private final int refreshTypeOld = 2;

    /** Image cache path */
    private String imageCachePath;

    /** Wallpaper API instance */
    private WallpaperApi wallpaperApi;

    /** Wallpaper instance */
    private Wallpaper wallpaper;

    /** Wallpaper URL */
    private String wallpaperUrl;

    /** Subject API instance */
    private SubjectApi subjectApi;

    /** Video cache path */
    private String videoCachePath;

    /** Splash view reference */
    private SplashView view;

    /** User operation API */
    private UserApi operationApi;

    /** List of subjects */
    private ArrayList<Subject> subjects = new ArrayList();

    /** API callback for handling network responses */
    private ResultCallback apiCallback = new ResultCallback() {
        /**
         * Handles failed API responses.
         *
         * @param requestType the request type
         * @param result the failure result
         */
        @Override
        public void onReturnFailResult(int requestType, ApiResponse result) {
            // Only a failed subject-list load matters. It falls back to saved or default subjects
            // so the splash can still finish.
            if (requestType != refreshTypeNew) {
                return;
            }
            cacheSubjects();
            view.onSubjectsLoaded();
        }

        /**
         * Handles successful API responses.
         *
         * @param requestType the request type
         * @param result the success result
         */
        @Override
        public void onReturnSucceedResult(int requestType, ApiResponse result) {
            ArrayList<OperationInfo> operations;
            ArrayList<Subject> loadedSubjects;
            ArrayList<OperationInfo> activeOperations;

            if (requestType == refreshTypeNew) {
                loadedSubjects = (ArrayList<Subject>) result.getList();
                // A null or empty result keeps the current subjects, and cacheSubjects then falls
                // back to saved ones.
                if (loadedSubjects != null && loadedSubjects.size() > 0) {
                    subjects.clear();
                    subjects.addAll(loadedSubjects);
                }
                cacheSubjects();
                view.onSubjectsLoaded();
                return;
            }

            // Handle operation lists
            if (requestType != 15
                && requestType != 16) {
                return;
            }

            // Assumes a non-null list for these request types.
            operations = (ArrayList<OperationInfo>) result.getList();
            activeOperations = new ArrayList();

            // Only entries whose status is set are kept.
            for (int i = 0; i < operations.size(); i++) {
                if (operations.get(i).isStatus()) {
                    activeOperations.add(operations.get(i));
                }
            }

            if (requestType == 15) {
                EvneNiaApp.pendingItems.clear();
                EvneNiaApp.pendingItems.addAll(activeOperations);
            } else {
                EvneNiaApp.pendingUsers.clear();
                EvneNiaApp.pendingUsers.addAll(activeOperations);
            }
        }
    };

    /**
     * Initializes the SplashPresenter with context and view.
     *
     * @param context Context
     * @param view SplashView
     */
    public SplashPresenter(Context context, SplashView view) {
        super(context);
        this.view = view;
        subjectApi = new SubjectApi(context);
        operationApi = new UserApi(context);
        // The listener must be set before the two loads below so their responses reach
        // apiCallback.
        subjectApi.setListener(apiCallback);
        subjectApi.loadAdOperations(15, "");
        subjectApi.loadAdOperations(16, "TOPIC");
        wallpaperApi = new WallpaperApi(context);
        wallpaperApi.setListener(apiCallback);
        wallpaper = wallpaperApi.pickWallpaper();
        wallpaperUrl = wallpaperApi.getImageUrl(wallpaper);
        EvneNiaApp.syncWallpapers();
        EventLogger.logEvent("启动页");
    }

    /**
     * Loads saved or default subjects when none were fetched, otherwise saves them,
     * then fills the app's subject caches.
     */
    public void cacheSubjects() {
        // Fetched subjects are saved. With none, saved subjects are loaded, and defaults are used
        // only if that also yields none.
        if (subjects.size() <= 0) {
            subjectApi.loadSavedSubjects(subjects);
            if (subjects.size() == 0) {
                subjectApi.fillDefaultSubjects(subjects);
            }
        } else {
            subjectApi.saveSubjects(subjects);
        }

        for (Subject subject : subjects) {
            EvneNiaApp.sparseCache.append(subject.getId(), subject);
            EvneNiaApp.pendingLinks.add(Integer.valueOf(subject.getId()));
            // Ids 0 and 177 are left out of cacheMap only. They still go into sparseCache and
            // pendingLinks.
            if (subject.getId() != 0 && subject.getId() != 177) {
                EvneNiaApp.cacheMap.put("" + subject.getId(), subject);
            }
        }
    }

    /** Loads the refresh hints. */
    public void refreshSubjects() {
        subjectApi.loadRefreshHints(refreshTypeOld);
    }

    /** Loads the subject list. */
    public void loadMoreSubjects() {
        subjectApi.loadSubjects(refreshTypeNew);
    }

    /**
     * Gets the cached image path for wallpaper.
     *
     * @return String
     */
    public String getImageCachePath() {
        if (!TextUtils.isEmpty(wallpaperUrl)) {
            imageCachePath = WallpaperApi.localFilePath(wallpaperUrl);
        }
        return imageCachePath;
    }

    /**
     * Gets the wallpaper object.
     *
     * @return Wallpaper or null
     */
    public Wallpaper getWallpaper() {
        if (wallpaper != null && !TextUtils.isEmpty(wallpaper.getJump_url())) {
            return wallpaper;
        }
        return null;
    }

    /**
     * Gets the cached video path for wallpaper.
     *
     * @return String
     */
    public String getVideoCachePath() {
        return videoCachePath;
    }

    /**
     * Gets the wallpaper type.
     *
     * @return int type
     */
    public int getWallpaperType() {
        // Returns 0 for an ".mp4" URL, 1 for any other non-empty URL and 2 when there is no URL.
        // videoCachePath is filled on the type-0 and type-1 paths.
        if (!TextUtils.isEmpty(wallpaperUrl) && wallpaperUrl.endsWith(".mp4")) {
            videoCachePath = WallpaperApi.localFilePath(wallpaperUrl);
            return 0;
        }
        if (!TextUtils.isEmpty(wallpaperUrl)) {
            videoCachePath = WallpaperApi.localFilePath(wallpaperUrl);
            return 1;
        }
        return 2;
    }

    /**
     * Applies the night mode based on user settings.
     */
    public void applyNightMode() {
        // A stored mode wins. Otherwise the system night flag is stored, and an undefined flag
        // stores nothing. On this path setDefaultNightMode is not called during this launch.
        if (preferences.hasAppMode()) {
            AppCompatDelegate.setDefaultNightMode(preferences.getAppMode());
        } else {
            int mode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
            if (mode == Configuration.UI_MODE_NIGHT_NO) {
                preferences.setAppMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (mode == Configuration.UI_MODE_NIGHT_YES) {
                preferences.setAppMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
    }
}
