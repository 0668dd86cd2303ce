/*
 * Stores a MessageLoadTask's message with MessageDb.cacheMessage on a separate thread, used when
 * that chat window is not showing.
 */
package com.belvinia.evnenia.util;

import app.chat.db.MessageDb;

class NotifyThread extends Thread {
    final MessageLoadTask task;

    NotifyThread(MessageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MessageDb.cacheMessage(task.context, task.message);
        super.run();
    }

}
