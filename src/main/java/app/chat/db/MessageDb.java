/*
 * Stores chat data in SQLite and keeps each conversation's list row in step with its messages.
 * Most write paths change message rows, then call syncMessageListLatest, which recomputes the row
 * from the message table and, when asked, runs every registered change listener on the caller's
 * thread. Batch writes run in one transaction and notify once at the end. Reads rebuild Message
 * and MessageListItem objects and attach the stored user or group, falling back to bare objects
 * that hold just the key. A separate single listener gets, on the main thread, each message stored
 * for the open chat.
 */
package app.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvinia.evnenia.entity.Group;
import com.belvinia.evnenia.entity.Message;
import com.belvinia.evnenia.entity.MessageListItem;
import com.belvinia.evnenia.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat messages, conversations, users and groups of the signed-in account, kept in the tables
 * that {@link DatabaseHelper} creates. A conversation is keyed by its group id, or by the peer's
 * jid for a single chat. Received messages are stored with state 1 (unread) until read; the
 * messagelist row of a conversation holds its latest summary, unread count and draft (state 1).
 * Without a signed-in user there is no database: reads give empty results and writes -1.
 */
public class MessageDb {

    private static final String TAG = "MessageDb";

    /** Told after any change of the stored messages, e.g. to recount the unread badge. */
    public interface MessageChangeListener {
        void onMessageChange();
    }

    /** Receives the messages of the chat that is open (see {@link #cacheMessageTalking}). */
    public interface MessageListener {
        void onMessage(Message message);
    }

    /**
     * Copy-on-write so notifyChange can iterate while listeners are added or removed on other
     * threads; addChangeListener skips a listener that is already present.
     */
    private static final List<MessageChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    /**
     * volatile so a listener set on one thread is seen by the thread storing messages;
     * cacheMessageTalking copies it into a local before use.
     */
    private static volatile MessageListener messageListener;
    /**
     * Bound to the main looper, so posted onMessage calls run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void logTrace(String text) {
        Log.d(TAG, text);
    }

    public static void addChangeListener(MessageChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public static void removeListener(MessageChangeListener listener) {
        changeListeners.remove(listener);
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void closeDB() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Runs synchronously on whatever thread made the change, in registration order.
     */
    private static void notifyChange() {
        for (MessageChangeListener listener : changeListeners) {
            listener.onMessageChange();
        }
    }

    private static SQLiteDatabase db(Context context) {
        // A null helper, or an open failure (logged), gives null, which callers turn into their
        // empty or failure result.
        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
        if (helper == null) {
            return null;
        }
        try {
            return helper.getWritableDatabase();
        } catch (Exception e) {
            Log.w(TAG, "open failed", e);
            return null;
        }
    }

    private static boolean isGroup(Message msg) {
        // A group with an empty id counts as a single chat.
        return msg.getGroup() != null && !TextUtils.isEmpty(msg.getGroup().getId());
    }

    private static String conversationKey(Message msg) {
        // The group id takes precedence over the user; a single chat with no user gives null, and
        // syncMessageListLatest returns at once for a null key, so such messages get no list row.
        if (isGroup(msg)) {
            return msg.getGroup().getId();
        }
        return msg.getUser() != null ? msg.getUser().getJid() : null;
    }

    /**
     * One key, bound twice, matches either kind: group rows whose groupId is the key, or
     * single-chat rows whose chatJid is the key.
     */
    private static final String CONVERSATION =
            "(groupId = ? or (chatJid = ? and (groupId is null or groupId = '')))";

    private static String conversationWhere(boolean isGroup) {
        // Single-chat rows need an empty or null groupId, so group rows carrying the same chatJid
        // are kept out of that single chat.
        return isGroup ? "groupId = ?" : "chatJid = ? and (groupId is null or groupId = '')";
    }

    // ---- messages ----

    private static ContentValues messageValues(Message msg) {
        // dbID is never put here, so an update keeps the row's key; single chats get an empty
        // groupId, which conversationWhere matches.
        ContentValues cv = new ContentValues();
        cv.put("id", msg.getId());
        cv.put("groupId", isGroup(msg) ? msg.getGroup().getId() : "");
        cv.put("chatJid", msg.getUser() != null ? msg.getUser().getJid() : null);
        cv.put("isSelf", msg.isSelf() ? 1 : 0);
        cv.put("type", msg.getType());
        JSONObject content = msg.getContent();
        cv.put("content", content != null ? content.toString() : null);
        cv.put("userMessageType", msg.getUserMessageType());
        cv.put("state", msg.getState());
        cv.put("createTime", msg.getCreateTime());
        cv.put("sendProgress", msg.getSendProgress());
        return cv;
    }

    /**
     * Reverses messageValues: the stored type picks the Message instance first, then the columns
     * are copied onto it.
     */
    private static Message readMessage(SQLiteDatabase db, Cursor c) {
        Message msg = Message.getInstanse(c.getInt(c.getColumnIndexOrThrow("type")));
        msg.setDbID(c.getLong(c.getColumnIndexOrThrow("dbID")));
        msg.setId(c.getString(c.getColumnIndexOrThrow("id")));
        msg.setSelf(c.getInt(c.getColumnIndexOrThrow("isSelf")) == 1);
        msg.setUserMessageType(c.getString(c.getColumnIndexOrThrow("userMessageType")));
        msg.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        msg.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
        msg.setSendProgress(c.getInt(c.getColumnIndexOrThrow("sendProgress")));
        String content = c.getString(c.getColumnIndexOrThrow("content"));
        // Unparseable content is logged and the message is returned without content rather than
        // failing the whole read.
        if (!TextUtils.isEmpty(content)) {
            try {
                msg.setContent(new JSONObject(content));
            } catch (Exception e) {
                Log.w(TAG, "bad content of message " + msg.getDbID(), e);
            }
        }
        String jid = c.getString(c.getColumnIndexOrThrow("chatJid"));
        // Each row costs up to two more lookups; a missing user or group row gives a bare object
        // holding the jid or id, so the message always has a non-null user.
        User user = queryUser(db, jid);
        msg.setUser(user != null ? user : new User(jid));
        String groupId = c.getString(c.getColumnIndexOrThrow("groupId"));
        if (!TextUtils.isEmpty(groupId)) {
            Group group = queryGroup(db, groupId);
            if (group == null) {
                group = new Group();
                group.setId(groupId);
            }
            msg.setGroup(group);
        }
        return msg;
    }

    private static ArrayList<Message> queryMessages(SQLiteDatabase db, String selection,
                                                    String[] args, String orderBy, String limit) {
        ArrayList<Message> list = new ArrayList<>();
        // The cursor is closed even if readMessage throws.
        Cursor c = db.query("message", null, selection, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(readMessage(db, c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Inserts the message row only; gives its dbID, or -1. */
    public static long insert(Context context, Message msg) {
        // Unlike cacheMessage, it stores no user or group, leaves the list row alone and tells no
        // listener; SQLiteDatabase.insert gives -1 on failure.
        SQLiteDatabase db = db(context);
        if (db == null || msg == null) {
            return -1;
        }
        return db.insert("message", null, messageValues(msg));
    }

    /** Rewrites the message's row (found by dbID, else by id); gives the rows changed. */
    public static int update(Context context, Message msg) {
        SQLiteDatabase db = db(context);
        if (db == null || msg == null) {
            return 0;
        }
        return updateRow(db, msg);
    }

    private static int updateRow(SQLiteDatabase db, Message msg) {
        // The row is matched by dbID first, then by server id; a message with neither changes
        // nothing.
        if (msg.getDbID() > 0) {
            return db.update("message", messageValues(msg), "dbID = ?",
                    new String[]{String.valueOf(msg.getDbID())});
        }
        if (!TextUtils.isEmpty(msg.getId())) {
            return db.update("message", messageValues(msg), "id = ?", new String[]{msg.getId()});
        }
        return 0;
    }

    /** Updates the row and the conversation's summary (sending / failed state). */
    public static void updateMessage(Context context, Message msg) {
        SQLiteDatabase db = db(context);
        if (db == null || msg == null) {
            return;
        }
        // The list row is rebuilt, and listeners told, only when some row actually changed.
        if (updateRow(db, msg) > 0) {
            syncMessageListLatest(context, db, conversationKey(msg), isGroup(msg), true);
        }
    }

    private static long storeMessage(SQLiteDatabase db, Message msg) {
        // User and group rows are written first so that later reads of this message find them.
        if (msg.getUser() != null) {
            storeUser(db, msg.getUser());
        }
        if (isGroup(msg)) {
            storeGroup(db, msg.getGroup());
        }
        // Update-then-insert upsert: a known message is rewritten in place and keeps its row, and
        // when it was matched by id, its dbID is read back so the caller's object carries it too.
        if (updateRow(db, msg) > 0) {
            if (msg.getDbID() <= 0) {
                Cursor c = db.query("message", new String[]{"dbID"}, "id = ?",
                        new String[]{msg.getId()}, null, null, null, "1");
                try {
                    if (c.moveToFirst()) {
                        msg.setDbID(c.getLong(0));
                    }
                } finally {
                    c.close();
                }
            }
            return msg.getDbID();
        }
        // No row matched, including a dbID that no longer exists, so a new row is added and its id
        // set on the message; a failed insert returns -1 and leaves dbID as it was.
        long id = db.insert("message", null, messageValues(msg));
        if (id > -1) {
            msg.setDbID(id);
        }
        return id;
    }

    /** Stores (or rewrites) a message, updates its conversation and tells the listeners. */
    public static long cacheMessage(Context context, Message msg) {
        SQLiteDatabase db = db(context);
        if (db == null || msg == null) {
            return -1;
        }
        // Not wrapped in a transaction; the sync reads the row just written.
        long id = storeMessage(db, msg);
        syncMessageListLatest(context, db, conversationKey(msg), isGroup(msg), true);
        return id;
    }

    public static void cacheMessages(Context context, List<? extends Message> list) {
        SQLiteDatabase db = db(context);
        if (db == null || list == null || list.isEmpty()) {
            return;
        }
        // keys and groups are parallel lists, so groups[i] is the kind of keys[i]. Each
        // conversation is synced once however many of its messages are in the batch; e.g. five
        // messages from two chats give two syncs.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Boolean> groups = new ArrayList<>();
        // An exception before setTransactionSuccessful rolls back every row and list sync, and
        // skips notifyChange.
        db.beginTransaction();
        try {
            for (Message msg : list) {
                storeMessage(db, msg);
                String key = conversationKey(msg);
                if (key != null && !keys.contains(key)) {
                    keys.add(key);
                    groups.add(isGroup(msg));
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                // notify is false here because listeners are told once, after the transaction has
                // ended.
                syncMessageListLatest(context, db, keys.get(i), groups.get(i), false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
    }

    /**
     * A message for the chat that is open: stored like any other, then handed to the listener
     * on the main thread (the chat marks it read). Without a listener it is only stored.
     */
    public static void cacheMessageTalking(Context context, final Message msg) {
        cacheMessage(context, msg);
        // Read once into a local so a concurrent setMessageListener(null) cannot clear it between
        // the check and the post; the posted call goes to this listener even if it is replaced
        // later.
        final MessageListener listener = messageListener;
        if (listener != null && msg != null) {
            mainHandler.post(() -> listener.onMessage(msg));
        }
    }

    public static void delete(Context context, Message msg) {
        SQLiteDatabase db = db(context);
        if (db == null || msg == null) {
            return;
        }
        int rows;
        // Same key order as updateRow: dbID, then server id.
        if (msg.getDbID() > 0) {
            rows = db.delete("message", "dbID = ?", new String[]{String.valueOf(msg.getDbID())});
        } else if (!TextUtils.isEmpty(msg.getId())) {
            rows = db.delete("message", "id = ?", new String[]{msg.getId()});
        } else {
            rows = 0;
        }
        // Only an actual delete rebuilds the list row, which is removed when no message and no
        // draft remain.
        if (rows > 0) {
            syncMessageListLatest(context, db, conversationKey(msg), isGroup(msg), true);
        }
    }

    /**
     * Up to limit messages of a conversation, oldest first. time 0 gives the latest ones;
     * otherwise sinceTime gives those after time, else those before it.
     */
    public static ArrayList<Message> getMessagesByUserJid(Context context, String jid, int limit,
                                                          long time, boolean sinceTime) {
        // A null jid gives an empty list; the key matches both a group id and a single chat's jid.
        SQLiteDatabase db = db(context);
        if (db == null || jid == null) {
            return new ArrayList<>();
        }
        ArrayList<Message> list;
        // Ascending order already yields the oldest first, so the first limit messages after time
        // are returned without reversing.
        if (time > 0 && sinceTime) {
            list = queryMessages(db, CONVERSATION + " and createTime > ?",
                    new String[]{jid, jid, String.valueOf(time)}, "createTime asc, dbID asc",
                    String.valueOf(limit));
        } else {
            // Otherwise the newest limit rows, before time or overall when time is 0 or less, are
            // read newest first, ties going to the higher dbID, then reversed; e.g. limit 20 with
            // 50 stored gives messages 31 to 50 in order.
            if (time > 0) {
                list = queryMessages(db, CONVERSATION + " and createTime < ?",
                        new String[]{jid, jid, String.valueOf(time)}, "createTime desc, dbID desc",
                        String.valueOf(limit));
            } else {
                list = queryMessages(db, CONVERSATION, new String[]{jid, jid},
                        "createTime desc, dbID desc", String.valueOf(limit));
            }
            Collections.reverse(list);
        }
        return list;
    }

    public static ArrayList<Message> getUnreadMessages(Context context, String id, boolean isGroup) {
        SQLiteDatabase db = db(context);
        if (db == null || id == null) {
            return new ArrayList<>();
        }
        // Received rows still unread, oldest first, with no limit.
        return queryMessages(db, conversationWhere(isGroup) + " and isSelf = 0 and state = 1",
                new String[]{id}, "createTime asc", null);
    }

    public static int getUnreadCount(Context context) {
        SQLiteDatabase db = db(context);
        if (db == null) {
            return 0;
        }
        // Counts across all conversations from the message rows, not from the unreadCount kept in
        // list rows.
        Cursor c = db.rawQuery("select count(*) from message where isSelf = 0 and state = 1", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The time of the newest message received from others; 0 when there is none. */
    public static long getLastUnreadMessageTime(Context context) {
        SQLiteDatabase db = db(context);
        if (db == null) {
            return 0;
        }
        // Takes every received message into account, whatever its state, read ones included.
        Cursor c = db.rawQuery("select max(createTime) from message where isSelf = 0", null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public static boolean setUserMessagesReaded(Context context, String id, boolean isGroup) {
        SQLiteDatabase db = db(context);
        if (db == null || id == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("state", 0);
        // Marks the rows and zeroes the list row's count directly instead of running
        // syncMessageListLatest; it returns true whenever the database is open, even if nothing
        // was unread.
        db.update("message", cv, conversationWhere(isGroup) + " and isSelf = 0 and state = 1",
                new String[]{id});
        ContentValues list = new ContentValues();
        list.put("unreadCount", 0);
        db.update("messagelist", list, "jid = ? and isGroup = ?",
                new String[]{id, isGroup ? "1" : "0"});
        notifyChange();
        return true;
    }

    public static void setAllMessagesRead(Context context) {
        SQLiteDatabase db = db(context);
        if (db == null) {
            return;
        }
        setAllMessagesReaded(context, db);
        notifyChange();
    }

    /**
     * Neither checks db nor notifies; setAllMessagesRead supplies both, and a caller passing its
     * own db must pass a non-null one.
     */
    public static void setAllMessagesReaded(Context context, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("state", 0);
        // The message rows and the list counts are two separate updates, not one transaction.
        db.update("message", cv, "isSelf = 0 and state = 1", null);
        ContentValues list = new ContentValues();
        list.put("unreadCount", 0);
        db.update("messagelist", list, null, null);
    }

    /** Removes a conversation's messages; removeFromList also drops it from the list. */
    public static void clearUserMessages(Context context, String id, boolean removeFromList,
                                         boolean isGroup) {
        SQLiteDatabase db = db(context);
        if (db == null || id == null) {
            return;
        }
        // Messages are deleted first, so the sync below sees the conversation already empty.
        db.delete("message", conversationWhere(isGroup), new String[]{id});
        if (removeFromList) {
            db.delete("messagelist", "jid = ? and isGroup = ?", new String[]{id, isGroup ? "1" : "0"});
            notifyChange();
        } else {
            // Keeping the row still goes through the sync, which removes it when no draft is
            // stored; with a draft the row stays, with unreadCount 0.
            syncMessageListLatest(context, db, id, isGroup, true);
        }
    }

    public static String getImgUrlByMd5(Context context, String md5) {
        SQLiteDatabase db = db(context);
        if (db == null || TextUtils.isEmpty(md5)) {
            return null;
        }
        // LIKE only narrows the rows (a % or _ in md5 widens the match), and the exact md5 field
        // check below decides; only rows of type 1 are read, newest first.
        Cursor c = db.query("message", new String[]{"content"}, "type = 1 and content like ?",
                new String[]{"%" + md5 + "%"}, null, null, "createTime desc");
        try {
            while (c.moveToNext()) {
                try {
                    // A row that fails to parse is skipped; optString turns a JSON null url into
                    // the text null, hence that extra check, and the newest match wins.
                    JSONObject json = new JSONObject(c.getString(0));
                    String url = json.optString("url", "");
                    if (md5.equals(json.optString("md5")) && !TextUtils.isEmpty(url)
                            && !"null".equals(url)) {
                        return url;
                    }
                } catch (Exception ignored) {
                }
            }
        } finally {
            c.close();
        }
        return null;
    }

    // ---- conversations ----

    /**
     * Rewrites the conversation's list row from its newest message: summary, send state, time
     * and unread count. A stored draft keeps its text and state. With no message left and no
     * draft the row is removed.
     */
    public static void syncMessageListLatest(Context context, SQLiteDatabase db, String id,
                                             boolean isGroup, boolean notify) {
        // A null db or id does nothing and notifies nobody.
        if (db == null || id == null) {
            return;
        }
        String[] listArgs = new String[]{id, isGroup ? "1" : "0"};
        // The newest message, ties going to the higher dbID, so the last inserted of same-time
        // rows wins.
        ArrayList<Message> latest = queryMessages(db, conversationWhere(isGroup), new String[]{id},
                "createTime desc, dbID desc", "1");
        int unread = 0;
        // The unread count is recounted from the message rows, so after a sync it agrees with the
        // message table.
        Cursor c = db.rawQuery("select count(*) from message where " + conversationWhere(isGroup)
                + " and isSelf = 0 and state = 1", new String[]{id});
        try {
            if (c.moveToFirst()) {
                unread = c.getInt(0);
            }
        } finally {
            c.close();
        }
        boolean hasDraft = false;
        boolean exists = false;
        // exists decides between update and insert below; hasDraft shields the draft's text and
        // state from being overwritten.
        c = db.query("messagelist", new String[]{"state"}, "jid = ? and isGroup = ?", listArgs,
                null, null, null);
        try {
            if (c.moveToFirst()) {
                exists = true;
                hasDraft = c.getInt(0) == 1;
            }
        } finally {
            c.close();
        }
        // e.g. a single chat with two unread received messages and a newer own message gives
        // unreadCount 2, that message's summary as content and getMessageListState as state.
        ContentValues cv = new ContentValues();
        cv.put("unreadCount", unread);
        // With messages, createTime always follows the newest message, even over a draft's time;
        // received messages show state 0 in the list.
        if (!latest.isEmpty()) {
            Message msg = latest.get(0);
            cv.put("createTime", msg.getCreateTime());
            if (!hasDraft) {
                cv.put("content", msg.getSummary());
                cv.put("state", msg.isSelf() ? msg.getMessageListState() : 0);
            }
        } else if (!hasDraft) {
            db.delete("messagelist", "jid = ? and isGroup = ?", listArgs);
            if (notify) {
                notifyChange();
            }
            return;
        }
        // A draft implies the row exists, so an insert here always starts from a message.
        if (exists) {
            db.update("messagelist", cv, "jid = ? and isGroup = ?", listArgs);
        } else {
            cv.put("jid", id);
            cv.put("isGroup", isGroup ? 1 : 0);
            db.insert("messagelist", null, cv);
        }
        if (notify) {
            notifyChange();
        }
    }

    /**
     * Newest conversation first; a missing user or group row gives a bare object holding the
     * stored key, as readMessage does.
     */
    public static ArrayList<MessageListItem> queryMessageList(Context context, SQLiteDatabase db) {
        ArrayList<MessageListItem> list = new ArrayList<>();
        if (db == null) {
            return list;
        }
        Cursor c = db.query("messagelist", null, null, null, null, null, "createTime desc");
        try {
            while (c.moveToNext()) {
                MessageListItem item = new MessageListItem();
                String jid = c.getString(c.getColumnIndexOrThrow("jid"));
                // isGroup decides whether jid is read as a group id or as a peer jid.
                if (c.getInt(c.getColumnIndexOrThrow("isGroup")) == 1) {
                    Group group = queryGroup(db, jid);
                    if (group == null) {
                        group = new Group();
                        group.setId(jid);
                    }
                    item.setGroup(group);
                } else {
                    User user = queryUser(db, jid);
                    item.setUser(user != null ? user : new User(jid));
                }
                item.setUnreadCount(c.getInt(c.getColumnIndexOrThrow("unreadCount")));
                item.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                item.setState(c.getInt(c.getColumnIndexOrThrow("state")));
                item.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static ArrayList<MessageListItem> getMessageList(Context context) {
        return queryMessageList(context, db(context));
    }

    /** Keeps text as the conversation's draft; empty text drops the draft. */
    public static void editDraft(Context context, String id, String text, boolean isGroup) {
        // A null db or id does nothing.
        SQLiteDatabase db = db(context);
        if (db == null || id == null) {
            return;
        }
        String[] listArgs = new String[]{id, isGroup ? "1" : "0"};
        // Empty text clears the draft flag only if it was set, then lets the sync rebuild the
        // summary from the newest message, or remove the row when no message is left.
        if (TextUtils.isEmpty(text)) {
            ContentValues cv = new ContentValues();
            cv.put("state", 0);
            db.update("messagelist", cv, "jid = ? and isGroup = ? and state = 1", listArgs);
            syncMessageListLatest(context, db, id, isGroup, true);
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("content", text);
        cv.put("state", 1);
        // This time lasts only until a sync that finds messages, which overwrites createTime with
        // the newest message's time.
        cv.put("createTime", System.currentTimeMillis() * 1000);
        // Update first; a conversation with no list row yet gets a new one with unreadCount 0.
        if (db.update("messagelist", cv, "jid = ? and isGroup = ?", listArgs) == 0) {
            cv.put("jid", id);
            cv.put("isGroup", isGroup ? 1 : 0);
            cv.put("unreadCount", 0);
            db.insert("messagelist", null, cv);
        }
        notifyChange();
    }

    public static String getDraft(Context context, String id) {
        SQLiteDatabase db = db(context);
        if (db == null || id == null) {
            return "";
        }
        // Matched by key alone, not by isGroup; with no draft, no database or null content the
        // result is the empty string, never null.
        Cursor c = db.query("messagelist", new String[]{"content"}, "jid = ? and state = 1",
                new String[]{id}, null, null, null, "1");
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    // ---- users and groups ----

    public static void cacheUser(Context context, User user) {
        SQLiteDatabase db = db(context);
        if (db == null || user == null) {
            return;
        }
        storeUser(db, user);
    }

    private static void storeUser(SQLiteDatabase db, User user) {
        // The jid is the key of the upsert below, so a user without one is not stored.
        if (TextUtils.isEmpty(user.getJid())) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("jid", user.getJid());
        cv.put("nick", user.getNick());
        cv.put("remark", user.getRemark());
        cv.put("img_url", user.getImg_url());
        cv.put("sign", user.getSign());
        cv.put("proveName", user.getProveName());
        cv.put("cityName", user.getCityName());
        cv.put("sex", user.getSex() ? 1 : 0);
        cv.put("plusV", user.getPlusV());
        // Update-then-insert keeps one row per jid and rewrites every column, so null fields of
        // user clear the stored ones.
        if (db.update("user", cv, "jid = ?", new String[]{user.getJid()}) == 0) {
            db.insert("user", null, cv);
        }
    }

    private static User queryUser(SQLiteDatabase db, String jid) {
        // A null jid, or no row, gives null, and callers substitute a bare User.
        if (jid == null) {
            return null;
        }
        Cursor c = db.query("user", null, "jid = ?", new String[]{jid}, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User(jid);
            user.setNick(c.getString(c.getColumnIndexOrThrow("nick")));
            user.setRemark(c.getString(c.getColumnIndexOrThrow("remark")));
            user.setImg_url(c.getString(c.getColumnIndexOrThrow("img_url")));
            user.setSign(c.getString(c.getColumnIndexOrThrow("sign")));
            user.setProveName(c.getString(c.getColumnIndexOrThrow("proveName")));
            user.setCityName(c.getString(c.getColumnIndexOrThrow("cityName")));
            user.setSex(c.getInt(c.getColumnIndexOrThrow("sex")) == 1);
            user.setPlusV(c.getInt(c.getColumnIndexOrThrow("plusV")));
            return user;
        } finally {
            c.close();
        }
    }

    private static void storeGroup(SQLiteDatabase db, Group group) {
        // owner and administrators are taken from the group's own JSON and stored as JSON text;
        // queryGroup parses them back.
        JSONObject json = group.buildJson();
        ContentValues cv = new ContentValues();
        cv.put("id", group.getId());
        cv.put("nick", group.getNick());
        cv.put("remark", group.getRemark());
        cv.put("imgUrl", group.getImgUrl());
        cv.put("count", group.getCount());
        JSONObject owner = json.optJSONObject("owner");
        cv.put("owner", owner != null ? owner.toString() : null);
        JSONArray admins = json.optJSONArray("administrators");
        cv.put("administrators", admins != null ? admins.toString() : null);
        cv.put("starTime", group.getStarTime());
        // The same update-then-insert upsert as storeUser, keyed by group id.
        if (db.update("grouptable", cv, "id = ?", new String[]{group.getId()}) == 0) {
            db.insert("grouptable", null, cv);
        }
    }

    private static Group queryGroup(SQLiteDatabase db, String id) {
        Cursor c = db.query("grouptable", null, "id = ?", new String[]{id}, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Rebuilds the group's JSON form and lets Group.parseJson fill it; starTime is set
            // separately afterwards.
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("nick", c.getString(c.getColumnIndexOrThrow("nick")));
            json.put("remark", c.getString(c.getColumnIndexOrThrow("remark")));
            json.put("imgUrl", c.getString(c.getColumnIndexOrThrow("imgUrl")));
            json.put("count", c.getInt(c.getColumnIndexOrThrow("count")));
            String owner = c.getString(c.getColumnIndexOrThrow("owner"));
            if (!TextUtils.isEmpty(owner)) {
                json.put("owner", new JSONObject(owner));
            }
            String admins = c.getString(c.getColumnIndexOrThrow("administrators"));
            if (!TextUtils.isEmpty(admins)) {
                json.put("administrators", new JSONArray(admins));
            }
            Group group = new Group();
            group.parseJson(json);
            group.setStarTime(c.getLong(c.getColumnIndexOrThrow("starTime")));
            return group;
        } catch (Exception e) {
            Log.w(TAG, "bad group row " + id, e);
            return null;
        } finally {
            c.close();
        }
    }
}
