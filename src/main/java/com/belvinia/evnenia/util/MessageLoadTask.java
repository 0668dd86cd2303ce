/*
 * Background task for one pushed message. It first downloads a voice message's audio off the main
 * thread. Then, on the main thread, it updates badges and hands the message to NotifyThread or
 * ChatNotifyThread, or caches it directly. Those threads read this task's context and message
 * fields.
 */
package com.belvinia.evnenia.util;

import android.content.Context;

import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.NotifyApi;
import app.evnenia.notify.NotificationHelper;
import app.config.StoragePaths;
import app.chat.db.MessageDb;
import app.network.CompatAsyncTask;
import com.belvinia.evnenia.entity.Group;
import com.belvinia.evnenia.entity.Message;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VoiceMessage;
import com.belvinia.evnenia.voice.FileDownloadQueue;

import java.io.File;

class MessageLoadTask extends CompatAsyncTask {
    final PushMessageHandler pushHandler;
    final Message message;
    final Context context;
    final User user;
    final Group group;

    MessageLoadTask(PushMessageHandler pushMessageHandler, Message message, Context context, User user, Group group) {
        this.pushHandler = pushMessageHandler;
        this.message = message;
        this.context = context;
        this.user = user;
        this.group = group;
    }

    /**
     * Type 2 is treated as a voice message. Audio goes to the voice directory of the group id or
     * of the user's jid, and the local path is recorded only for a file that exists and is
     * non-empty. The result is 1 in every case, download failure included.
     */
    protected Integer loadVoiceFile(Integer... args) {
        if (message.getType() == 2) {
            VoiceMessage vMsg = (VoiceMessage) message;

            String id = vMsg.isGroupMessage() ? vMsg.getGroup().getId() : vMsg.getUser().getJid();
            FileDownloadQueue queue = new FileDownloadQueue(context);
            File f = queue.downloadFile(StoragePaths.getVoiceDir(id), vMsg.getUrl());
            if (f != null && f.exists() && f.length() > 0) {
                vMsg.setFilePath(f.getAbsolutePath());
            }
        }
        return 1;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return loadVoiceFile((Integer[]) args);
    }

    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        if (result == 1) {
            // A type 4 message only raises the stored comments count by one through
            // setUnreadCount(2, cnt + 1) and skips every later step. For example, a stored 3 is
            // saved as 4 and the message badge is set.
            if (message.getType() == 4) {
                int cnt = NotifyApi.getCommentsCount(context);
                pushHandler.setUnreadCount(2, cnt + 1);
                return;
            }
            pushHandler.setNoticeBadge(true);
            // In the foreground, ChatNotifyThread is used only when the message's user or group
            // equals the one NotificationHelper holds and its activity is a ChatActivity;
            // otherwise NotifyThread runs. In the background the message is cached on the current
            // thread.
            if (EvneNiaApp.isAppInForeground()) {
                if ((user != null && user.equals(NotificationHelper.getInstance().getUser()))
                        || (group != null && group.equals(NotificationHelper.getInstance().getGroup()))) {
                    if (NotificationHelper.getInstance().getActivity() != null
                            && NotificationHelper.getInstance().getActivity() instanceof ChatActivity) {//该用户或群的聊天窗口正在显示
                        new ChatNotifyThread(this).start();
                        return;
                    }
                }
                new NotifyThread(this).start();
            } else {
                MessageDb.cacheMessage(context, message);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Hands the untyped callback result to handleResult; the result is the Integer that
        // loadVoiceFile returned through doInBackground.
        handleResult((Integer) result);
    }

}
