/*
 * Holds one pushed notification's fields behind plain getters and setters. Equality and hashing
 * rest on id alone, so two objects with the same id but a different title, read flag or user count
 * as the same notification in sets and list lookups.
 */
package com.belvinia.evnenia.entity;

import java.io.Serializable;

/**
 * 消息通知: a message pushed to a user, shown in the notification list. Two notifications are
 * the same when their ids are.
 */
public class MsgNotification implements Serializable {
    private String id;
    private String title;
    private String content;
    private String url;
    private long createTime;
    /**
     * read starts false and changes only through setRead.
     */
    private boolean read;
    private User user;

    @Override
    public boolean equals(Object o) {
        // An object with a null id equals nothing, not even itself, because the check needs a
        // non-null id first; hashCode still returns 0 for it, which keeps the contract, since
        // unequal objects may share a hash.
        return o instanceof MsgNotification && id != null && id.equals(((MsgNotification) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
