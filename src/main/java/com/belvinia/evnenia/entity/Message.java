/*
 * Base chat message that converts to and from JSON and picks a subclass by numeric type. parseJson
 * fills the shared fields and hands "content" to the subclass's setContent, while buildJson writes
 * the shared fields plus the subclass's getContent. In the base class, getContent returns null,
 * setContent does nothing and getSummary returns an empty string.
 */
package com.belvinia.evnenia.entity;

import com.belvinia.evnenia.util.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天信息基类
 * 
 */
public class Message implements Serializable {

	// 消息ID
	protected String id;
	// 数据库的主键
	protected long dbID;
	// ================= 以下字段应该不会序列化到JSON中====================
	// 展示的时候是否显示当前时间
	protected boolean showTime;
	// 消息类型
	protected int type;
	// 消息发送者信息
	protected User user;
    //发送的接收类型
    protected String userMessageType;
	// 群组信息，为null时表示为个人聊天
	protected Group group;
	// 信息状态
	protected int state;
	// 发送进度,只有成功时100，失败时-1
	protected int sendProgress;
	// 是否是自己发送的
	protected boolean isSelf;


	// 时间
	protected long createTime;

	/**
	 * Types 0 to 5 and 7 map to their subclasses, while 6 and any other value fall to
	 * UpdradeMessage. setType then stores the requested number, overriding any value set by a
	 * subclass constructor, so getInstanse(9) gives an UpdradeMessage with type 9.
	 */
	public static Message getInstanse(int type) {
		Message msg;
		switch (type) {
		case 1:
			msg = new ImageMessage();
			break;
		case 0:
			msg = new TextMessage();
			break;
		case 2:
			msg = new VoiceMessage();
			break;
		case 3:
			msg = new LocationMessage();
			break;
		case 4:
			msg = new CommentMessage();
			break;
		case 5:
			msg = new GIFMessage();
			break;
		case 7:
			msg = new TipsMessage();
			break;
		default:
			msg = new UpdradeMessage();
			break;
		}
		msg.setType(type);
		return msg;
	}

	/**
	 * User and group JSON are added only when those fields are set. On Android, put with a null
	 * value leaves the key out, so a null id or userMessageType is absent, and putOpt skips the
	 * null content that the base class returns. The empty catch returns whatever was added before
	 * a failure.
	 */
	public JSONObject buildJson() {
		JSONObject message = new JSONObject();
		try {
			message.put("id", id);
			message.put("type", type);
			message.put("state", state);
			message.put("sendProgress", sendProgress);
			message.put("createTime", createTime);
			message.put("isSelf", isSelf);
            message.put("userMessageType", userMessageType);

			if (user != null) {
				message.put("user", user.buildJsonBaseInfo());
			}

			if (group != null) {
				message.put("group", group.buildJson());
			}

			message.putOpt("content", getContent());
		} catch (JSONException e) {
		}
		return message;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Message)) {
			return false;
		}

		// Three matches are tried in order: the same non-null id, then the same positive database
		// key, then both keys 0 with the same createTime. Two unsaved messages with different ids
		// but equal createTime therefore compare equal.
		if (id != null && id.equals(((Message) o).id)) {
			return true;
		}

		if (dbID > 0 && dbID == ((Message) o).dbID) {
			return true;
		}
		if (dbID == 0 && dbID == ((Message) o).dbID
				&& createTime == ((Message) o).createTime) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// equals can match on id, dbID or createTime alone, so no single field hashes consistently.
		return 0;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getDbID() {
		return dbID;
	}

	public Group getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	/**
	 * Progress from 0 through 99 gives 2, -1 gives 3, and 100 or any other value gives 0. For
	 * example, 45 gives 2.
	 */
	public int getMessageListState() {
		if (sendProgress >= 0 && sendProgress < 100)
			return 2;
		if (sendProgress == -1)
			return 3;
		return 0;
	}

	public JSONObject getContent() {
		return null;
	}

	public int getSendProgress() {
		return sendProgress;
	}

	public int getState() {
		return state;
	}

	public String getSummary() {
		return "";
	}

	public int getType() {
		return type;
	}

	public User getUser() {
		return user;
	}

    public String getUserMessageType() {
        return userMessageType;
    }

    /**
     * A group with a one-character id returns false, just as a null group does.
     */
    public boolean isGroupMessage() {
		return group != null && StringUtils.isNotBlank(group.getId())
				&& group.getId().length() > 1;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public boolean isShowTime() {
		return showTime;
	}

	/**
	 * Keys absent from the JSON keep the current values. "user" and "group" are replaced with
	 * freshly parsed objects only when present and non-null. The content is then passed to
	 * setContent, so only an instance of the right subclass, as getInstanse creates, keeps it.
	 */
	public void parseJson(JSONObject json) {
		if (json != null) {
			id = json.optString("id", id);
			type = json.optInt("type", type);
			state = json.optInt("state", state);
			sendProgress = json.optInt("sendProgress", sendProgress);
			createTime = json.optLong("createTime", createTime);
            // The flag is read as a boolean, or as an integer where 1 means true. Any other value
            // keeps the current flag.
            isSelf = json.opt("isSelf") instanceof Boolean ? json.optBoolean("isSelf", isSelf)
                    : json.optInt("isSelf", isSelf?1:0)==1;
            userMessageType = json.optString("userMessageType", userMessageType);

			if (!json.isNull("user")) {
				User user = new User();
				user.parseJson(json.optJSONObject("user"));
				this.user = user;
			}
			if (!json.isNull("group")) {
				Group group = new Group();
				group.parseJson(json.optJSONObject("group"));
				this.group = group;
			}

			setContent(json.optJSONObject("content"));
		}
	}

	public void setContent(JSONObject json) {

	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDbID(long dbID) {
		this.dbID = dbID;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Clearing the flag also sets sendProgress to 100, so getMessageListState then gives 0. To
	 * change that, call setSendProgress after this method.
	 */
	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
		if (!isSelf) {
			this.sendProgress = 100;
		}
	}

	public void setSendProgress(int sendProgress) {
		this.sendProgress = sendProgress;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser(User user) {
		this.user = user;
	}

    public void setUserMessageType(String userMessageType) {
        this.userMessageType = userMessageType;
    }
}
