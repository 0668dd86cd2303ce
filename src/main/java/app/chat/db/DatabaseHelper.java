/*
 * Opens one SQLite database per signed-in account, named from the owner's jid, and keeps it as a
 * process-wide singleton until closeDatabase drops it. onCreate builds the message, user, group
 * and message-list tables. onUpgrade alters columns for the stored version and then runs
 * upgradeMessages, which uses MessageDb on the same open database to adjust stored rows.
 */
package app.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.MessageListItem;
import com.belvinia.evnenia.entity.User;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    /**
     * The reference is cleared only when close succeeds; if close throws, the error is printed and
     * the old instance stays, so the next getInstance returns it.
     */
    public static void closeDatabase() {
        if(instance != null) {
            try {
                instance.close();
                instance = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an existing helper without checking the current user, so a user switch needs
     * closeDatabase first; with no instance yet it returns null when the owner is null or has an
     * empty jid.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            UserSettings settings = UserSettings.Companion.getInstanceLazy();
            User owner = settings.getUserOrDefault();
            if(owner != null) {
                String ownerId = owner.getJid();
                if (TextUtils.isEmpty(ownerId)) return instance;
                instance = new DatabaseHelper(context, "evnenia_db_" + ownerId);
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context, String name) {
        // Schema version 4: new files go through onCreate, and older files go through onUpgrade
        // with their stored version.
        super(context, name, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists message (dbID integer primary key autoincrement ,id text ,groupId text, chatJid text ,isSelf integer,type integer, content text, userMessageType text, state integer, createTime integer, sendProgress integer)");
        db.execSQL("create table if not exists user (dbID integer primary key autoincrement, jid text ,nick text,remark text, img_url text, sign text, proveName text, cityName text,age integer ,sex integer ,constellation text, plusV integer)");
        db.execSQL("create table if not exists grouptable (dbID integer primary key autoincrement, id text ,nick text,remark text, imgUrl text, count integer ,owner text ,administrators text ,starTime integer)");
        db.execSQL("create table if not exists messagelist (dbID integer primary key autoincrement , jid text , isGroup integer,unreadCount integer, content text, state integer, createTime integer )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MessageDb.logTrace("upgradeMessageListTable :" + oldVersion);
        try {
            // Each case ends in break, so only the statements for the exact old version run, and
            // any exception from them or from upgradeMessages is printed rather than thrown.
            switch (oldVersion) {
                case 1:
                    db.execSQL("alter table messagelist add column unreadCount integer");
                    db.execSQL("alter table message add column userMessageType text");
                    break;
                case 2:
                    db.execSQL("alter table message add column userMessageType text");
                    break;
                case 3:
                    db.execSQL("alter table messagelist add column messageId text");
                    break;
            }
            upgradeMessages(db, oldVersion);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }


    private void upgradeMessages(SQLiteDatabase db, int oldVersion) {
        // Every upgrade from a version below 4 marks all stored messages as read; only version 1
        // also re-syncs each message-list entry, keyed by group id for groups and by user jid
        // otherwise.
        if (oldVersion < 4) {
            MessageDb.setAllMessagesReaded(EvneNiaApp.appContext, db);
        }
        if (oldVersion == 1) {
            ArrayList<MessageListItem> msgList = MessageDb.queryMessageList(EvneNiaApp.getAppContext(), db);
            for (MessageListItem msgListItem : msgList) {
                boolean isGroup = msgListItem.isGroup();
                String id = isGroup ? msgListItem.getGroup().getId() : msgListItem.getUser().getJid();
                MessageDb.syncMessageListLatest(EvneNiaApp.getAppContext(), db, id, isGroup, false);
            }
        }
    }
}
