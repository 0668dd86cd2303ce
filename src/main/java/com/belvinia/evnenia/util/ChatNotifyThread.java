/*
 * Stores a MessageLoadTask's message with MessageDb.cacheMessageTalking on a separate thread,
 * started when that user's or group's chat window is showing.
 */
package com.belvinia.evnenia.util;

import app.chat.db.MessageDb;

class ChatNotifyThread extends Thread {
    final MessageLoadTask task;

    ChatNotifyThread(MessageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MessageDb.cacheMessageTalking(task.context, task.message);
        super.run();
    }

}
