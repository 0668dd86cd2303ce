/*
 * Turns Xiaomi push messages into app actions and keeps three in-memory badge flags, for links,
 * comments and notices. handlePushMessage reads a scheme URI from the push extras and pulls out a
 * JSON payload. For a clicked push it opens CommentActivity or MainActivity. Otherwise it
 * dispatches on the numeric type query value to badge counts, NotificationHelper or
 * showMessageNotification, which starts a MessageLoadTask. Link and comment unread counts are
 * stored through NotifyApi; notice unread state lives in MessageDb.
 */
package com.belvinia.evnenia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.api.SettingApi;
import app.chat.db.MessageDb;
import app.evnenia.notify.NotificationHelper;
import com.belvinia.evnenia.entity.Group;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Message;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VoiceMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    /**
     * Created on the first getInstance call and shared afterwards; the badge flags exist only in
     * this object.
     */
    public static PushMessageHandler instance;
    private boolean noticeBadge = false;
    private boolean linkBadge = false;
    private boolean msgBadge = false;
    public String scheme = "evnenia://";
    public String fullScheme = "evnenia://com.belvinia.evnenia/";
    public String newsType = "news";
    public String noticeType = "notice";
    public String msgType = "msg";

    public static PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    /**
     * bizType 1 tracks advice counts with the link badge, and 2 tracks comments with the message
     * badge. Each sets its badge and saves the new count only when it differs from the stored one,
     * so a stored 5 with a count of 5 changes nothing. Type 3 only sets the notice badge and
     * stores no count.
     */
    public void setUnreadCount(int bizType, int count) {
        if (bizType == 1 && NotifyApi.getAdviceCount(EvneNiaApp.appContext) != count) {
            setLinkBadge(true);
            NotifyApi.saveAdviceCount(EvneNiaApp.appContext, count);
        }

        if (bizType == 2 && NotifyApi.getCommentsCount(EvneNiaApp.appContext) != count) {
            setMsgBadge(true);
            NotifyApi.saveCommentsCount(EvneNiaApp.appContext, count);
        }

        if (bizType == 3) {
            setNoticeBadge(true);
        }
    }

    /**
     * bizType 0 covers all three kinds. For each kind, an unread count above zero sets the badge
     * and resets the count, or marks every message read; a zero count clears the badge.
     */
    public void clearBadges(int bizType) {
        if (bizType == 0 || bizType == 1) {
            if (NotifyApi.getAdviceCount(EvneNiaApp.appContext) > 0) {
                setLinkBadge(true);
                NotifyApi.saveAdviceCount(EvneNiaApp.appContext, 0);
            } else {
                setLinkBadge(false);
            }
        }
        if (bizType == 0 || bizType == 2) {
            if (NotifyApi.getCommentsCount(EvneNiaApp.appContext) > 0) {
                setMsgBadge(true);
                NotifyApi.saveCommentsCount(EvneNiaApp.appContext, 0);
            } else {
                setMsgBadge(false);
            }
        }
        if (bizType == 0 || bizType == 3) {
            if (MessageDb.getUnreadCount(EvneNiaApp.appContext) > 0) {
                setNoticeBadge(true);
                MessageDb.setAllMessagesRead(EvneNiaApp.appContext);
            } else {
                setNoticeBadge(false);
            }
        }
    }

    public boolean getNoticeBadge() {
        return noticeBadge;
    }

    public boolean getLinkBadge() {
        return linkBadge;
    }

    public boolean getMsgBadge() {
        return msgBadge;
    }

    public void showMessageNotification(Context context, JSONObject jsonObject) {
        // A missing type defaults to 6. The message is marked as not sent by this user, with state
        // 1, and voice messages as unplayed. A message with neither a user nor a group is dropped
        // before any task starts.
        Message message = Message.getInstanse(jsonObject.optInt("type", 6));
        message.parseJson(jsonObject);
        if (message.getType() == 2) {
            ((VoiceMessage) message).setPlayed(false);
        }
        message.setSelf(false);
        message.setState(1);
        User user = message.getUser();
        Group group = message.getGroup();
        if (user == null && group == null) {
            return;
        }
        new MessageLoadTask(this, message, context, user, group).executeCompat(new Integer[0]);
    }

    public void handlePushMessage(Context context, MiPushMessage miPushMessage, boolean click) {
        Intent intent = new Intent();

        String content = miPushMessage.getExtra().get("content");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String type = null;
        if (content.startsWith(scheme)){
            type = content.substring(scheme.length());
            if (type.contains("?")){
                type = type.substring(0, type.indexOf("?"));
            }
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        Uri uri = Uri.parse(content);
        uri.getScheme();
        uri.getAuthority();
        uri.getPath();
        uri.getQueryParameterNames();
        // Only the type and data query values are used further on.
        String bizType = uri.getQueryParameter("type");
        uri.getQueryParameter("parse");
        String dataParam = uri.getQueryParameter("data");

        // The JSON text starts where the data value first appears in the raw content, or else at
        // the first '{'. With neither, or with text that is not valid JSON, nothing happens.
        String pushContentStr = null;
        if (dataParam != null && content.indexOf(dataParam) != -1){
            pushContentStr = content.substring(content.indexOf(dataParam), content.length());
        }else if (content.indexOf("{") != -1){
            pushContentStr = content.substring(content.indexOf("{"));
        }else{
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(pushContentStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // A clicked news push fetches the link by link_id and opens CommentActivity, passing the
        // Link or, if the fetch gives null, just the id. Notice and msg pushes open MainActivity
        // at tab index 1 for a type 4 message and at 2 otherwise.
        if (click) {
            if (type.equals(newsType)) {
                JSONObject data = jsonObject.optJSONObject("data");
                context.getString(R.string.app_name);
                int linksId = data.optInt("link_id");
                PushApi pushApi = new PushApi(context);
                Link link = pushApi.fetchLink(linksId);

                intent.setClass(context, CommentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (link == null) {
                    intent.putExtra("linksId", linksId);
                } else {
                    intent.putExtra("pushLink", link);
                }
                intent.putExtra("backToMain", true);
                context.startActivity(intent);
            } else if (type.equals(noticeType) || type.equals(msgType)) {
                JSONObject data = jsonObject.optJSONObject("content");

                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Message message = Message.getInstanse(data.optInt("type", 6));
                message.parseJson(data);

                if (message.getType() == 4) {
                    intent.putExtra("curIndex", 1);
                } else {
                    intent.putExtra("curIndex", 2);
                }
                context.startActivity(intent);
            }
        } else {
            // Without a click, the type query value must parse as a number. Type 1 goes to
            // NotificationHelper only in the foreground and returns before the ringtone; type 2
            // raises the stored advice count by one.
            int bizTypeNum = Integer.parseInt(bizType);
            JSONObject data;
            switch (bizTypeNum) {
                case 1:
                    if (EvneNiaApp.isAppInForeground()) {
                        data = jsonObject.optJSONObject("data");
                        NotificationHelper.getInstance().handlePush(1, data);
                    }
                    // 类型1不响铃
                    return;
                case 2:
                    int cnt = NotifyApi.getAdviceCount(context);
                    setUnreadCount(1, cnt + 1);
                    break;
                case 3:
                    // Type 3 shows the message in the content object, then a second one from the
                    // tipContent extra, whose content field holds JSON as a string. Parse errors
                    // there are logged and do not stop the ringtone.
                    data = jsonObject.optJSONObject("content");
                    showMessageNotification(context, data);
                    String tipContent = miPushMessage.getExtra().get(
                            "tipContent");
                    try {
                        if (!TextUtils.isEmpty(tipContent)) {
                            JSONObject tipJson = new JSONObject(tipContent);
                            if (!tipJson.isNull("content")) {
                                JSONObject data1 = new JSONObject(tipJson.getString("content"));
                                showMessageNotification(context, data1);
                            }
                        }
                    } catch (Exception e) {
                        Logger.d("receiveMessage", e);
                    }
                    break;
            }

            // Reached for types 2 and 3 and any other number; the ringtone plays only when the
            // push ring setting is on.
            if (SettingApi.getPushRing(context)) {
                NotificationHelper.getInstance().playRingtone();
            }
        }
    }


    public void setNoticeBadge(boolean noticeBadge) {
        this.noticeBadge = noticeBadge;
    }

    public void setLinkBadge(boolean linkBadge) {
        this.linkBadge = linkBadge;
    }

    public void setMsgBadge(boolean msgBadge) {
        this.msgBadge = msgBadge;
    }
}
