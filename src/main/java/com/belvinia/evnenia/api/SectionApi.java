/*
 * Wraps each section-related server call (listing sections, links and groups; details; create,
 * update, follow, delete, recover, tag and role changes; publishing) in its own one-shot
 * CompatAsyncTask. Every task follows the same path: doInBackground builds form parameters from
 * the stored access token plus call-specific fields, picks an endpoint under
 * LinkConfig.getApiBaseUrl(), and sends it through NetService. It then turns the JsonResult into
 * an ApiResponse, where status 1 means success and 2 means failure. onPostExecute hands that
 * response to notifyResult, which routes it to the inherited listener's success or fail callback,
 * tagged with the caller's requestCode. Several calls also change the entity the caller passed in,
 * so the caller's object already holds the new state when the success callback fires.
 */
package com.belvinia.evnenia.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.GroupTopic;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.SectionTag;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.network.BaseResult;
import app.network.CompatAsyncTask;
import app.network.JsonResult;
import app.network.NetService;
import app.analytics.EventLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context and listener used by every task come from ApiBase. No method here returns data
 * directly. Each one starts a task and returns at once, so callers must set the listener
 * beforehand and match replies by requestCode.
 */
public class SectionApi extends ApiBase {

	public SectionApi(Context context) {
		super(context);
	}

	/**
	 * Loads a page of sections as Topic objects. type picks the endpoint and also decides how
	 * nextPage is sent. An empty or null nextPage requests the first page.
	 */
	public void loadSections(final int requestCode, final TypeUtil.FollowType type, final String nextPage) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				// Starting at failure status 2 means any path that never reaches setStatus(1) is
				// reported through onReturnFailResult.
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				// Blank or missing tokens are left out entirely rather than sent empty. A present
				// token is sent joined to the same fixed prefix used for the source field.
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				// The "all sections" list pages by page number, while every other type pages by
				// score. For example, ALLSECTION with "3" sends page=3, and a followed list with
				// "87.5" sends lastScore=87.5.
				if (!TextUtils.isEmpty(nextPage)) {
					if (type == TypeUtil.FollowType.ALLSECTION) {
						nameValuePairList.add(new BasicNameValuePair("page", nextPage));
					} else {
						nameValuePairList.add(new BasicNameValuePair("lastScore", nextPage));
					}
				}
				String url;
				// The type checks use ==, so a null type or any type not named here falls through
				// to the followed-sections endpoint.
				if (type == TypeUtil.FollowType.ALLSECTION) {
					url = LinkConfig.getApiBaseUrl() + "section/all/list";
				} else if (type == TypeUtil.FollowType.HOT_SECTION) {
					url = LinkConfig.getApiBaseUrl() + "api/section/hot.json";
				} else if (type == TypeUtil.FollowType.BROWSE) {
					url = LinkConfig.getApiBaseUrl() + "section/browse";
				} else {
					url = LinkConfig.getApiBaseUrl() + "section/followed";
				}
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				// Only a transport or server success reaches parsing. On failure, the server's
				// code and message are copied so the listener can show them.
				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<Topic> topicList = new ArrayList<>();
					try {
						// JSONArray.isNull(0) is true for an empty array as well as a null first
						// element, so an empty "data" array is skipped and "records" is tried
						// next.
						if (json != null && !json.isNull("data") && !json.getJSONArray("data").isNull(0)) {
							topicList = new Gson().fromJson(json.optString("data"), new TypeToken<List<Topic>>() {
							}.getType());
						} else if (json != null && !json.isNull("records") && !json.getJSONArray("records").isNull(0)) {
							topicList = new Gson().fromJson(json.optString("records"), new TypeToken<List<Topic>>() {
							}.getType());
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// When neither key holds a usable array, the list set here is the empty
					// ArrayList created above, not null.
					res.setList(topicList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			// With no listener attached, the finished response is dropped silently. Nothing is
			// queued for a listener set later.
			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The cast holds because doInBackground always returns an ApiResponse.
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Loads links for a section listing. type picks the feed, sectionId narrows it when present,
	 * and nextPage is sent as lastScore for score-based paging.
	 */
	public void loadLinks(final int requestCode, final TypeUtil.PageType type, final String sectionId, final String nextPage, final TypeUtil.SortType sort) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				if (!TextUtils.isEmpty(sectionId)) {
					nameValuePairList.add(new BasicNameValuePair("sectionId", sectionId));
				}
				if (!TextUtils.isEmpty(nextPage)) {
					nameValuePairList.add(new BasicNameValuePair("lastScore", nextPage));
				}
				// Sort is sent only for HOT or CREATE. Any other value, including null, omits it,
				// and getName() is never called on null because of the == checks.
				if (sort == TypeUtil.SortType.HOT || sort == TypeUtil.SortType.CREATE) {
					nameValuePairList.add(new BasicNameValuePair("sort", sort.getName()));
				}
				String url;
				// SECTION_FOLLOW and SECTION_DISCOVERED have their own endpoints. Every other
				// PageType, or null, uses the plain per-section links endpoint.
				if (type == TypeUtil.PageType.SECTION_FOLLOW) {
					url = LinkConfig.getApiBaseUrl() + "section/link/followed";
				} else if (type == TypeUtil.PageType.SECTION_DISCOVERED) {
					url = LinkConfig.getApiBaseUrl() + "api/section/links/recommend";
				} else {
					url = LinkConfig.getApiBaseUrl() + "section/links";
				}

				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<Link> linkList = new ArrayList<>();
					try {
						// Unlike loadSections, only the "data" key is read here. A response
						// carrying "records" yields an empty list with success status.
						if (json != null && !json.isNull("data") && !json.getJSONArray("data").isNull(0)) {
							linkList = new Gson().fromJson(json.optString("data"), new TypeToken<List<Link>>() {
							}.getType());
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					res.setList(linkList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Fetches full details for an existing section and writes them into the Topic the caller
	 * passed in. No list is attached to the response.
	 */
	public void loadSectionDetails(final int requestCode, final Topic section) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				// section must be non-null, since its id is read here to build the request.
				nameValuePairList.add(new BasicNameValuePair("sectionId", String.valueOf(section.getId())));
				String url = LinkConfig.getApiBaseUrl() + "section/details";
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					json = jsonResult.getJson();
					// Success is only reported when the response carries section data
					if (json != null && !json.isNull("data")) {
						// parseJson updates the caller's Topic in place, so the listener reads the
						// new details from that object rather than from the response.
						section.parseJson(json.optJSONObject("data"));
						res.setStatus(1);
					}
				} else {
					// This branch is reached only on a network or server failure. A successful
					// reply without "data" also ends as a failure, but with no code or message
					// set.
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Fetches other links from the same section as the given link, plus that section's Topic. Both
	 * results are stored on the Link itself, not in the response list.
	 */
	public void loadSameSectionLinks(final int requestCode, final Link link) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("topicId", String.valueOf(link.getTopicId())));
				nameValuePairList.add(new BasicNameValuePair("linkId", String.valueOf(link.getId())));
				// Unlike the other calls in this class, this endpoint is requested with GET, using
				// topicId and linkId as the parameters.
				JsonResult jsonResult = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "api/section/sameSectionLink", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					// Success is set before the body is examined, so a reply missing "data",
					// "links" or "topic" still reaches onReturnSucceedResult with the link
					// unchanged.
					res.setStatus(1);
					json = jsonResult.getJson();
					if (json != null && !json.isNull("data")) {
						JSONObject data = json.optJSONObject("data");
						if (data != null && !data.isNull("links")) {
							List<Link> linkList = new Gson().fromJson(data.optString("links"), new TypeToken<List<Link>>() {
							}.getType());
							// Gson builds ArrayList instances for List targets, which is why this
							// cast to ArrayList succeeds.
							link.setSectionRecommendList((ArrayList<Link>) linkList);
						}
						if (data != null && !data.isNull("topic")) {
							// The nested "topic" object becomes the link's Topic. The "links" and
							// "topic" keys are checked on their own, so either may be applied
							// without the other.
							Topic section = new Gson().fromJson(data.optString("topic"), new TypeToken<Topic>() {
							}.getType());
							link.setTopic(section);
						}
					}
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Lists deleted links or comments of a section. requestCode does double duty: it picks the
	 * endpoint and the element type, and it is also passed back to the listener.
	 */
	public void loadDeletedItems(final int requestCode, final String sectionId, final String lastScore) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("sectionId", sectionId));
				// The lastScore argument is sent under the name pageNumber, so callers pass a page
				// value here.
				nameValuePairList.add(new BasicNameValuePair("pageNumber", lastScore));
				// requestCode 0 lists deleted links, any other value deleted comments
				String url = "";
				if (requestCode == 0) {
					url = LinkConfig.getApiBaseUrl() + "api/section/delLinkList";
				} else {
					url = LinkConfig.getApiBaseUrl() + "api/section/delCommentList";
				}
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					// The raw list type lets one variable hold either Link or Comment elements,
					// depending on requestCode.
					List resultList = new ArrayList();
					try {
						if (json != null && !json.isNull("data") && !json.getJSONArray("data").isNull(0)) {
							// This must match the endpoint choice above. For example, requestCode
							// 0 parses Link objects from delLinkList, and requestCode 5 parses
							// Comment objects from delCommentList.
							if (requestCode == 0) {
								List<Link> linkList = new Gson().fromJson(json.optString("data"), new TypeToken<List<Link>>() {
								}.getType());
								if (linkList != null) {
									resultList.addAll(linkList);
								}
							} else {
								List<Comment> commentList = new Gson().fromJson(json.optString("data"), new TypeToken<List<Comment>>() {
								}.getType());
								if (commentList != null) {
									resultList.addAll(commentList);
								}
							}

						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					res.setList(resultList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Restores a deleted link or comment. requestCode 1 means a link and any other value means a
	 * comment. object is echoed back to the listener so the caller can tell which item was
	 * restored.
	 */
	public void recoverItem(final int requestCode, final String sectionId, final String linkId, final String commentId, final Object object) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				// No default status is set here, because both branches below set it explicitly.
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("sectionId", sectionId));
				nameValuePairList.add(new BasicNameValuePair("linkId", linkId));
				String url = "";
				if (requestCode == 1) {
					url = LinkConfig.getApiBaseUrl() + "api/section/recoveryLink";
				} else {
					// Only comment recovery sends commentId. linkId is sent in both cases.
					nameValuePairList.add(new BasicNameValuePair("commentId", commentId));
					url = LinkConfig.getApiBaseUrl() + "api/section/recoveryComment";
				}
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					if (json != null && !json.isNull("data")) {
						res.putString("data", json.optString("data"));
					}
					// object must be Serializable or null, or this cast throws a
					// ClassCastException inside the task. It is stored under "item" next to any
					// "data" string.
					res.putSerializable("item", (Serializable) object);
				} else {
					res.setStatus(2);
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Sends a section's edited image and notice to the server, keyed by the section's id.
	 */
	public void updateSection(final int requestCode, final Topic section) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("sectionId", String.valueOf(section.getId())));
				// Empty or null image and notice values are left out of the request instead of
				// being sent as blank fields.
				if (!TextUtils.isEmpty(section.getImgUrl())) {
					nameValuePairList.add(new BasicNameValuePair("imgUrl", section.getImgUrl()));
				}
				if (!TextUtils.isEmpty(section.getNotice())) {
					nameValuePairList.add(new BasicNameValuePair("notice", section.getNotice()));
				}
				JsonResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "section/update", nameValuePairList);

				// The JSON body is read but not used. A successful call reports only status 1,
				// with no list or data.
				if (jsonResult.getStatus() == 1) {
					json = jsonResult.getJson();
					res.setStatus(1);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Creates a section. On success, the server's "data" object is parsed into a Topic and
	 * returned as the only item of the response list.
	 */
	public void createSection(final int requestCode, final String name, final String imgUrl, final String notice) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));

				// name is always added, even when empty or null, while the optional image and
				// notice are added only when non-empty.
				nameValuePairList.add(new BasicNameValuePair("name", name));
				if (!TextUtils.isEmpty(imgUrl)) {
					nameValuePairList.add(new BasicNameValuePair("imgUrl", imgUrl));
				}
				if (!TextUtils.isEmpty(notice)) {
					nameValuePairList.add(new BasicNameValuePair("notice", notice));
				}
				JsonResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "section/create", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<Topic> sectionList = new ArrayList<>();
					// Without "data", success is still reported, but with an empty list, so
					// callers must check the size before reading the first item.
					if (json != null && !json.isNull("data")) {
						final Topic section = new Gson().fromJson(json.optString("data"), new TypeToken<Topic>() {
						}.getType());
						sectionList.add(section);
					}
					res.setList(sectionList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Publishes a new topic into a section. Each optional field, such as a survey title, survey
	 * items, a survey type or image list, is sent only when non-empty.
	 */
	public void publishTopic(final int requestCode, final String title, final String sectionId, final String content, final String multigraphUrl, final String url, final String surveyTitle, final String surveyItem, final String surveyType) {
		// The analytics event is logged once per call before the request starts, so it is recorded
		// even when publishing later fails.
		EventLogger.onEvent("topicPublish", "话题发布");
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));

				if (!TextUtils.isEmpty(title)) {
					nameValuePairList.add(new BasicNameValuePair("title", title));
				}
				if (!TextUtils.isEmpty(sectionId)) {
					nameValuePairList.add(new BasicNameValuePair("sectionId", sectionId));
				}
				if (!TextUtils.isEmpty(url)) {
					nameValuePairList.add(new BasicNameValuePair("url", url));
				}
				if (!TextUtils.isEmpty(content)) {
					nameValuePairList.add(new BasicNameValuePair("content", content));
				}
				if (!TextUtils.isEmpty(surveyTitle)) {
					nameValuePairList.add(new BasicNameValuePair("surveyTitle", surveyTitle));
				}
				if (!TextUtils.isEmpty(surveyItem)) {
					nameValuePairList.add(new BasicNameValuePair("surveyItem", surveyItem));
				}
				if (!TextUtils.isEmpty(surveyType)) {
					nameValuePairList.add(new BasicNameValuePair("surveyType", surveyType + ""));
				}
				if (!TextUtils.isEmpty(multigraphUrl)) {
					// The multigraphUrl argument is sent under the parameter name multigraphImgs.
					nameValuePairList.add(new BasicNameValuePair("multigraphImgs", multigraphUrl));
				}
				// This path differs from section creation by its leading "r/" segment.
				JsonResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "r/section/create", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<Link> linkList = new ArrayList<Link>();
					if (json != null) {
						// The whole response root is parsed as a Link, not a "data" child. The
						// section id is then set from the request, so the caller's list knows
						// where the new link belongs.
						final Link link = new Gson().fromJson(json.toString(), new TypeToken<Link>() {
						}.getType());
						link.setSectionId(sectionId);
						linkList.add(link);
					}
					res.setList(linkList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Loads shortcut entries as GroupTopic objects from the "records" array of the response.
	 */
	public void loadShortcuts(final int requestCode) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));

				String url = LinkConfig.getApiBaseUrl() + "section/shortcut";
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					try {
						json = jsonResult.getJson();
						List<GroupTopic> linkList = new ArrayList<>();
						// An empty or missing "records" array leaves the list empty. The list is
						// still attached, and the call still reports success.
						if (json != null && !json.isNull("records") && !json.getJSONArray("records").isNull(0)) {
							linkList = new Gson().fromJson(json.optString("records"), new TypeToken<List<GroupTopic>>() {
							}.getType());
						}
						res.setList(linkList);
					} catch (final JSONException e) {
						// On a parse error, status was already set to 1 above. This sets code 2
						// and a fixed message, and the response still goes to
						// onReturnSucceedResult without a list.
						res.setCode(2);
						res.setMessage("数据异常");
					}
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}

				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Loads section groups. The int argument is sent as orderNumber, and groups without children
	 * are filtered out before they reach the listener.
	 */
	public void loadGroupList(final int requestCode, final int timestamp) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("orderNumber", timestamp + ""));
				String url = LinkConfig.getApiBaseUrl() + "section/group/list.json";
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<GroupTopic> resultList = new ArrayList<>();
					try {
						if (json != null && !json.isNull("data") && !json.getJSONArray("data").isNull(0)) {
							List<GroupTopic> linkList = new Gson().fromJson(json.optString("data"), new TypeToken<List<GroupTopic>>() {
							}.getType());
							// Only keep groups that contain at least one child section
							if (linkList != null && linkList.size() > 0) {
								for (GroupTopic group : linkList) {
									// For example, groups A with two children, B with an empty
									// child list and C with a null child list yield a result of
									// just [A].
									if (group.getChild() != null && group.getChild().size() > 0) {
										resultList.add(group);
									}
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					res.setList(resultList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}

				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Loads the child sections of one group, using a time value for paging.
	 */
	public void loadGroupChildren(final int requestCode, final int groupId, final String timestamp) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("groupId", groupId + ""));
				// timestamp is sent unchanged as createTime. A null value is still added as a
				// parameter here, unlike the optional fields elsewhere.
				nameValuePairList.add(new BasicNameValuePair("createTime", timestamp));
				String url = LinkConfig.getApiBaseUrl() + "section/group/child.json";
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<Topic> resultList = new ArrayList<>();
					try {
						if (json != null && !json.isNull("data") && !json.getJSONArray("data").isNull(0)) {
							resultList = new Gson().fromJson(json.optString("data"), new TypeToken<List<Topic>>() {
							}.getType());
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					res.setList(resultList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}

				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Toggles whether the current user follows the section. The current isAttention value decides
	 * the direction, and the flag is flipped locally once the server accepts.
	 */
	public void followSection(final int requestCode, final Topic section) {
		// When checkLoginAndProfile returns true, no task starts and no listener callback fires at
		// all, so callers cannot count on a reply for every call.
		if (UserApi.checkLoginAndProfile(context, false)) {
			return;
		}
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("sectionId", String.valueOf(section.getId())));
				// For example, a section with isAttention true sends ops=CANCEL, and after success
				// its flag becomes false.
				if (section.isAttention()) {
					nameValuePairList.add(new BasicNameValuePair("ops", "CANCEL"));
				} else {
					nameValuePairList.add(new BasicNameValuePair("ops", "SET"));
				}
				BaseResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "section/follow", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					// The flip happens only after server success, so a failed request leaves the
					// caller's Topic in its previous state.
					section.setAttention(!section.isAttention());
					// The same mutated Topic instance is also put under "data", for listeners that
					// do not keep their own reference.
					res.putSerializable("data", section);
					res.setStatus(1);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Deletes one comment by id. The listener always finds a "data" string on success, either from
	 * the server or from a local resource.
	 */
	public void deleteComment(final int requestCode, final Comment comment) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("commentId", comment.getId() + ""));
				JsonResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "section/comment/del", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					json = jsonResult.getJson();
					if (json != null && !json.isNull("data")) {
						res.putString("data", json.optString("data"));
					} else {
						// When the server sends no "data", the localized delete_success string is
						// used instead, so "data" is never missing on success.
						res.putString("data", context.getString(R.string.delete_success));
					}
					res.setStatus(1);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Deletes a link by id. Success carries no payload, and the Link object itself is not
	 * modified.
	 */
	public void deleteLink(final int requestCode, final Link link) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("linkId", link.getId() + ""));
				BaseResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "section/link/del", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Changes a user's role in a section. BANNED toggles the ban, and any other UserType toggles
	 * manager rights. The current flags on user decide whether the change is set or cancelled.
	 */
	public void updateUserRole(final int requestCode, final String sectionId, final User user, final TypeUtil.UserType type) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings userSetting = UserSettings.Companion.getInstanceLazy();
				final String accessToken = userSetting.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				// The user is identified to the server by jid, not by a numeric id.
				nameValuePairList.add(new BasicNameValuePair("jid", user.getJid()));
				nameValuePairList.add(new BasicNameValuePair("sectionId", sectionId));
				String url = LinkConfig.getApiBaseUrl();
				if (type == TypeUtil.UserType.BANNED) {
					// A banned user sends ops=CANCEL and an unbanned one sends ops=SET, both to
					// the same ban endpoint.
					nameValuePairList.add(new BasicNameValuePair("ops", user.isBanned() ? "CANCEL" : "SET"));
					url = url + "section/user/ban";
				} else {
					// Manager changes use separate add and remove endpoints instead of an ops
					// field, chosen by the user's current isManager flag.
					if (user.isManager()) {
						url = url + "section/manager/remove";
					} else {
						url = url + "section/manager/add";
					}
				}
				BaseResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					// This re-checks type so the flag that flips matches the endpoint used. For
					// example, a manager removed with success ends with isManager false.
					if (type == TypeUtil.UserType.BANNED) {
						user.setBanned(!user.isBanned());
					} else {
						user.setManager(!user.isManager());
					}
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Loads the available section tags as SectionTag objects, and also caches the raw response
	 * through UserApi when it holds any tags.
	 */
	public void loadSectionTags(final int requestCode) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				JsonResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "section/tag/list", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<SectionTag> linkList = new ArrayList<SectionTag>();
					try {
						if (json != null && !json.isNull("data") && !json.getJSONArray("data").isNull(0)) {
							new UserApi(context);
							// The cache receives the full response JSON, not only the "data"
							// array. This happens before Gson parsing, so the cache is written
							// even if the parse step then fails.
							UserApi.setTagList(context, json.toString());
							linkList = new Gson().fromJson(json.optString("data"), new TypeToken<List<SectionTag>>() {
							}.getType());
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					res.setList(linkList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}

				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Toggles a tag on a link. An empty tag on the link means set the given tag, and any existing
	 * tag means cancel. The link's tag field is updated only after the server accepts.
	 */
	public void toggleLinkTag(final int requestCode, final Link link, final SectionTag tag) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings userSetting = UserSettings.Companion.getInstanceLazy();
				final String accessToken = userSetting.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("linkId", link.getId() + ""));
				// Only the one given tag id is sent under tagIds.
				nameValuePairList.add(new BasicNameValuePair("tagIds", tag.getId()));
				nameValuePairList.add(new BasicNameValuePair("ops", TextUtils.isEmpty(link.getTag()) ? "SET" : "CANCEL"));
				BaseResult jsonResult = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "section/link/tag/add", nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					// The same emptiness test as the ops choice is repeated here. For example, an
					// untagged link gets tag.getId(), and a tagged one is reset to "".
					if (TextUtils.isEmpty(link.getTag())) {
						link.setTag(tag.getId());
					} else {
						link.setTag("");
					}
					res.setStatus(1);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}
				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Lists a section's managers or its banned users. Every returned User is marked with the
	 * matching flag, so later role toggles start from the right state.
	 */
	public void loadUsersByType(final int requestCode, final String sectionId, final TypeUtil.UserType userType, final String sectionBanTime) {
		new CompatAsyncTask() {
			@Override
			protected ApiResponse doInBackground(final Object... params) {
				ApiResponse res = new ApiResponse();
				res.setStatus(2);
				JSONObject json = null;
				final List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
				final UserSettings user = UserSettings.Companion.getInstanceLazy();
				final String accessToken = user.getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					nameValuePairList.add(new BasicNameValuePair("access_token", "YOUR_API_SOURCE_KEY" + accessToken));
				}
				nameValuePairList.add(new BasicNameValuePair("source", "YOUR_API_SOURCE_KEY"));
				nameValuePairList.add(new BasicNameValuePair("sectionId", sectionId));
				if (!TextUtils.isEmpty(sectionBanTime)) {
					// sectionBanTime is optional and sent only when non-empty.
					nameValuePairList.add(new BasicNameValuePair("sectionBanTime", sectionBanTime));
				}
				String url = "";
				// Only MANAGER selects the manager list. Any other UserType, or null, loads banned
				// users.
				if (userType == TypeUtil.UserType.MANAGER) {
					url = LinkConfig.getApiBaseUrl() + "section/manager/list";
				} else {
					url = LinkConfig.getApiBaseUrl() + "section/banned/user";
				}
				JsonResult jsonResult = NetService.doPost(context, url, nameValuePairList);

				if (jsonResult.getStatus() == 1) {
					res.setStatus(1);
					json = jsonResult.getJson();
					List<User> linkList = new ArrayList<>();
					try {
						if (json != null && !json.isNull("data") && !json.getJSONArray("data").isNull(0)) {
							linkList = new Gson().fromJson(json.optString("data"), new TypeToken<List<User>>() {
							}.getType());
							// The flags are set on the client because later calls rely on them.
							// updateUserRole chooses SET or CANCEL and add or remove from these
							// same fields.
							for (User u : linkList) {
								if (userType == TypeUtil.UserType.BANNED) {
									u.setBanned(true);
								} else {
									u.setManager(true);
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					res.setList(linkList);
				} else {
					res.setCode(jsonResult.getCode());
					res.setMessage(jsonResult.getMessage());
				}

				return res;
			}

			protected void notifyResult(final ApiResponse res) {
				if (listener == null) {
					return;
				}
				if (res.getStatus() == 1) {
					listener.onReturnSucceedResult(requestCode, res);
				} else {
					listener.onReturnFailResult(requestCode, res);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				notifyResult((ApiResponse) result);
			}

		}.executeCompat("");
	}
}
