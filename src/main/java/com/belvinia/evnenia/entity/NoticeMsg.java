/*
 * A Parcelable notice message holding an id, an image URL and type, text, a creation time and a
 * change value. It round-trips through JSON, with msgId stored under the key "id", and through a
 * Parcel, where the constructor must read fields in the order writeToParcel writes them.
 */
package com.belvinia.evnenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMsg implements Parcelable {

    private String msgId;
    private String imgUrl;
    private int imgUrlType;
    private String content;
    private long createTime;
    private float change;  //变化数字

    public float getChange() {
        return change;
    }

    /**
     * A JSONException from put is swallowed, so a partly filled object can come back; for example,
     * a NaN change makes put throw and leaves "change" out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.msgId);
            json.put("imgUrl", imgUrl);
            json.put("imgUrlType", imgUrlType);
            json.put("content", content);
            json.put("createTime", createTime);
            json.put("change", change);
        } catch (JSONException e) {

        }
        return json;
    }

    /**
     * Each key falls back to the field's current value, so absent keys keep old values and a null
     * json changes nothing.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            msgId = json.optString("id", msgId);
            imgUrl = json.optString("imgUrl", imgUrl);
            imgUrlType = json.optInt("imgUrlType", imgUrlType);
            content = json.optString("content", content);
            createTime = json.optLong("createTime", createTime);
            change = (float)json.optDouble("change", change);
        }
    }

    public int getImgUrlType() {
        return imgUrlType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /** The id as a number; 0 when it is none. */
    public long getMsgId() {
        // For example, "42" gives 42, while "abc" or a null id gives 0, the same result as an id
        // of "0".
        try {
            return Long.parseLong(msgId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public NoticeMsg() {

    }

    /**
     * Reads fields in writeToParcel's order; changing one method without the other shifts every
     * later field.
     */
    public NoticeMsg(Parcel in) {
        msgId = in.readString();
        imgUrl = in.readString();
        imgUrlType = in.readInt();
        content = in.readString();
        createTime = in.readLong();
        change = in.readFloat();
    }

    public static final Creator<NoticeMsg> CREATOR = new Creator<NoticeMsg>() {
        @Override
        public NoticeMsg createFromParcel(Parcel in) {
            return new NoticeMsg(in);
        }

        @Override
        public NoticeMsg[] newArray(int size) {
            return new NoticeMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(imgUrl);
        dest.writeInt(imgUrlType);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeFloat(change);
    }
}
