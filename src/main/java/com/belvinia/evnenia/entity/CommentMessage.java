/*
 * Comment chat message carrying the comment text, a comment id and four link fields. All six
 * values round-trip through the JSON "content" object via getContent and setContent, and the
 * constructor fixes the type at 4.
 */
package com.belvinia.evnenia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论信息
 */
public class CommentMessage extends Message {

	// 评论内容
	private String content;

	private String linkTitle;
	private int linkId;
	// 评论ID
	private int commentId;
	private String linkImgUrl;
	private String linkTitleContent;

	/**
	 * Type 4 is the value that Message.getInstanse maps to this class.
	 */
	public CommentMessage() {
		this.type = 4;
	}

	public String getCommentContent() {
		return content;
	}

	public int getCommentId() {
		return commentId;
	}

	/**
	 * The comment text is stored under "content". getCommentContent returns only that text, while
	 * this method returns the whole object.
	 */
	@Override
	public JSONObject getContent() {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			json.put("linkTitle", linkTitle);
			json.put("linkId", linkId);
			json.put("commentId", commentId);
			json.put("linkImgUrl", linkImgUrl);
			json.put("linkTitleContent", linkTitleContent);
		} catch (JSONException e) {

		}
		return json;
	}

	public int getLinkId() {
		return linkId;
	}

	public String getLinkImgUrl() {
		return linkImgUrl;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public String getLinkTitleContent() {
		return linkTitleContent;
	}

	/**
	 * A null comment text yields the prefix followed by the word null.
	 */
	@Override
	public String getSummary() {
		return "[评论]" + content;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	/**
	 * Each missing key keeps the current value, so a partial object updates only the keys it
	 * contains.
	 */
	@Override
	public void setContent(JSONObject json) {
		if (json != null) {
			content = json.optString("content", content);
			linkTitle = json.optString("linkTitle",linkTitle);
			linkId = json.optInt("linkId",linkId);
			commentId = json.optInt("commentId",commentId);
			linkImgUrl = json.optString("linkImgUrl",linkImgUrl);
			linkTitleContent = json.optString("linkTitleContent",linkTitleContent);
		}
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}

	public void setLinkImgUrl(String linkImgUrl) {
		this.linkImgUrl = linkImgUrl;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public void setLinkTitleContent(String linkTitleContent) {
		this.linkTitleContent = linkTitleContent;
	}
	
	/**
	 * This overload sets the comment text alone, while the JSON overload reads all six fields.
	 */
	public void setContent(String content) {
		this.content = content;
	}
}
