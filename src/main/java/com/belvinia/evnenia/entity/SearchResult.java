/*
 * Holds one page of search results as parsed from a server JSON reply, and can write part of it
 * back to JSON. parseJson is the main entry: it overlays scalar fields and fills the link, user,
 * section, comment and topic lists from several possible keys. buildJson writes the scalars and
 * three of those lists. getTypeList and setTypeList pick a list by a search-type code, so callers
 * can handle one kind of result without knowing which field holds it. Other lists stay null until
 * parsed or set.
 */
package com.belvinia.evnenia.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Serializable {
	private static final String TAG = "SearchResult";
	/**
	 * Search-type codes, compared as strings against the type field and the tag passed to
	 * getTypeList and setTypeList.
	 */
	public static final String TYPE_ALL = "1";//综合
	public static final String TYPE_LINK = "2";
	public static final String TYPE_USER = "3";
	public static final String TYPE_TOPIC = "4";
	public static final String TYPE_FAVOURITE_LINK = "5";
	public static final String TYPE_FAVOURITYE_COMMENT = "6";

	public static final String TYPE_SECTION = "7";//添加新版搜索新增类型
	public static final String TYPE_SECTION_ID = "8";//按类型搜索消息版主id
	public static final String TYPE_SECTION_MEMBER = "9";//按类型搜索消息成员id
	public final static String TYPE_PUBLISH_SECTION = "10";

	protected String destJid;

	protected int linksItems; // 链接搜索的结果数
	protected int userItems; // 找人搜索的结果数
	protected int total;//通过搜索的总数查询结果
	protected String timeType; // 时间类型参数
	protected int page; // 查询的第几页数据
	protected int code;
	public String description; // 描述

	protected String title; // 标题

	protected List<Link> linksList; // 链接搜索结果

	protected List<Topic> sectionList; // 话题搜索结果

	protected List<User> userList; // 找人

	protected List<PersonComment> comments;// 找评论
	protected List<Topic> topicList;//综合搜索的版块
	protected String type; // 搜索的类型
	protected List<Link> allLinksList;//综合搜索的链接列表

	/**
	 * Only allLinksList starts as an empty list. The other lists stay null until parseJson or a
	 * setter fills them.
	 */
	public SearchResult() {
		allLinksList = new ArrayList<Link>();
	}

	/**
	 * Writes the scalar fields, then only linksList, userList and comments, each as an array built
	 * from the item's own buildJson. A list that is null or empty leaves its key out entirely.
	 * sectionList, topicList and allLinksList are never written. On a JSONException the error is
	 * logged and the fields put so far are still returned.
	 */
	public JSONObject buildJson() {
		JSONObject result = new JSONObject();

		try {
			result.put("title", title);
			result.put("timeType", timeType);
			result.put("destJid", destJid);
			result.put("linksItems", linksItems);
			result.put("userItems", userItems);
			result.put("page", page);
			result.put("code", code);
			result.put("type", type);
			result.put("description", description);
			result.put("total", total);
			if (linksList != null && linksList.size() > 0) {
				JSONArray items = new JSONArray();
				for (int i = 0; i < linksList.size(); i++) {
					Link link = linksList.get(i);
					JSONObject user = link.buildJson();
					items.put(user);
				}
				result.put("linksList", items);
			}

			if (userList != null && userList.size() > 0) {
				JSONArray items = new JSONArray();
				for (int i = 0; i < userList.size(); i++) {
					User user = userList.get(i);
					JSONObject jsonUser = user.buildJson();
					items.put(jsonUser);
				}
				result.put("userList", items);
			}
			if (this.comments != null && this.comments.size() > 0) {
				JSONArray items = new JSONArray();
				for (int i = 0; i < comments.size(); i++) {
					PersonComment comment = this.comments.get(i);
					JSONObject jsonUser = comment.buildJson();
					items.put(jsonUser);
				}
				result.put("comments", items);
			}

		} catch (JSONException e) {
			Logger.d(TAG, e);
		}
		return result;
	}

	public List<Link> getAllLinksList() {
		return allLinksList;
	}

	public int getCode() {
		return code;
	}

	public List<PersonComment> getComments() {
		return comments;
	}

	public String getDescription() {
		return description;
	}

	public String getDestJid() {
		return destJid;
	}

	public int getLinksItems() {
		return linksItems;
	}

	public List<Link> getLinksList() {
		return linksList;
	}

	public int getPage() {
		return page;
	}

	public List<Topic> getSectionList() {
		return sectionList;
	}

	public String getTimeType() {
		return timeType;
	}

	public String getTitle() {
		return title;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}

	public int getTotal() {
		return total;
	}

	public String getType() {
		return type;
	}

	/**
	 * Same as getTypeList(type), using the type most recently parsed or set.
	 */
	public List getTypeList() {
		return getTypeList(getType());
	}

	/**
	 * Maps a type code to the list that holds its results. For example "5" returns linksList, and
	 * so does "7". "9" returns userList, "6" returns comments and "10" returns topicList. Codes
	 * "1", "4" and "8", or any unknown tag, return null.
	 */
	public List getTypeList(String tag) {
		if (TYPE_LINK.equals(tag) || TYPE_FAVOURITE_LINK.equals(tag)) {
			return linksList;
		} else if (TYPE_USER.equals(tag) || TYPE_SECTION_MEMBER.equals(tag)) {
			return userList;
		} else if (TYPE_FAVOURITYE_COMMENT.equals(tag)) {
			return comments;
		} else if (TYPE_SECTION.equals(tag)) {
			return this.linksList;
		} else if (TYPE_PUBLISH_SECTION.equals(tag)) {
			return this.topicList;
		}
		return null;
	}

	public int getUserItems() {
		return userItems;
	}

	public List<User> getUserList() {
		return userList;
	}

	/**
	 * Overlays the fields with values from item. Each opt call falls back to the current value, so
	 * a missing key keeps what was there before. A null item changes nothing.
	 */
	public void parseJson(JSONObject item) {
		if (item == null) {
			return;
		}
		title = item.optString("title", title);

		timeType = item.optString("timeType", timeType);
		destJid = item.optString("destJid", destJid);
		linksItems = item.optInt("linksItems", linksItems);
		userItems = item.optInt("userItems", userItems);

		total = item.optInt("total", total);
		page = item.optInt("page", page);
		code = item.optInt("code", code);
		type = item.optString("type", type);
		description = item.optString("description", description);

		// A userList that is empty or not an array leaves the old userList in place.
		if (!item.isNull("userList")) {
			JSONArray items = item.optJSONArray("userList");
			if (items != null && items.length() > 0) {
				List<User> users = new ArrayList<User>();
				for (int i = 0; i < items.length(); i++) {
					User user = new User();
					// Entries that are JSON null compare equal to null, so they are skipped rather
					// than parsed into an empty User.
					if (!items.opt(i).equals(null)) {
						user.parseJson((JSONObject) items.opt(i));
						users.add(user);
					}
				}
				setUserList(users);
			}
		}

		// Unlike userList, an empty linksList array still replaces the field, in this case with an
		// empty list.
		if (!item.isNull("linksList")) {
			JSONArray items = item.optJSONArray("linksList");
			ArrayList<Link> linkList = new ArrayList<Link>();
			if (items != null && items.length() > 0) {
				Gson gson = new Gson();
				// Gson re-parses the raw array text into Link objects. It does not go through
				// Link.parseJson.
				linkList = gson.fromJson(item.optString("linksList"), new TypeToken<List<Link>>() {
				}.getType());
			}
			setLinksList(linkList);
		}

		if (!item.isNull("sectionList")) {
			JSONArray items = item.optJSONArray("sectionList");
			ArrayList<Topic> sectionList = new ArrayList<Topic>();
			if (items != null && items.length() > 0) {
				Gson gson = new Gson();
				sectionList = gson.fromJson(item.optString("sectionList"), new TypeToken<List<Topic>>() {
				}.getType());
			}
			setSectionList(sectionList);
		}
		// Each entry is cast to JSONObject and parsed. As with userList, an empty array leaves
		// comments unchanged.
		if (!item.isNull("comments")) {
			JSONArray items = item.optJSONArray("comments");
			if (items != null && items.length() > 0) {
				List<PersonComment> comments = new ArrayList<PersonComment>();
				for (int i = 0; i < items.length(); i++) {
					PersonComment comment = new PersonComment();
					comment.parseJson((JSONObject) items.opt(i));
					comments.add(comment);
				}
				setComments(comments);
			}
		}
		//综合搜索的版块和链接数据
		if (!item.isNull("sections")) {
			String sectionStr = item.optString("sections");
			if (!TextUtils.isEmpty(sectionStr)) {
				List<Topic> sections;
				Gson gson = new Gson();
				sections = gson.fromJson(sectionStr, new TypeToken<List<Topic>>() {
				}.getType());
				if (sections != null) {
					setTopicList(sections);
				}
			}
		}

		// Runs after the linksList block. When a reply carries both "linksList" and "links", the
		// "links" data is the one left in linksList.
		if (!item.isNull("links")) {
			String sectionStr = item.optString("links");
			if (!TextUtils.isEmpty(sectionStr)) {
				List<Link> links;
				Gson gson = new Gson();
				links = gson.fromJson(sectionStr, new TypeToken<List<Link>>() {
				}.getType());
				if (links != null) {
					setLinksList(links);
				}
			}
		}

	}

	public void parseJsonLinks() {

	}

	public void setAllLinksList(List<Link> allLinksList) {
		this.allLinksList = allLinksList;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setComments(List<PersonComment> comments) {
		this.comments = comments;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDestJid(String destJid) {
		this.destJid = destJid;
	}

	public void setLinksItems(int linksItems) {
		this.linksItems = linksItems;
	}

	public void setLinksList(List<Link> linksList) {
		this.linksList = linksList;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSectionList(List<Topic> sectionList) {
		this.sectionList = sectionList;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopicList(List<Topic> topicList) {
		this.topicList = topicList;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Only the codes "2", "3" and "6" store the list. Any other tag, including "5" and "9" that
	 * getTypeList reads, is ignored. The raw List is assigned without checking its element type.
	 */
	public void setTypeList(String tag, List list) {
		if (TYPE_LINK.equals(tag)) {
			linksList = list;
		} else if (TYPE_USER.equals(tag)) {
			userList = list;
		} else if (TYPE_FAVOURITYE_COMMENT.equals(tag)) {
			comments = list;
		}

	}

	public void setUserItems(int userItems) {
		this.userItems = userItems;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

}
