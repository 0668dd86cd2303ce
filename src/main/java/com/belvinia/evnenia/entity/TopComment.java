/*
 * Holds one top-list comment and passes it between Android components as a Parcelable. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Equality and
 * hashing use id only, and the one vote setter also overwrites the local vote.
 */
package com.belvinia.evnenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 热门评论: a comment of the top list with its link's title. voteState is the server's (1 up,
 * -1 down, 0 none); localVoteState is the vote the user gave here and keeps across refreshes.
 */
public class TopComment implements Parcelable {
    private int id;
    private int linkId;
    private String linkTitle;
    private String content;
    private String nick;
    private String imgUrl;
    private long createTime;
    private int voteCount;
    private int voteState;
    /**
     * localVoteState has no setter of its own; only setVoteState and the parcel constructor change
     * it.
     */
    private int localVoteState;

    public TopComment() {
    }

    /**
     * Reads in the same order and types as writeToParcel: two ints, four strings, a long, then
     * three ints; changing one side without the other shifts every later field.
     */
    protected TopComment(Parcel in) {
        id = in.readInt();
        linkId = in.readInt();
        linkTitle = in.readString();
        content = in.readString();
        nick = in.readString();
        imgUrl = in.readString();
        createTime = in.readLong();
        voteCount = in.readInt();
        voteState = in.readInt();
        localVoteState = in.readInt();
    }

    public static final Creator<TopComment> CREATOR = new Creator<TopComment>() {
        @Override
        public TopComment createFromParcel(Parcel in) {
            return new TopComment(in);
        }

        @Override
        public TopComment[] newArray(int size) {
            return new TopComment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(linkId);
        dest.writeString(linkTitle);
        dest.writeString(content);
        dest.writeString(nick);
        dest.writeString(imgUrl);
        dest.writeLong(createTime);
        dest.writeInt(voteCount);
        dest.writeInt(voteState);
        dest.writeInt(localVoteState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TopComment && ((TopComment) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashing in line with equals, which compares id alone, so two copies
        // with different vote counts are still equal.
        return id;
    }

    public int getId() {
        return id;
    }

    public int getLinkId() {
        return linkId;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getContent() {
        return content;
    }

    public String getNick() {
        return nick;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getVoteState() {
        return voteState;
    }

    /** The vote shown here; it becomes the local vote too. */
    public void setVoteState(int voteState) {
        // Both fields get the same value, so any earlier local vote is replaced; for example
        // setVoteState(-1) makes getVoteState and getLocalVoteState both return -1.
        this.voteState = voteState;
        this.localVoteState = voteState;
    }

    public int getLocalVoteState() {
        return localVoteState;
    }
}
