package com.belvinia.evnenia.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvinia.evnenia.activity.DetailActivity;
import com.belvinia.evnenia.activity.EditUserInfoActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.VideoContentActivity;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.InviteResult;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.LoginDialogUtils;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.UserBanDialog;
import com.belvinia.evnenia.view.dialog.BindPhoneDialog;
import com.belvinia.im.IMPush;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.network.DownloadListener;
import app.network.HttpClientProvider;
import app.network.NetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户: login and codes, the profile, follows and the user's lists, reports, and the checks
 * screens make before an action that needs a login. The session itself is kept by UserSettings:
 * a login stores the token and the user there, logout clears them.
 */
public class UserApi extends ApiBase {

    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_TAG_LIST = "tag_list";
    private static final String KEY_WALLPAPER_SHOWN = "wallpaper_shown_id";
    private static final String KEY_FIRST_INSTALL = "first_install";
    private static final float DEFAULT_TEXT_SIZE = 15f;

    public UserApi(Context context) {
        super(context);
    }

    /** A new UserApi: each caller sets its own listener. */
    public static UserApi getInstance(Context context) {
        return new UserApi(context);
    }

    // ---------------------------------------------------------------- session checks

    public static boolean isLoggedIn() {
        return ApiTask.isLoggedIn();
    }

    public static boolean isLoggedIn(Context context) {
        return ApiTask.isLoggedIn();
    }

    public static boolean isLogin() {
        return ApiTask.isLoggedIn();
    }

    /**
     * True when nobody is logged in; the login dialog is then shown. Callers stop on true.
     */
    public static boolean checkLogin(Context context) {
        if (ApiTask.isLoggedIn()) {
            return false;
        }
        if (context instanceof Activity) {
            LoginDialogUtils.showLoginDialog(context);
        }
        return true;
    }

    /** True when someone is logged in; otherwise the login dialog is shown. */
    public static boolean checkLoggedIn(Context context) {
        return !checkLogin(context);
    }

    /**
     * True (and the matching prompt shown) when the action cannot go on: nobody is logged in, the
     * profile is not completed yet, or, with needPhone, no phone is bound.
     */
    public static boolean checkLoginAndProfile(Context context, boolean needPhone) {
        if (checkLogin(context)) {
            return true;
        }
        UserSettings settings = UserSettings.Companion.getInstance();
        settings.getUserOrDefault();
        if (settings.isRegistrationIncomplete()) {
            context.startActivity(new Intent(context, EditUserInfoActivity.class));
            return true;
        }
        if (needPhone && !settings.isBindPhoneBound()) {
            new BindPhoneDialog(context).show();
            return true;
        }
        return false;
    }

    /** True (and the ban shown) when the logged-in user is banned. */
    public static boolean checkBanned(Context context) {
        if (!ApiTask.isLoggedIn()) {
            return false;
        }
        User user = UserSettings.Companion.getInstance().getUserOrDefault();
        if (user.getBanedRemainTime() > 0) {
            new UserBanDialog(context, user).show();
            return true;
        }
        return false;
    }

    /** True when the logged-in user's replies are limited by the server. */
    public static boolean isRestricted(Context context) {
        return ApiTask.isLoggedIn() && UserSettings.Companion.getInstance().getUserOrDefault().getCommentLimit();
    }

    /** True when the logged-in user may reply: not banned and not limited. */
    public static boolean canReply(Context context) {
        return !checkBanned(context) && !isRestricted(context);
    }

    /** Forgets the logged-in user and tells the screens (LOG_OUT). */
    public static void logout(Context context) {
        UserSettings.Companion.getInstance().clearAll();
        EventBus.getDefault().post(new MyEvent(MyEvent.EventType.LOG_OUT));
    }

    /**
     * The screen that opens a link: the video page for a video link, else the web page. Null for a
     * link without URL.
     */
    public static Intent linkIntent(Context context, Link link, String fromPage) {
        return buildLinkIntent(context, link, false, fromPage);
    }

    public static Intent buildLinkIntent(Context context, Link link, boolean showSubject, String fromPage) {
        if (link == null || TextUtils.isEmpty(link.getUrl())) {
            return null;
        }
        EvneNiaApp.currentLink = link;
        Intent intent;
        if (!TextUtils.isEmpty(link.getVideoUrl()) && (link.getShowType() == 4 || link.getShowType() == 5)) {
            intent = new Intent(context, VideoContentActivity.class);
        } else {
            intent = new Intent(context, DetailActivity.class);
            intent.putExtra("url", link.getUrl());
            intent.putExtra("isShowSubject", showSubject);
        }
        intent.putExtra("fromPage", fromPage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // ---------------------------------------------------------------- local settings

    /** True only the first time it is asked after the app is installed. */
    public static boolean isFirstInstall(Context context) {
        SharedPreferences prefs = UserSettings.Companion.getInstance().getPreferences("setting");
        boolean first = prefs.getBoolean(KEY_FIRST_INSTALL, true);
        if (first) {
            prefs.edit().putBoolean(KEY_FIRST_INSTALL, false).commit();
        }
        return first;
    }

    /** The text size (sp) of link titles chosen by the user; 15 by default. */
    public static float getTextSize(Context context) {
        return UserSettings.Companion.getInstance().getPreferences("setting").getFloat(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public static void setTextSize(Context context, float size) {
        UserSettings.Companion.getInstance().getPreferences("setting").edit().putFloat(KEY_TEXT_SIZE, size).commit();
    }

    /** The ids of the wallpapers already shown, comma separated. */
    public static String getWallpaperShownId(Context context) {
        return UserSettings.Companion.getInstance().getPreferences("setting").getString(KEY_WALLPAPER_SHOWN, "");
    }

    /** Keeps the section tag list reply (SectionApi.loadSectionTags). */
    public static void setTagList(Context context, String json) {
        UserSettings.Companion.getInstance().getPreferences("setting").edit().putString(KEY_TAG_LIST, json).commit();
    }

    /** The kept section tag list reply; "" before it is loaded. */
    public static String getSectionTagJson(Context context) {
        return UserSettings.Companion.getInstance().getPreferences("setting").getString(KEY_TAG_LIST, "");
    }

    public static String getSectionIdCache(Context context) {
        return getSectionTagJson(context);
    }

    /**
     * Writes the app's launcher icon to a file under the app's files directory once, for the
     * share screens that need a picture file.
     */
    public void saveLauncherIcon() {
        final File file = new File(context.getFilesDir(), "launcher_icon.png");
        if (file.exists()) {
            return;
        }
        new Thread(() -> {
            try {
                Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
                int width = Math.max(icon.getIntrinsicWidth(), 1);
                int height = Math.max(icon.getIntrinsicHeight(), 1);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, width, height);
                icon.draw(canvas);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
        }).start();
    }

    // ---------------------------------------------------------------- login and codes

    public void login(int requestId, String name, String password, int type) {
        xAuthLogin(requestId, name, password, type);
    }

    /**
     * Logs in with an account (type 1 e-mail or name, 2 phone) and its password. On success the
     * token is stored and "complateReg" tells whether the profile is complete; the user itself is
     * loaded with fetchUserInfo.
     */
    public void xAuthLogin(final int requestId, final String name, final String password, final int type) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("type", String.valueOf(type)));
                return post(context, "users/login.json", params, (json, result) -> {
                    UserSettings.Companion.getInstance().setAccessToken(json.optString("token"));
                    result.putBoolean("complateReg", json.optBoolean("complateReg"));
                });
            }
        }.start();
    }

    /**
     * Logs in with a phone and the code sent to it. On success the user is stored and given as
     * "userInfo".
     */
    public void loginByPhoneCode(final int requestId, final String phone, final String code) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("code", code));
                return post(context, "users/loginByCode.json", params, (json, result) -> {
                    String token = json.optString("token");
                    UserSettings.Companion.getInstance().setAccessToken(token);
                    User user = readUser(json.optJSONObject("user"), token);
                    result.putSerializable("userInfo", user);
                    result.putBoolean("complateReg", user.getComplateReg() != 0);
                });
            }
        }.start();
    }

    public void sendVoiceCode(int requestId, String phone, int codeType, String validate) {
        sendCode(requestId, phone, codeType, "voice", validate, null);
    }

    public void sendVoiceCodeWithCaptcha(int requestId, String phone, int codeType, String validate, String captchaKey) {
        sendCode(requestId, phone, codeType, "voice", validate, captchaKey);
    }

    public void sendMsgCode(int requestId, String phone, int codeType, String validate) {
        sendCode(requestId, phone, codeType, "sms", validate, null);
    }

    public void sendMsgCodeWithCaptcha(int requestId, String phone, int codeType, String validate, String captchaKey) {
        sendCode(requestId, phone, codeType, "sms", validate, captchaKey);
    }

    /**
     * Has a code sent to the phone by SMS or voice, for a purpose (codeType: login, register,
     * reset, bind). The server's text comes back as "info", the way it was sent as "authType".
     */
    private void sendCode(final int requestId, final String phone, final int codeType, final String authType,
                          final String validate, final String captchaKey) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("type", String.valueOf(codeType)));
                params.add(new BasicNameValuePair("authType", authType));
                params.add(new BasicNameValuePair("validate", validate));
                params.add(new BasicNameValuePair("captchaKey", captchaKey));
                return post(context, "users/sendCode.json", params, (json, result) -> {
                    result.putString("info", json.optString("info"));
                    result.putString("authType", authType);
                });
            }
        }.start();
    }

    public void changePassword(final int requestId, final String username, final String oldPassword, final String newPassword) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("oldPassword", oldPassword));
                params.add(new BasicNameValuePair("newPassword", newPassword));
                return post(context, "users/changePassword.json", params, ApiTask::readInfo);
            }
        }.start();
    }

    /** Registers a phone with a password and the code sent to it (type 1); no login needed. */
    public void register(final int requestId, final String phone, final String password, final String code) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("code", code));
                return post(context, "users/register.json", params, ApiTask::readInfo);
            }
        }.start();
    }

    /** Sets a new password with a code sent to the phone; no login needed. */
    public void resetPassword(final int requestId, final String phone, final String code, final String newPassword) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("code", code));
                params.add(new BasicNameValuePair("newPassword", newPassword));
                return post(context, "users/resetPassword.json", params, ApiTask::readInfo);
            }
        }.start();
    }

    /** Binds a phone (or changes the bound one) with the code sent to it. */
    public void changePhone(final int requestId, final String phone, final String code, final boolean bindNew) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("phone", phone));
                params.add(new BasicNameValuePair("code", code));
                params.add(new BasicNameValuePair("bindNew", bindNew ? "1" : "0"));
                ApiResult result = post(context, "users/changePhone.json", params, ApiTask::readInfo);
                if (result.getCode() == 1) {
                    UserSettings settings = UserSettings.Companion.getInstance();
                    User user = settings.getUserOrDefault();
                    user.setPhone(phone);
                    user.setBindPhone("1");
                    settings.saveUser(withToken(user, settings.getAccessToken()));
                }
                return result;
            }
        }.start();
    }

    /** Closes the account; on success the user is logged out here too. */
    public void destroyAccount(final int type, final String reason) {
        new ApiTask(this, type) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("type", String.valueOf(type)));
                params.add(new BasicNameValuePair("reason", reason));
                return post(context, "users/destroy.json", params, ApiTask::readInfo);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (((ApiResult) result).getCode() == 1) {
                    logout(context);
                }
                super.onPostExecute(result);
            }
        }.start();
    }

    // ---------------------------------------------------------------- profile

    /**
     * Loads the logged-in user, stores it and gives it as "userInfo". Right after a login
     * (afterLogin) the push client is started with the new token.
     */
    public void fetchUserInfo(final int requestId, final boolean afterLogin) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                return ApiTask.get(context, "users/info.json", params(), (json, result) -> {
                    UserSettings settings = UserSettings.Companion.getInstance();
                    User user = readUser(json.optJSONObject("user"), settings.getAccessToken());
                    result.putSerializable("userInfo", user);
                    result.putBoolean("complateReg", user.getComplateReg() != 0);
                });
            }

            @Override
            protected void onPostExecute(Object result) {
                if (afterLogin && ((ApiResult) result).getCode() == 1) {
                    IMPush.getInstance(context).setToken(UserSettings.Companion.getInstance().getAccessToken());
                }
                super.onPostExecute(result);
            }
        }.start();
    }

    public void requestUserInfo(int requestId, User user, boolean afterLogin) {
        fetchUserInfo(requestId, afterLogin);
    }

    /** Saves the profile fields of user; the stored user becomes the server's answer. */
    public void updateProfile(final int requestId, final User user) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                if (user != null) {
                    params.add(new BasicNameValuePair("nick", user.getNick()));
                    params.add(new BasicNameValuePair("sign", user.getSign()));
                    params.add(new BasicNameValuePair("proveName", user.getProveName()));
                    params.add(new BasicNameValuePair("cityName", user.getCityName()));
                    params.add(new BasicNameValuePair("sex", user.getSex() ? "1" : "0"));
                }
                return post(context, "users/update.json", params, (json, result) -> {
                    User saved = readUser(json.optJSONObject("user"), UserSettings.Companion.getInstance().getAccessToken());
                    result.putSerializable("userInfo", saved);
                });
            }
        }.start();
    }

    /** Uploads a new avatar; the stored user gets the new picture and is given as "userInfo". */
    public void uploadAvatar(final int requestId, final String path) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                File file = new File(path);
                BasicNameValuePair filePart = file.exists() && file.length() > 0
                        ? new BasicNameValuePair("file", file.getAbsolutePath()) : null;
                return finish(NetService.uploadFile(context, LinkConfig.getApiBaseUrl() + "users/avatar.json", params(),
                        filePart, new DownloadListener() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onComplete() {
                            }
                        }), (json, result) -> {
                    User saved = readUser(json.optJSONObject("user"), UserSettings.Companion.getInstance().getAccessToken());
                    result.putSerializable("userInfo", saved);
                });
            }
        }.start();
    }

    /**
     * Loads another user's profile into user (by jid) and gives it as the result's list.
     */
    public void fetchProfile(final int requestId, final User user) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("jid", user.getJid()));
                return ApiTask.get(context, "users/profile.json", params, (json, result) -> {
                    user.parseJson(json.optJSONObject("user"));
                    ArrayList<User> list = new ArrayList<User>();
                    list.add(user);
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Follows (or stops following) user; on success its follow state is updated. */
    public void setAttention(final int requestId, final User user, final boolean follow) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("jid", user.getJid()));
                params.add(new BasicNameValuePair("follow", follow ? "1" : "0"));
                return post(context, "users/follow.json", params, (json, result) -> {
                    result.putString("info", json.optString("info"));
                    user.setAttentState(json.optInt("attentState", follow ? 1 : 0));
                });
            }
        }.start();
    }

    public void getFollowingList(int requestId, String jid, long startTime, boolean loadMore, int count) {
        loadUsers(requestId, "users/following.json", jid, startTime, loadMore, count);
    }

    public void fetchFollowers(int requestId, String jid, long startTime, boolean loadMore, int count) {
        loadUsers(requestId, "users/following.json", jid, startTime, loadMore, count);
    }

    public void getFansList(int requestId, String jid, long startTime, boolean loadMore, int count) {
        loadUsers(requestId, "users/fans.json", jid, startTime, loadMore, count);
    }

    /**
     * A page of a user's follow list, newest follow first; with loadMore the page after
     * startTime. A count below 1 asks for the whole list.
     */
    private void loadUsers(final int requestId, final String path, final String jid, final long startTime,
                           final boolean loadMore, final int count) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("jid", jid));
                if (loadMore) {
                    params.add(new BasicNameValuePair("startTime", String.valueOf(startTime)));
                }
                if (count > 0) {
                    params.add(new BasicNameValuePair("count", String.valueOf(count)));
                }
                return ApiTask.get(context, path, params, (json, result) -> {
                    ArrayList<User> list = new ArrayList<User>();
                    JSONArray users = json.optJSONArray("users");
                    for (int i = 0; users != null && i < users.length(); i++) {
                        User user = new User();
                        user.parseJson(users.optJSONObject(i));
                        list.add(user);
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    // ---------------------------------------------------------------- reports

    /**
     * Reports a user, or (type 1) puts the user on the logged-in user's black list.
     */
    public void reportUser(final int requestId, final String jid, final int type, final String reason) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("jid", jid));
                params.add(new BasicNameValuePair("type", String.valueOf(type)));
                params.add(new BasicNameValuePair("reason", reason));
                return post(context, "users/report.json", params, (json, result) -> {
                    result.putString("info", json.optString("info"));
                    result.putString("user_nick", json.optString("user_nick"));
                });
            }
        }.start();
    }

    public void reportUserWithUser(int requestId, User user, int type, String reason) {
        reportUser(requestId, user.getJid(), type, reason);
    }

    public void hideUser(int requestId, User user, int type, String reason) {
        reportUser(requestId, user.getJid(), type, reason);
    }

    /** Reports a comment (commentId) or a link (linkId) of a user. */
    public void reportContent(final int requestId, final int commentId, final int linkId, final User user,
                              final int type, final String reason) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("commentId", String.valueOf(commentId)));
                params.add(new BasicNameValuePair("linkId", String.valueOf(linkId)));
                params.add(new BasicNameValuePair("jid", user == null ? null : user.getJid()));
                params.add(new BasicNameValuePair("type", String.valueOf(type)));
                params.add(new BasicNameValuePair("reason", reason));
                return post(context, "report/content.json", params, ApiTask::readInfo);
            }
        }.start();
    }

    /** Reports a link with a description and a mail address to answer to. */
    public void reportUserByEmail(final int requestId, final String linkId, final String reason, final int type, final String email) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("linkId", linkId));
                params.add(new BasicNameValuePair("type", String.valueOf(type)));
                params.add(new BasicNameValuePair("reason", reason));
                params.add(new BasicNameValuePair("email", email));
                return post(context, "report/content.json", params, ApiTask::readInfo);
            }
        }.start();
    }

    // ---------------------------------------------------------------- a user's lists

    public void getSavedLinks(int requestId, long time, String jid) {
        loadLinks(requestId, "users/links/saved.json", time, jid);
    }

    public void getSavedLinksAfter(int requestId, long time, String jid) {
        loadLinks(requestId, "users/links/saved.json", time, jid);
    }

    public void getPublishedLinks(int requestId, long time, String jid) {
        loadLinks(requestId, "users/links/published.json", time, jid);
    }

    public void getPublishedLinksAfter(int requestId, long time, String jid) {
        loadLinks(requestId, "users/links/published.json", time, jid);
    }

    public void getLikedLinks(int requestId, long time, String jid) {
        loadLinks(requestId, "users/links/liked.json", time, jid);
    }

    public void getLikedLinksAfter(int requestId, long time, String jid) {
        loadLinks(requestId, "users/links/liked.json", time, jid);
    }

    public void getComments(int requestId, long time, String jid) {
        loadComments(requestId, "users/comments.json", "after", time, jid);
    }

    public void getCommentsAfter(int requestId, long time, String jid) {
        loadComments(requestId, "users/comments.json", "after", time, jid);
    }

    public void getSelfComments(int requestId, int id, String jid) {
        loadComments(requestId, "users/comments/saved.json", "sinceId", id, jid);
    }

    public void getMoreSelfComments(int requestId, int id, String jid) {
        loadComments(requestId, "users/comments/saved.json", "sinceId", id, jid);
    }

    /**
     * A page of a user's links (jid null: the logged-in user's), newest first; a non-zero time
     * asks for the page after it. The total of the list comes as "total".
     */
    private void loadLinks(final int requestId, final String path, final long time, final String jid) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (jid == null && !isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("jid", jid));
                if (time != 0) {
                    params.add(new BasicNameValuePair("after", String.valueOf(time)));
                }
                return ApiTask.get(context, path, params, (json, result) -> {
                    result.setList(readLinks(json.optJSONArray("links")));
                    result.putInt("total", json.optInt("total"));
                });
            }
        }.start();
    }

    /** Like loadLinks, for a user's comments (PersonComment). */
    private void loadComments(final int requestId, final String path, final String cursorName, final long cursor,
                              final String jid) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (jid == null && !isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("jid", jid));
                if (cursor != 0) {
                    params.add(new BasicNameValuePair(cursorName, String.valueOf(cursor)));
                }
                return ApiTask.get(context, path, params, (json, result) -> {
                    ArrayList<PersonComment> list = new ArrayList<PersonComment>();
                    JSONArray comments = json.optJSONArray("comments");
                    for (int i = 0; comments != null && i < comments.length(); i++) {
                        PersonComment comment = new PersonComment();
                        comment.parseJson(comments.optJSONObject(i));
                        list.add(comment);
                    }
                    result.setList(list);
                    result.putInt("total", json.optInt("total"));
                });
            }
        }.start();
    }

    /**
     * The logged-in user's flow: links and comments of the users it follows, newest first; a
     * non-zero lastId asks for the page after it. Each entry is a Link or a Comment.
     */
    public void fetchFlow(final int requestId, final long lastId, final boolean reload) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                if (lastId != 0) {
                    params.add(new BasicNameValuePair("lastId", String.valueOf(lastId)));
                }
                params.add(new BasicNameValuePair("reload", reload ? "1" : "0"));
                return ApiTask.get(context, "users/flow.json", params, (json, result) -> {
                    ArrayList<Serializable> list = new ArrayList<Serializable>();
                    JSONArray data = json.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        if (item.optJSONObject("link") != null) {
                            Link link = new Link();
                            link.parseJson(item.optJSONObject("link"));
                            list.add(link);
                        } else if (item.optJSONObject("comment") != null) {
                            Comment comment = new Comment();
                            comment.parseJson(item.optJSONObject("comment"));
                            list.add(comment);
                        }
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** The invitation code, how many are left and whom the user invited, as "InviteResult". */
    public void fetchInviteStatus(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                return ApiTask.get(context, "users/invite/status.json", params(), (json, result) -> {
                    if (!json.isNull("data")) {
                        result.putSerializable("InviteResult", new Gson().fromJson(json.optString("data"), InviteResult.class));
                    }
                });
            }
        }.start();
    }

    // ---------------------------------------------------------------- statistics and checks

    /** Tells the server the text size chosen on the text size screen and how it was left. */
    public void sendTextSizeStat(final int action) {
        new ApiTask(this, 0) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("size", String.valueOf(getTextSize(context))));
                params.add(new BasicNameValuePair("action", String.valueOf(action)));
                return post(context, "stat/textSize.json", params, null);
            }
        }.start();
    }

    /** Tells the server the app was opened, with the device id report (JSON). */
    public void sendClientOpenStat(final int requestId, final String data) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("data", data));
                return post(context, "stat/clientOpen.json", params, null);
            }
        }.start();
    }

    /**
     * Fetches url to tell whether it answers: success on HTTP 200, else failure with the status
     * (or NetService's local code) in total.
     */
    public void checkUrlAvailable(final int requestId, final String url) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                try {
                    Request request = new Request.Builder().url(url).header("user-Agent", NetService.USER_AGENT).build();
                    Response response = HttpClientProvider.getInstance().getBuilder().build().newCall(request).execute();
                    int status = response.code();
                    response.close();
                    if (status == 200) {
                        ApiResult result = new ApiResult();
                        result.setCode(1);
                        result.setStatus(1);
                        return result;
                    }
                    return failure(status, "");
                } catch (Exception e) {
                    return failure(-65535, String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Parses a user reply and stores it as the logged-in user, keeping token as its token when the
     * reply carries none.
     */
    private static User readUser(JSONObject json, String token) {
        User user = new User();
        user.parseJson(json);
        UserSettings.Companion.getInstance().saveUser(withToken(user, token));
        return user;
    }

    private static User withToken(User user, String token) {
        if (TextUtils.isEmpty(user.getToken()) && token != null) {
            user.setToken(token);
        }
        return user;
    }

    private static ArrayList<Link> readLinks(JSONArray array) {
        ArrayList<Link> list = new ArrayList<Link>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Link link = new Link();
            link.parseJson(array.optJSONObject(i));
            list.add(link);
        }
        return list;
    }
}
