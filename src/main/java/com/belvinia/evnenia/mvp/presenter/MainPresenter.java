package com.belvinia.evnenia.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.ApplyNoticeActivity;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ChatApi;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.api.SubjectApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.api.VersionApi;
import com.belvinia.evnenia.entity.AreaInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.VersionInfo;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.BrowseSettings;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.manager.UpdateManager;
import com.belvinia.evnenia.view.ShareScreenDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.tracker.TrackerReporter;

import app.chat.db.MessageDb;

import ui.MainView;
import app.share.ShareCallback;

import app.network.CompatAsyncTask;

import s0.PermissionHelper;

import pub.devrel.easypermissions.EasyPermissions;

import app.popup.OptionPopupWindow;
import app.popup.SharePopupWindow;

/**
 * Main screen presenter. Handles message counts, version check, comments,
 * link details and the storage permission.
 */
public class MainPresenter extends AccountPresenter {

    /* Request types passed to the APIs and matched in the callback */
    public final int requestTypeFeed = 7;

    public final int requestTypeSetting = 4;

    /**
     * All APIs share apiCallback, which dispatches on these values. They must stay distinct from
     * each other and from the literal 300 used for link detail, or a response lands in the wrong
     * branch.
     */
    public final int requestTypeAll = 0;

    public final int requestTypeOne = 1;

    public final int requestTypeFive = 5;

    public final int requestTypeTwo = 2;

    public final int requestTypeTen = 10;

    public final int requestTypeEleven = 11;

    public final int requestTypeTwelve = 12;

    /** Chat API, for the unread chat messages */
    private ChatApi chatApi;

    /** Version check API */
    private VersionApi versionApi;

    /** Message count display */
    private int messageCount;

    /** Reply count display */
    private int replyCount;

    /** @mention count display */
    private int atCount;

    /** Subject API, for the category menu and the subjects */
    private SubjectApi subjectApi;

    /** Browse settings, whose link count hasDownloadTasks reads */
    private BrowseSettings browseSettings;

    /** User API instance */
    private UserApi userApi;

    /** Notify API, for the unread counts */
    private NotifyApi notifyApi;

    /** Comment API instance */
    private CommentApi commentApi;

    /** Link API instance */
    private LinkApi linkApi;

    /** Share popup window instance */
    private SharePopupWindow sharePopup;

    /** Presenter for sharing functionality */
    private SharePresenter shareHelper;

    /** Permission helper for storage access */
    private PermissionHelper permissionHelper;

    /** Permission request code */
    final int permissionRequestCode = 10000;

    /** Error option popup window */
    private OptionPopupWindow errorPopup;

    /** Share screen dialog instance */
    private ShareScreenDialog shareScreenDialog;

    /** Version information for updates */
    private VersionInfo versionInfo = null;

    /** Main view reference */
    private MainView view;

    /** Message count listener reference */
    NotifyApi.OnCountChangedListener messageCountListener = (older, newCount) -> refreshMessageCount();

    /** Message change listener for database updates */
    MessageDb.MessageChangeListener messageChangeListener = () -> {
        // Called when the message database changes. The recount runs off the main thread.
        MessageDb.logTrace("mainPresenter onMessageChange");
        refreshMessageCount();
    };

    /** API callback for handling network responses */
    ResultCallback apiCallback = new ResultCallback() {
        /**
         * Handles failed API responses.
         *
         * @param requestType the request type
         * @param result the failure result
         */
        @Override
        public void onReturnFailResult(int requestType, ApiResponse result) {
            // For comment posting, these two codes open the option popup instead of the generic
            // error. Nothing is shown if the popup is not yet created, and the cast requires an
            // Activity context.
            if (requestType == requestTypeOne
                && (result.getTotal() == 30002 || result.getTotal() == 30003)) {
                if (errorPopup == null) {
                    return;
                }
                errorPopup.setOption(result.getTotal(), result.getMessage());
                errorPopup.showAtLocation(((Activity) context).getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
                return;
            }
            // Only these request types report failures to the view. Failures of the version check,
            // counts, marking unread and the OAID report stay silent.
            if (requestType == requestTypeOne
                || requestType == 300
                || requestType == requestTypeTen
                || requestType == requestTypeSetting) {
                view.onRequestError(result.getCode(), result.getMessage());
            }
        }

        /**
         * Handles successful API responses.
         *
         * @param requestType the request type
         * @param result the success result
         */
        @Override
        public void onReturnSucceedResult(int requestType, ApiResponse result) {
            if (requestType == requestTypeAll) {
                ArrayList<VersionInfo> infos = (ArrayList<VersionInfo>) result.getList();
                if (infos != null && infos.size() > 0) {
                    versionInfo = infos.get(0);
                    // This is the parsed version in Arrays.toString form, e.g. an array {1, 2, 3}
                    // gives "[1, 2, 3]". handleUpdateAction option 3 stores the ignored version in
                    // the same form, so the comparison below can match.
                    String tempVersion = Arrays.toString(DeviceInfo.Instance.parseVersion(versionInfo.getVersion()));
                    if (!StringUtils.isBlank(tempVersion)) {
                        // A mandatory update is prompted regardless of the top activity or any
                        // ignore state.
                        if (versionInfo.getUpdateType() == VersionInfo.UpdateType.UPDATE_MUST) {
                            view.showUpgradeDialog(versionInfo);
                        } else if (versionInfo.getUpdateType() == VersionInfo.UpdateType.UPDATE_AND_PROMPT) {
                            // Without a minimum version the prompt is always shown and the ignore
                            // counters are left alone.
                            if (TextUtils.isEmpty(versionInfo.getMinVersion())) {
                                view.showUpgradeDialog(versionInfo);
                                return;
                            }
                            String previousIgnoreAppVersion = SettingApi.getPreIgnoreAppUpdateVersion(context);
                            int ignoreTimes = SettingApi.getPreIgnoreAppUpdateVersionTimes(context);
                            // Nothing ignored yet: prompt only while the current activity is on
                            // top.
                            if (TextUtils.isEmpty(previousIgnoreAppVersion)) {
                                if (EvneNiaApp.isTopActivity(EvneNiaApp.getCurrentActivity())) {
                                    view.showUpgradeDialog(versionInfo);
                                }
                            } else if (tempVersion.equalsIgnoreCase(previousIgnoreAppVersion)) {
                                // Same version already ignored. A count of 1 to 3 is raised by one
                                // per check without prompting, and above 3 the prompt shows on
                                // every check. Example: after ignoring (count 1), checks set 2, 3,
                                // 4, and the fourth check prompts. A count of 0 or -1 neither
                                // prompts nor changes.
                                if (ignoreTimes > 3) {
                                    if (EvneNiaApp.isTopActivity(EvneNiaApp.getCurrentActivity())) {
                                        view.showUpgradeDialog(versionInfo);
                                    }
                                } else if (ignoreTimes > 0 && ignoreTimes < 4) {
                                    SettingApi.setPreIgnoreAppUpdateVersionTimes(EvneNiaApp.getCurrentActivity(), ignoreTimes + 1);
                                }
                            } else {
                                // A different version was ignored before: reset the ignore state
                                // and the count to 0, then prompt as for a first offer.
                                SettingApi.clearIgnoreAppUpdate(EvneNiaApp.getCurrentActivity());
                                SettingApi.clearIgnoreAppUpdate(EvneNiaApp.getCurrentActivity());
                                SettingApi.setPreIgnoreAppUpdateVersionTimes(EvneNiaApp.getCurrentActivity(), 0);
                                if (EvneNiaApp.isTopActivity(EvneNiaApp.getCurrentActivity())) {
                                    view.showUpgradeDialog(versionInfo);
                                }
                            }
                        }
                    }
                }
                // Version responses stop here so they never reach the branches below.
                return;
            }

            if (requestType == requestTypeOne) {
                ToastUtils.showCachedToast(context, R.string.reply_send_success);
                return;
            }

            // Both request types recompute the same three counts. Only the last flag passed to the
            // view differs: true after marking unread, false after fetching the count.
            if (requestType == requestTypeTwo) {
                replyCount = NotifyApi.getAdviceCount(context);
                messageCount = MessageDb.getUnreadCount(context);
                atCount = NotifyApi.getCommentsCount(context);
                view.onMessageCountChanged(replyCount, atCount, messageCount, true);
            } else if (requestType == requestTypeFive) {
                replyCount = NotifyApi.getAdviceCount(context);
                messageCount = MessageDb.getUnreadCount(context);
                atCount = NotifyApi.getCommentsCount(context);
                view.onMessageCountChanged(replyCount, atCount, messageCount, false);
            } else if (requestType == requestTypeTen) {
                // Rebuilds the topic list with the two fixed entries "hot" and "new" first, then
                // the server areas. A null list leaves the previous topics untouched.
                if (result.getList() != null) {
                    ArrayList areaInfos = (ArrayList) result.getList();
                    EvneNiaApp.pendingTopics.clear();
                    EvneNiaApp.pendingTopics.add(new AreaInfo("hot", "最热"));
                    EvneNiaApp.pendingTopics.add(new AreaInfo("new", "最新"));
                    EvneNiaApp.pendingTopics.addAll(areaInfos);
                }
            } else if (requestType == requestTypeEleven) {
                ToastUtils.showToast(context, R.string.report_user_success);
            } else if (requestType == 300) {
                Link link = (Link) result.getSerializable("link");
                if (link != null) {
                    view.onLinkClick(link);
                }
            } else if (requestType == requestTypeTwelve) {
                // Recording the time here, on success only, means a failed report is retried when
                // isOaidExpired is next checked.
                preferences.recordOaidTime();
            }
        }
    };

    /**
     * Initializes the MainPresenter with the provided context and view.
     *
     * @param context the activity context
     * @param view the view implementation
     */
    public MainPresenter(Context context, final MainView view) {
        super(context);
        this.view = view;
        browseSettings = BrowseSettings.getInstance();
        this.userApi = new UserApi(context);
        this.userApi.setListener(apiCallback);
        this.chatApi = new ChatApi(context);
        this.notifyApi = new NotifyApi(context);
        this.notifyApi.setListener(apiCallback);
        this.versionApi = new VersionApi(context);
        this.versionApi.setListener(apiCallback);
        this.subjectApi = new SubjectApi(context);
        this.subjectApi.setListener(apiCallback);
        this.commentApi = new CommentApi(context);
        this.commentApi.setListener(apiCallback);
        this.linkApi = new LinkApi(context);
        this.linkApi.setListener(apiCallback);
        shareHelper = new SharePresenter(context, new ShareCallback() {
        });
        // These registrations are made on the classes, not on this instance, so onDestroy must
        // remove them through unregisterListeners.
        NotifyApi.addListener(messageCountListener);
        MessageDb.addChangeListener(messageChangeListener);

        TrackerReporter.reportDeviceId();

        // Initialize error popup for login expiration alerts
        errorPopup = new OptionPopupWindow(context, (option) -> {
            ApplyNoticeActivity.Companion.start((Activity) context);
        });

        sharePopup = new SharePopupWindow(context);
        // The helper is given the application context. Its callback looks up the current activity
        // when it fires and shows the share dialog only in the foreground and only for a
        // BaseActivity, whose fragment manager the dialog needs.
        permissionHelper = PermissionHelper.create(EvneNiaApp.appContext);
        permissionHelper.setCallback((imagePath) -> {
            if (!((EvneNiaApp) EvneNiaApp.getAppContext()).isInBackground()
                && EvneNiaApp.getCurrentActivity() instanceof BaseActivity) {
                showShareDialog((BaseActivity) EvneNiaApp.getCurrentActivity(), imagePath);
            }
        });
        // Construction ends with a permission check. It does nothing until the privacy flag is set
        // and may prompt right away.
        requestStoragePermission(false);
    }

    /**
     * Called when the presenter is destroyed.
     * Releases permission helper and unregisters listeners.
     */
    public void onDestroy() {
        if (permissionHelper != null) {
            permissionHelper.release();
        }
        unregisterListeners();
    }

    /**
     * Loads the category menu areas.
     */
    public void loadCategoryMenu() {
        subjectApi.loadCategoryMenu(requestTypeTen);
    }

    /**
     * Returns the current version information.
     *
     * @return VersionInfo or null if not available
     */
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Requests detail of a link by its ID.
     *
     * @param linkId ID of the link
     */
    public void requestLinkDetail(String linkId) {
        Link link = new Link();
        // Integer.valueOf throws NumberFormatException if linkId is null or not numeric.
        link.setId(Integer.valueOf(linkId));
        // The literal 300 is matched in both callback methods to route the link detail response.
        linkApi.loadLinkDetail(300, link);
    }

    /**
     * Reports OAID to backend if expired.
     *
     * @param initServices whether to initialize the app services after reporting
     */
    public void reportOaid(Boolean initServices) {
        // A report is made only after the privacy policy was read and the stored report time has
        // expired.
        if (checkLoginState() && preferences.isOaidExpired()) {
            String oaidJson = DeviceInfo.Instance.getOaid();
            // The OAID is saved before sending, so it is kept even if the request fails.
            preferences.saveSettingString("oaid_data", oaidJson);
            userApi.sendClientOpenStat(requestTypeTwelve, oaidJson);

            // initServices runs whenever the gate above passes, whatever the report's outcome.
            if (initServices) {
                ((EvneNiaApp) EvneNiaApp.application).initServices();
            }
        }
    }

    /**
     * Loads unread feed messages for the current user.
     */
    public void loadUnreadMessages() {
        chatApi.loadUnreadMessages(requestTypeFeed);
    }

    /**
     * Fetches unread message count.
     */
    public void loadMessages() {
        notifyApi.fetchUnreadCount(requestTypeFive);
    }

    /**
     * Returns the action to take when clicking on an update.
     *
     * @return 0 if update is required, 1 otherwise
     */
    public int getUpdateAction() {
        // Requires a successful version check first. versionInfo stays null until then.
        if (versionInfo.getUpdateType() == VersionInfo.UpdateType.UPDATE_MUST) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Fetches the current user's information.
     */
    public void loadUserInfo() {
        userApi.fetchUserInfo(requestTypeSetting, false);
    }

    /**
     * Re-initializes the subjects.
     */
    public void initSubjects() {
        subjectApi.initSubjects();
    }

    /**
     * Checks whether the privacy policy has been read.
     *
     * @return true if it has been read, false otherwise
     */
    public Boolean checkLoginState() {
        // This returns the privacy-read flag only. The access token is not consulted.
        return preferences.isPrivacyReaded();
    }

    /**
     * Checks if there are any download tasks.
     *
     * @return true if there are downloads, false otherwise
     */
    public boolean hasDownloadTasks() {
        return browseSettings.getCount() > 0;
    }

    /**
     * Recounts unread messages in the background and updates the view.
     */
    synchronized void refreshMessageCount() {
        // The counts are computed on the background thread and written to the fields on the UI
        // thread in onPostExecute. synchronized only guards starting the task.
        new CompatAsyncTask() {
            private int newReplyCount;

            private int newAtCount;

            protected Integer countMessages(Integer... params) {
                newReplyCount = NotifyApi.getAdviceCount(context);
                int unread = MessageDb.getUnreadCount(context);
                newAtCount = NotifyApi.getCommentsCount(context);
                return unread;
            }

            protected void showMessageCount(Integer count) {
                super.onPostExecute(count);
                // Counts of 100 or more are logged as "N+". The view always gets the raw fields.
                if (count > 0) {
                    if (count < 100) {
                        Log.d("MainPresenter", "msg count :" + count);
                    } else {
                        Log.d("MainPresenter", "msg count :N+");
                    }
                }
                replyCount = newReplyCount;
                messageCount = count;
                atCount = newAtCount;
                view.onMessageCountChanged(replyCount, atCount, messageCount, false);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return countMessages((Integer[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showMessageCount((Integer) result);
            }
        }.executeCompat(new Integer[]{0});
    }

    /**
     * Unregisters message listeners.
     */
    public void unregisterListeners() {
        NotifyApi.removeListener(messageCountListener);
        MessageDb.removeListener(messageChangeListener);
    }

    /**
     * Sends a comment. If the comment has a picture and a local file is selected,
     * the image is compressed first before posting.
     *
     * @param comment the comment object
     * @param content the text content of the comment
     * @param imagePath local path of the image
     */
    public void sendComment(PersonComment comment, String content, String imagePath) {
        // With a picture, the comment is posted only after compression yields an existing
        // non-empty file. Otherwise nothing is posted and no callback fires.
        if (comment.isCommentHavePicture() && !TextUtils.isEmpty(imagePath)) {
            ImageUtil.compressImage(context, imagePath, new ImageUtil.CompressCallback() {
                @Override
                public void onCompressed(File file) {
                    if (file != null && file.exists() && file.length() > 0L) {
                        commentApi.postComment(requestTypeOne, comment.getLink_id(),
                            comment.getLink().getRecommendCategory(), content, file.getAbsolutePath(), comment.getId());
                    }
                }
            });
        } else {
            // Without a picture or path, the comment is posted with a null category and an empty
            // image path.
            commentApi.postComment(requestTypeOne, comment.getLink_id(), null, content, "", comment.getId());
        }
    }

    /**
     * Requests storage permission if not granted, handling retry attempts.
     *
     * @param isRequired whether permission is required (currently unused)
     */
    public void requestStoragePermission(Boolean isRequired) {
        if (!checkLoginState()) {
            return;
        }
        String[] permissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        if (EasyPermissions.hasPermissions(context, permissions)) {
            permissionHelper.onGranted();
        } else {
            // Throttles prompts. While the counter is positive, each call lowers it by one and
            // returns. Example: after a prompt saves 10, the next 10 calls skip and the 11th
            // prompts again. With nothing stored, the first call saves 9 (default 10 minus 1).
            if (preferences.getIntFromShare("request_permiss_count", 5, "setting") > 0) {
                preferences.saveInt("request_permiss_count",
                    preferences.getIntFromShare("request_permiss_count", 10, "setting") - 1, "setting");
                return;
            }
            preferences.saveInt("request_permiss_count", 10, "setting");
            // The cast requires an Activity context.
            EasyPermissions.requestPermissions((Activity) context,
                context.getString(R.string.permission_storage_rationale), permissionRequestCode, permissions);
        }
    }

    /**
     * Opens a dialog for screen sharing.
     *
     * @param activity the activity context
     * @param imagePath path of the image to share
     */
    public void showShareDialog(BaseActivity activity, String imagePath) {
        // Each call creates a new dialog. The field keeps only the latest one.
        this.shareScreenDialog = ShareScreenDialog.create(activity, shareHelper);
        shareScreenDialog.shareImage(imagePath);
        shareScreenDialog.show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }

    /**
     * Attempts to initialize storage permissions if already granted.
     */
    public void initStorageIfGranted() {
        String[] permissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        if (EasyPermissions.hasPermissions(context, permissions)) {
            permissionHelper.onGranted();
        }
    }

    /**
     * Schedules the version check after a short delay.
     */
    public void scheduleStartupLoad() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. The version check starts after 1000 ms.
        new Handler().postDelayed(() -> versionApi.checkVersion(requestTypeAll), 1000L);
    }

    /**
     * Marks messages of a specific type as unread.
     *
     * @param type type of messages to mark unread
     */
    public void markUnread(int type) {
        // A successful response recomputes the counts and passes true to the view.
        notifyApi.markUnread(requestTypeTwo, type);
    }

    /**
     * Handles the option chosen for an available update.
     * <ul>
     *     <li>0: open the download URL in a browser</li>
     *     <li>1: download through the update manager</li>
     *     <li>2: set the ignore count to -1</li>
     *     <li>3: ignore this version</li>
     *     <li>4: store the version as ignored</li>
     * </ul>
     *
     * @param action the chosen option
     */
    public void handleUpdateAction(int action) {
        switch (action) {
            case 0:
                // Opening the download page clears the ignore state and sets the ignore count to
                // 2.
                SettingApi.clearIgnoreAppUpdate(context);
                SettingApi.setPreIgnoreAppUpdateVersionTimes(context, 2);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getUrl())) {
                    Uri content_url = Uri.parse(versionInfo.getUrl().trim());
                    intent.setData(content_url);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // If no activity handles the VIEW intent, this retries with the stock
                        // browser component. A second failure is not caught.
                        intent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                        context.startActivity(intent);
                    }
                }
                break;
            case 1:
                UpdateManager.getInstance()
                    .configure(context, versionInfo)
                    .requestDownload();
                break;
            case 2:
                // -1 keeps the count outside 1 to 3, so a matching ignored version is neither
                // counted up nor prompted.
                SettingApi.setPreIgnoreAppUpdateVersionTimes(context, -1);
                break;
            case 3:
                // Stored in the same Arrays.toString form compared in the version check. Count 1
                // starts the countdown to re-prompting.
                SettingApi.setPreIgnoreAppUpdateVersion(context,
                    Arrays.toString(DeviceInfo.Instance.parseVersion(versionInfo.getVersion())));
                SettingApi.setPreIgnoreAppUpdateVersionTimes(context, 1);
                break;
            case 4:
                // This stores the raw version string, not the parsed form.
                SettingApi.setStringValue(context, "ignore_version", versionInfo.getVersion());
                break;
        }
    }
}
