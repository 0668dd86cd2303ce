/*
 * Message model exchanged with the server, serialized with the gson instance inherited from
 * BaseObject. toString returns that JSON, which is the exact text Worker sends over the socket. A
 * shared PING instance whose only field is message_type 0 is built in the static block.
 */
package com.belvinia.im;

import com.belvinia.im.base.BaseObject;

import java.util.Date;

public class Message extends BaseObject {
	/**
	 * Single shared instance, so any change to its fields is seen by every user of PING.
	 */
	public static Message PING = null;
	private String content;
	private Date create_time;
	private String id;
	private String from_id;
	private String to_id;
	private String group_id;
	/**
	 * Boxed so that a type missing from incoming JSON stays null, and Worker drops such messages.
	 */
	private Integer message_type;

	public String getContent() {
		return this.content;
	}

	public Date getCreate_time() {
		return this.create_time;
	}

	public String getFrom_id() {
		return this.from_id;
	}

	public String getGroup_id() {
		return this.group_id;
	}

	public String getId() {
		return this.id;
	}

	public Integer getMessage_type() {
		return this.message_type;
	}

	public String getTo_id() {
		return this.to_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage_type(Integer message_type) {
		this.message_type = message_type;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}
	
	@Override
	public String toString() {
		return this.gson.toJson(this);
	}
	 
	static{
		PING = new Message();
		PING.setMessage_type(0);
	}
}
