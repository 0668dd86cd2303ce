/*
 * Talks to the comment backend: posts comments with an optional image, loads a link's comment tree
 * and then the comment bodies in pages of 20 top-level threads, casts and cancels votes, toggles a
 * comment's self status, and fetches and submits a questionnaire. Each public operation runs in a
 * CompatAsyncTask. doInBackground fills an ApiResponse whose code starts at 2 and becomes 1 only
 * on success, and onPostExecute routes it to the listener's success or failure callback with the
 * caller's requestID. The tree helpers work in order: buildChildren builds bare nodes, a sort
 * method orders them and sets sort, depth and sibling counts, appendCommentIds collects one page's
 * ids, and mergeComments swaps the fetched bodies into the tree. highlightId, containsHighlight
 * and pageIndex are instance fields shared by successive loadLinkComments calls on the same
 * object.
 */
package com.belvinia.evnenia.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.QuestionData;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;

import app.config.LinkConfig;
import app.chat.db.UserSettings;
import app.network.BaseResult;
import app.network.CompatAsyncTask;
import app.network.DownloadListener;
import app.network.JsonResult;
import app.network.NetService;
import app.analytics.EventLogger;
import app.tracker.PageTracker;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi extends ApiBase {
    public CommentApi(Context context) {
        super(context);
    }

    /**
     * Recursively attaches replies to a comment. treeMap maps a comment id, as a decimal string,
     * to the array of its child ids. Each child gets its score from scores and its creation time
     * from timeMap, both keyed the same way. A comment with no treeMap entry keeps whatever
     * children it already had. With treeMap {"5":[7,8],"7":[9]}, comment 5 gets children 7 and 8,
     * each with brothersCount 2, and 7 then gets child 9 with brothersCount 1.
     */
    private void buildChildren(Comment comment, JSONObject jsonObject_treeMap, JSONObject jsonObject_Scores, JSONObject jsonObject_timeMap) {
        if (!jsonObject_treeMap.isNull("" + comment.getId())) {
            JSONArray childArray = jsonObject_treeMap.optJSONArray("" + comment.getId());
            ArrayList<Comment> children = new ArrayList<Comment>();
            for (int j = 0; j < childArray.length(); j++) {
                int child_id = childArray.optInt(j);
                Comment child = new Comment();
                child.setId(child_id);
                // The sibling count set here is provisional; the sort methods later overwrite it
                // with the size of the sorted sibling list.
                child.setBrothersCount(childArray.length());
                child.setParent(comment);
                // optDouble returns NaN for a missing key and optLong returns 0, so a child absent
                // from scores or timeMap gets a NaN score or a zero time.
                child.setScore((float) jsonObject_Scores.optDouble("" + child_id));
                child.setCreated_time(jsonObject_timeMap.optLong(String.valueOf(child_id)));
                children.add(child);
                buildChildren(child, jsonObject_treeMap, jsonObject_Scores, jsonObject_timeMap);
            }
            comment.setChildren(children);
        }
    }

    /**
     * Shared implementation of both post methods. The analytics event is logged on the caller's
     * thread before the task starts. In the background it uploads the image first when imgPath is
     * non-empty, then creates the comment with the returned picture URL. A failed upload ends the
     * task without creating the comment.
     */
    private void postCommentWithImage(final int requestID, final int linkId, final String linkRecommendCategory, final String content, final String imgPath, final int parentId, final int mBlp, final boolean mlinkIsRead) {
        EventLogger.logComment(linkId,linkRecommendCategory,PageTracker.currentPage());
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                // Code 2 is the default failure value; deliverResult treats any code other than 1
                // as a failure.
                response.setCode(2);
                String pictureUrl = "";
                String accessToken = UserSettings.Companion.getInstance().getAccessToken();
                // A blank stored token ends the task before any network call, with total -61439
                // and the message "not login".
                if (StringUtils.isBlank(accessToken)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                // Every request in this class sends the token with the same constant prefix.
                accessToken = "YOUR_APP_KEY" + accessToken;
                if (!TextUtils.isEmpty(imgPath)) {
                    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                    params1.add(new BasicNameValuePair("access_token", accessToken));
                    params1.add(new BasicNameValuePair("source", "YOUR_APP_KEY"));
                    // 调用API上传文件
                    String uploadUrl = LinkConfig.getApiBaseUrl() + "upload.json";
                    File file = new File(imgPath);
                    BasicNameValuePair param = null;
                    // When the file is missing or zero bytes long, param stays null and uploadFile
                    // receives null as the file parameter.
                    if (file.exists() && file.length() > 0) {
                        param = new BasicNameValuePair("file", file.getAbsolutePath());
                    }
                    JsonResult jsonResult = NetService.uploadFile(context, uploadUrl, params1, param,
                            new DownloadListener() {
                                // 上传过程中，在进度条更新的时候回调
                                @Override
                                public void onProgress(int progress) {
                                    // Upload progress is forwarded through publishProgress, and
                                    // 100 is published once the upload result has been read.
                                    publishProgress(progress);
                                }

                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    if (jsonResult.getStatus() == 1) {
                        JSONArray array = jsonResult.getJson().optJSONArray("data");
                        // An absent or empty data array makes get(0) throw JSONException, which is
                        // caught below, so the comment is still posted with pictureUrl left empty.
                        if (array == null) {
                            array = new JSONArray();
                        }
                        try {
                            JSONObject json_temp = (JSONObject) array.get(0);
                            if (!json_temp.isNull("imgUrl")) {
                                pictureUrl = json_temp.optString("imgUrl");
                                if (TextUtils.isEmpty(pictureUrl))
                                    pictureUrl = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        publishProgress(100);
                    } else {
                        // An upload failure returns at once with the upload's server code and
                        // message, so comments/create.json is never called.
                        response.setCode(2);
                        response.setTotal(jsonResult.getCode());
                        response.setMessage(jsonResult.getMessage());
                        return response;
                    }

                }
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(new BasicNameValuePair("access_token", accessToken));
                params2.add(new BasicNameValuePair("id", "" + linkId));
                params2.add(new BasicNameValuePair("content", content));
                params2.add(new BasicNameValuePair("newClient", "1"));
                // linkIsRead=false is sent only when the caller passes true and the user's cache
                // has no entry under this link id. postComment always passes false.
                if (mlinkIsRead && !(UserSettings.Companion.getInstance().getCache().containsKey("" + linkId))) {
                    params2.add(new BasicNameValuePair("linkIsRead", "false"));
                }
                if (!TextUtils.isEmpty(pictureUrl))
                    params2.add(new BasicNameValuePair("pictureUrl", pictureUrl));
                String api_url = LinkConfig.getApiBaseUrl() + "comments/create.json";
                // A positive parentId makes the comment a reply, and a positive mBlp adds the
                // assent field. postComment passes -1 for mBlp, so it never sends assent.
                if (parentId > 0) {
                    params2.add(new BasicNameValuePair("parent_id", "" + parentId));
                }
                if (mBlp > 0) {
                    params2.add(new BasicNameValuePair("assent", "" + mBlp));
                }
                JsonResult result = NetService.doPost(context, api_url, params2);
                if (result.getStatus() == 1) {
                    response.setCode(1);
                    // The cache is keyed by parent id for replies and by link id for top-level
                    // comments. A parentId of 0 or -1 takes the top-level branch here too.
                    if (parentId > 0) {
                        EvneNiaApp.removeCacheValue(1, String.valueOf(parentId));
                    } else {
                        EvneNiaApp.removeCacheValue(2, String.valueOf(linkId));
                    }
                    JSONObject json = result.getJson();
                    // A missing "comment" object still counts as success; the response then simply
                    // has no "comment" entry.
                    if (json != null && !json.isNull("comment")) {
                        String result_json = json.optString("comment");
                        Comment comment = new Gson().fromJson(result_json, new TypeToken<Comment>() {
                        }.getType());
                        response.putSerializable("comment", comment);
                    }
                } else {
                    response.setTotal(result.getCode());
                    response.setMessage(result.getMessage());
                }
                return response;
            }

            // Runs on the main thread via onPostExecute. When no listener is set the result is
            // dropped, and the other tasks in this class do the same.
            protected void deliverResult(ApiResponse result) {
                if (listener == null)
                    return;
                if (result.getCode() == 1) {
                    listener.onReturnSucceedResult(requestID, result);
                } else {
                    listener.onReturnFailResult(requestID, result);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                deliverResult((ApiResponse) result);
            }
        }.executeCompat("");
    }

    /**
     * Walks the tree skeleton and replaces each node that has a matching fetched comment, found by
     * indexOf and so by Comment.equals. Before the swap, the tree-only fields (sort, depth,
     * parent, children, sibling count, line depths) are copied onto the fetched object. Recursion
     * then descends into the copied children list, so replies that were fetched in the same batch
     * are swapped too. Nodes with no match stay as bare skeletons. When cmtTree is a subList view,
     * set() writes through to the backing tree.
     */
    private void mergeComments(List<Comment> cmtTree, ArrayList<Comment> comments) {
        if (cmtTree == null || comments == null) {
            return;
        }
        for (int i = 0; i < cmtTree.size(); i++) {
            Comment treeComment = cmtTree.get(i);
            int idx = comments.indexOf(treeComment);
            if (idx >= 0) {
                Comment comment = comments.get(idx);
                comment.setBrothersCount(treeComment.getBrothersCount());
                comment.setSort(treeComment.getSort());
                comment.setParent(treeComment.getParent());
                comment.setChildren(treeComment.getChildren());
                comment.setDepth(treeComment.getDepth());
                comment.setLineDepths(treeComment.getLineDepths());
                cmtTree.set(i, comment);
            }
            mergeComments(cmtTree.get(i).getChildren(), comments);
        }
    }

    // 统计评论树中的评论总数
    protected int countComments(ArrayList<Comment> commentTree) {
        if (commentTree == null)
            return 0;
        int counts = commentTree.size();
        if (counts <= 0)
            return counts;
        for (Comment comment : commentTree) {
            if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                counts += countComments(comment.getChildren());
            }
        }
        return counts;
    }

    /**
     * Appends ids in pre-order, each followed by a comma. Roots 5 (with child 7) and 9 give
     * "5,7,9,". The method also sets containsHighlight when any visited id equals highlightId.
     */
    private void appendCommentIds(StringBuffer sbIds, List<Comment> comments) {
        if (comments != null && comments.size() > 0) {
            for (Comment comment : comments) {
                if (comment.getId() == highlightId) {
                    containsHighlight = true;
                }
                sbIds.append(comment.getId() + ",");
                appendCommentIds(sbIds, comment.getChildren());
            }
        }
    }

    /**
     * Posts the token to the questionnaire endpoint and parses "data" into a QuestionData. Parsing
     * happens before the status check.
     */
    public void fetchQuestionnaire(final int requestID) {
        new CompatAsyncTask() {

            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                String accessToken = UserSettings.Companion.getInstance().getAccessToken();
                if (StringUtils.isBlank(accessToken)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                accessToken = "YOUR_APP_KEY" + accessToken;
                params2.add(new BasicNameValuePair("access_token", accessToken));
                String api_url = LinkConfig.getApiBaseUrl() + "user/perDayCommentCountApply/questionnaire";
                JsonResult result = NetService.doPost(context, api_url, params2);

                JSONObject json = result.getJson();
                QuestionData questionData = null;
                if (json != null && !json.isNull("data")) {
                    String result_json = json.optString("data");
                    questionData = new Gson().fromJson(result_json, new TypeToken<QuestionData>() {
                    }.getType());
                }
                // Success needs both status 1 and a parsed QuestionData. Status 1 with no data
                // still takes the failure branch and copies the server's code and message.
                if (result.getStatus() == 1 && questionData != null) {
                    response.putSerializable("data", questionData);
                    response.setCode(1);
                } else {
                    response.setTotal(result.getCode());
                    response.setMessage(result.getMessage());
                }
                return response;
            }

            protected void deliverResult(ApiResponse result) {
                if (listener == null)
                    return;
                if (result.getCode() == 1) {
                    listener.onReturnSucceedResult(requestID, result);
                } else {
                    listener.onReturnFailResult(requestID, result);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                deliverResult((ApiResponse) result);
            }
        }.executeCompat("");
    }

    /**
     * isCancle only decides whether the analytics event is logged. The endpoint comes from the
     * object's current selfStatus: true calls the del endpoint and false calls the add endpoint.
     * Only Comment and PersonComment are recognised; any other object leaves id at 0 and the URL
     * empty.
     */
    public void toggleSelfStatus(final int requestID, boolean isCancle, final Object object) {
        if (isCancle) {
            EventLogger.logEvent("commentOperate","私藏");
        }
        new CompatAsyncTask() {

            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                String accessToken = UserSettings.Companion.getInstance().getAccessToken();
                if (StringUtils.isBlank(accessToken)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                accessToken = "YOUR_APP_KEY" + accessToken;
                params1.add(new BasicNameValuePair("access_token", accessToken));
                String api_url = "";
                int id = 0;
                if (object instanceof Comment) {
                    id = ((Comment) (object)).getId();
                    api_url = LinkConfig.getApiBaseUrl() + (((Comment) object).getSelfStatus() ? "api/comments/self/del.json" : "api/comments/self/add.json");
                } else if (object instanceof PersonComment) {
                    id = ((PersonComment) (object)).getId();
                    api_url = LinkConfig.getApiBaseUrl() + (((PersonComment) object).getSelfStatus() ? "api/comments/self/del.json" : "api/comments/self/add.json");
                }
                params1.add(new BasicNameValuePair("commentId", "" + id));
                // jid is the username stored in UserSettings.
                params1.add(new BasicNameValuePair("jid", UserSettings.Companion.getInstance().getUsername()));
                JsonResult result = NetService.doPost(context, api_url, params1);

                if (result.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result.getJson();
                    // The caller's object has its selfStatus flipped in place, on the background
                    // thread, only when the call succeeded and returned JSON. That same object is
                    // returned under "comment" together with the server's msg.
                    if (json != null) {
                        if (object instanceof Comment) {
                            Comment nComment = (Comment) object;
                            nComment.setSelfStatus(!nComment.getSelfStatus());
                            response.putSerializable("comment", nComment);
                        } else if (object instanceof PersonComment) {
                            PersonComment nComment = (PersonComment) object;
                            nComment.setSelfStatus(!nComment.getSelfStatus());
                            response.putSerializable("comment", nComment);
                        }
                        response.putString("msg", json.optString("msg"));
                    }
                } else {
                    response.setTotal(result.getCode());
                    response.setMessage(result.getMessage());
                }
                return response;
            }

            protected void deliverResult(ApiResponse result) {
                if (listener == null)
                    return;
                if (result.getCode() == 1) {
                    listener.onReturnSucceedResult(requestID, result);
                } else {
                    listener.onReturnFailResult(requestID, result);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                deliverResult((ApiResponse) result);
            }
        }.executeCompat("");
    }

    public void postLinkComment(int requestID, Link link, String content, String imgPath, int parentId, int mBlp) {
        // The link-read flag passed down is true exactly when the link has a non-empty URL.
        postCommentWithImage(requestID, link.getId(), link.getRecommendCategory(), content, imgPath, parentId, mBlp, !TextUtils.isEmpty(link.getUrl()));
    }

    public void postComment(int requestID, int linkId, String linkRecommendCategory, String content, String imgPath, int parentId) {
        // Passes -1 for the assent value and false for the link-read flag, so neither optional
        // field is sent.
        postCommentWithImage(requestID, linkId, linkRecommendCategory, content, imgPath, parentId, -1, false);
    }

	/**
	 * Id of the comment to highlight. It is written by each loadLinkComments call and compared by
	 * appendCommentIds; 0 means none.
	 */
	int highlightId = 0;
	/**
	 * Set when a loaded page is known to hold the highlighted comment. It survives only load-more
	 * calls that have a non-zero highlight id.
	 */
	boolean containsHighlight = false;
    /**
     * Zero-based index of the latest page of 20 top-level threads requested, carried from one
     * loadLinkComments call to the next on this instance.
     */
    int pageIndex;

    // 拉取评论树,并按每页20条分批获取评论内容
    public void loadLinkComments(final int requestID, final boolean byTime, final Link targetLink, final boolean isLoadMore, int highlightCommentId) {
		highlightId = highlightCommentId;
		if(!(isLoadMore) || highlightCommentId == 0)
			containsHighlight = false;
        new CompatAsyncTask() {

            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                String accessToken = UserSettings.Companion.getInstance().getAccessToken();
                // Unlike the other requests, loading comments does not require a login; the token
                // is sent only when one is stored.
                if (StringUtils.isNotBlank(accessToken)) {
                    accessToken = "YOUR_APP_KEY" + accessToken;
                    params1.add(new BasicNameValuePair("access_token", accessToken));
                }
                params1.add(new BasicNameValuePair("source", "YOUR_APP_KEY"));
                String api_url;
                // With a null link, no request is made and the failure response (code 2) is
                // returned.
                if (targetLink != null) {
                    params1.add(new BasicNameValuePair("showType", String.valueOf(targetLink.getShowType())));
                    if (isLoadMore) {
                        // comments holds only the top-level threads of the pages loaded so far, so
                        // its size drives paging. Integer division gives 20 threads → 21/20 = 1
                        // and 19 threads → 1, but 15 threads → 0.
                        int commentSize = targetLink.getComments() == null ? 0 : targetLink.getComments().size();
                        int pageFetched = (commentSize + 1) / 20;  //评论大于60条,则pageFetched大于2
                        // When the computed page is not past pageIndex, the task returns code 2
                        // and the listener gets the failure callback.
                        if (pageFetched <= pageIndex) {    //已将数据全部拉取完
                            return response;
                        } else {
                            pageIndex = pageFetched;
                        }
                    } else {
                        // A fresh load restarts at page 0, which refetches the tree below.
                        pageIndex = 0;
                    }

                    if (pageIndex == 0) {
                        if (targetLink != null) {
                            if (targetLink.getId() > 0)
                                params1.add(new BasicNameValuePair("link_id", "" + targetLink.getId()));
                        }
                        params1.add(new BasicNameValuePair("sort", "0"));
                        api_url = LinkConfig.getApiBaseUrl() + "comments_tree.json";
                        JsonResult result = NetService.doGet(context, api_url, params1);

                        if (result.getStatus() == 1) {
                            JSONObject json = result.getJson();
                            if (json != null) {
                                // The tree response holds ids plus the depthMap, treeMap, scores
                                // and timeMap objects, each keyed by comment id as a string.
                                if (!json.isNull("comments")) {
                                    JSONObject json_temp = (JSONObject) json.opt("comments");
                                    if (!json_temp.isNull("treeMap")) {
                                        JSONObject jsonObject_depthMap = (JSONObject) json_temp.opt("depthMap");
                                        JSONObject jsonObject_treeMap = (JSONObject) json_temp.opt("treeMap");
                                        JSONObject jsonObject_Scores = (JSONObject) json_temp.opt("scores");
                                        JSONObject jsonObject_timeMap = (JSONObject) json_temp.opt("timeMap");
                                        try {
                                            JSONArray array = json_temp.optJSONArray("ids");
                                            ArrayList<Comment> comments = new ArrayList<Comment>();
                                            for (int i = 0; i < array.length(); i++) {
                                                // Only ids at depth 0 become roots; deeper ids are
                                                // reached through buildChildren. An id missing from
                                                // depthMap reads as 0 and is treated as a root.
                                                if (jsonObject_depthMap.optInt((array.get(i).toString())) == 0) {
                                                    Comment comment = new Comment();
                                                    comment.setId(Integer.parseInt(array.get(i).toString()));
                                                    comment.setScore((float) jsonObject_Scores.optDouble(array.get(i).toString()));
                                                    comment.setCreated_time(jsonObject_timeMap.optLong(array.get(i).toString()));
                                                    comments.add(comment);
                                                    buildChildren(comment, jsonObject_treeMap, jsonObject_Scores, jsonObject_timeMap);
                                                }
                                            }

                                            // Both sort methods also set each node's sort index,
                                            // depth, sibling count and line depths; their returned
                                            // totals are not used here.
                                            if (byTime) {
                                                sortCommentsByTime(comments, 0);
                                            } else {
                                                sortCommentsByScore(comments, 0);
                                            }
                                            targetLink.setCommentsTree(comments);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A successful response with no "comments" key empties the
                                    // existing tree and comment list and reports success. With no
                                    // tree at all, control falls through and the response stays
                                    // code 2.
                                    if (targetLink.getCommentsTree() != null) {
                                        response.setCode(1);
                                        targetLink.getCommentsTree().clear();
                                        if (targetLink.getComments() != null) {
                                            targetLink.getComments().clear();
                                        }
                                        return response;
                                    }
                                }
                            }
                        } else {
                            // A failed tree request only records the code and message; execution
                            // continues, and a later batch success overwrites the code with 1.
                            response.setTotal(result.getCode());
                            response.setMessage(result.getMessage());
                        }
                    }

                    List<Comment> nextCommentTree = null;
                    if ( targetLink.getCommentsTree() != null) {
                        String commentIds = "";
                        int fromIndex;
                        int toIndex;
                        // Both branches slice the same page of roots. With 45 roots and pageIndex
                        // 2 the slice is [40, 45). A fromIndex equal to the size gives an empty
                        // slice and an empty id list.
                        if(highlightId > 0) {
                            int tree_count = targetLink.getCommentsTree().size();
                            fromIndex = pageIndex * 20;
                            toIndex = (pageIndex + 1) * 20;
                            toIndex = toIndex > tree_count ? tree_count : toIndex;
                            if (fromIndex > tree_count) {
                                return response;
                            }
                            // subList returns a view, so mergeComments writes the fetched comments
                            // straight into the link's tree.
                            nextCommentTree = targetLink.getCommentsTree().subList(fromIndex, toIndex);

                            // 获取评论id,用逗号分割
                            StringBuffer sbIds = new StringBuffer();
                            appendCommentIds(sbIds, nextCommentTree);

                            commentIds = sbIds.toString();
                            if (commentIds.length() > 0) {
                                // Drops the trailing comma left by appendCommentIds.
                                commentIds = commentIds.substring(0, sbIds.length() - 1);
                            }

                            int commentSize = targetLink.getComments() == null ? 0 : targetLink.getComments().size();
                            // On a load-more call pageIndex was just set from the same formula, so
                            // pageFetched equals pageIndex and is above 0, which sets
                            // containsHighlight. On a fresh load pageFetched is (0+1)/20 = 0, and
                            // neither branch fires.
                            int pageFetched = ((isLoadMore ? commentSize : 0) + 1) / 20;  //评论大于60条,则pageFetched大于2
                            if (pageFetched > pageIndex) {
                                pageIndex = pageFetched;
                            }else if(pageIndex > 0 && pageFetched == pageIndex){
                                containsHighlight = true;
                            }
                        }else {
                            int tree_count = targetLink.getCommentsTree().size();
                            fromIndex = pageIndex * 20;
                            toIndex = (pageIndex + 1) * 20;
                            toIndex = toIndex > tree_count ? tree_count : toIndex;

                            if (fromIndex > tree_count) {
                                return response;
                            }
                            nextCommentTree = targetLink.getCommentsTree().subList(fromIndex, toIndex);

                            // 获取评论id,用逗号分割
                            StringBuffer sbIds = new StringBuffer();
                            appendCommentIds(sbIds, nextCommentTree);

                            commentIds = sbIds.toString();
                            if (commentIds.length() > 0) {
                                commentIds = commentIds.substring(0, sbIds.length() - 1);
                            }
                        }
                        // The ids go into the same parameter list, so on page 0 the link_id and
                        // sort fields from the tree request are sent again.
                        params1.add(new BasicNameValuePair("ids", commentIds));
                        api_url = LinkConfig.getApiBaseUrl() + "comments/batch.json";
                        JsonResult comemntResult = NetService.doGet(context, api_url, params1);

                        if (comemntResult.getStatus() == 1) {
                            response.setCode(1);
                            JSONObject json = comemntResult.getJson();
                            if (json != null && !json.isNull("array") && json.optJSONArray("array") != null) {
                                String comment_json = json.optString("array");
                                // The fetched comments arrive as a flat list; mergeComments places
                                // each one at its position in the tree.
                                ArrayList<Comment> comments = new Gson().fromJson(comment_json, new TypeToken<List<Comment>>() {
                                }.getType());
                                mergeComments(nextCommentTree, comments);// 合并
                                ArrayList<Comment> mComments = targetLink.getComments();
                                if (mComments == null) {
                                    mComments = new ArrayList<Comment>();
                                    targetLink.setComments(mComments);
                                }
                                // Page 0 replaces the link's comment list, and later pages append
                                // their top-level threads to it.
                                if (pageIndex == 0) {
                                    mComments.clear();
                                }
                                if (nextCommentTree != null) {
                                    mComments.addAll(nextCommentTree);
                                }

                            }
                            ArrayList<Link> datas = new ArrayList<>();
                            // comments_count becomes the number of nodes in the whole tree,
                            // replies included, not only the loaded pages.
                            int totalCount = countComments(targetLink.getCommentsTree());
                            targetLink.setComments_count(totalCount);
                            datas.add(targetLink);
                            response.setList(datas);
                        } else {
                            response.setTotal(comemntResult.getCode());
                            response.setMessage(comemntResult.getMessage());
                        }
                    }
                }
                return response;
            }

            protected void deliverResult(ApiResponse result) {
                if (listener == null)
                    return;
                if (result.getCode() == 1) {
                    listener.onReturnSucceedResult(requestID, result);
                } else {
                    listener.onReturnFailResult(requestID, result);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                deliverResult((ApiResponse) result);
            }

        }.executeCompat("");
    }

	// 按分数排序评论树并设置层级信息,返回评论总数
    private int sortCommentsByScore(ArrayList<Comment> commentTree, int totalCount) {
        if (commentTree == null)
            return 0;
        int counts = commentTree.size();
        if (counts <= 0)
            return counts;
        if (totalCount >= 0) {
            Collections.sort(commentTree, new Comparator<Comment>() {

                private int compareByScore(Comment lhs, Comment rhs) {
                    if (rhs.getScore() > lhs.getScore()) {
                        return 1;
                    } else if (rhs.getScore() < lhs.getScore()) {
                        return -1;
                    } else if (rhs.getScore() == lhs.getScore()) {
                        if (rhs.getCreated_time() > lhs.getCreated_time()) {
                            // When a tie is decided by time, the comparator clears both comments'
                            // lineDepths. The loop below then calls computeLineDepths on every
                            // comment of this level.
                            if (rhs.getLineDepths() != null) {
                                rhs.getLineDepths().clear();
                            }
                            if (lhs.getLineDepths() != null) {
                                lhs.getLineDepths().clear();
                            }
                            return 1;
                        } else if (rhs.getCreated_time() < lhs.getCreated_time()) {
                            if (rhs.getLineDepths() != null) {
                                rhs.getLineDepths().clear();
                            }
                            if (lhs.getLineDepths() != null) {
                                lhs.getLineDepths().clear();
                            }
                            return -1;
                        }
                    }
                    // Equal score and equal time give 0. Collections.sort is stable, so such
                    // comments keep their previous relative order.
                    return 0;
                }

                @Override
                public int compare(Comment lhs, Comment rhs) {
                    return compareByScore(lhs, rhs);
                }
            });
        }

        // After sorting, each comment gets its position, its depth and its sibling count, and its
        // subtree is sorted one level deeper. The subtree's node count is added to this level's
        // count.
        for (int i = 0; i < commentTree.size(); i++) {
            Comment comment = commentTree.get(i);
            comment.setSort(i);
            comment.setDepth(totalCount);
            comment.setBrothersCount(commentTree.size());
            comment.computeLineDepths();
            if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                counts += sortCommentsByScore(comment.getChildren(), totalCount + 1);
            }
        }
        return counts;
    }

	// 按时间排序评论树并设置层级信息,返回评论总数
	private int sortCommentsByTime(ArrayList<Comment> commentTree, int totalCount) {
		if (commentTree == null)
			return 0;
		int counts = commentTree.size();
		if (counts <= 0)
			return counts;
		if (totalCount >= 0) {
			Collections.sort(commentTree, new Comparator<Comment>() {

				private int compareByTime(Comment lhs, Comment rhs) {
					if (rhs.getCreated_time() > lhs.getCreated_time()) {
						return 1;
					} else if (rhs.getCreated_time() < lhs.getCreated_time()) {
						return -1;
					}
					return 0;
				}

				@Override
				public int compare(Comment lhs, Comment rhs) {
					return compareByTime(lhs, rhs);
				}
			});
		}

		for (int i = 0; i < commentTree.size(); i++) {
			Comment comment = commentTree.get(i);
			comment.setSort(i);
			comment.setDepth(totalCount);
			comment.setBrothersCount(commentTree.size());
			comment.computeLineDepths();
			if (comment.getChildren() != null && comment.getChildren().size() > 0) {
				counts += sortCommentsByTime(comment.getChildren(), totalCount + 1);
			}
		}
		return counts;
	}

	/**
	 * Sends the questionnaire id and the answers string as given. Success depends only on status
	 * 1, and the response carries no payload.
	 */
	public void submitQuestionnaire(final int requestID, final int questionnaireId, final String answers) {
		new CompatAsyncTask() {

			@Override
			protected ApiResponse doInBackground(Object... params) {
				ApiResponse response = new ApiResponse();
				response.setCode(2);
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isBlank(accessToken)) {
					response.setTotal(-61439);
					response.setMessage("not login");
					return response;
				}
				accessToken = "YOUR_APP_KEY" + accessToken;
				params2.add(new BasicNameValuePair("access_token", accessToken));
				params2.add(new BasicNameValuePair("questionnaireId", "" + questionnaireId));
				params2.add(new BasicNameValuePair("answers", answers));
				String api_url = LinkConfig.getApiBaseUrl() + "user/perDayCommentCountApply/submit";
				BaseResult result = NetService.doPost(context, api_url, params2);
				if (result.getStatus() == 1) {
					response.setCode(1);
				} else {
					response.setTotal(result.getCode());
					response.setMessage(result.getMessage());
				}
				return response;
			}

			protected void deliverResult(ApiResponse result) {
				if (listener == null)
					return;
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestID, result);
				} else {
					listener.onReturnFailResult(requestID, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

	/**
	 * Nothing is sent when the comment's action is 2, when checkLogin returns true, or while an
	 * earlier request on this comment is still in flight. is_vote is compared with the same 1 and
	 * -1 values as vote.
	 */
	public void voteComment(int requestId, Comment comment, User autor, int vote) {
		if (comment.getAction() == 2 || UserApi.checkLogin(context)) {
			return;
		} else if (comment.isReqest()) {
			return;
		}
		if (vote == 1) {
			// An up-vote is ignored while the comment holds a down-vote (-1). Repeating an up-vote
			// on a comment already at 1 becomes a cancel.
			if (comment.is_vote() == -1) {
				return;
            }
            // Cancelling is blocked with a toast when the current user's own up-vote is the
            // comment's only up and the author's jid matches the stored username.
            if (comment.is_vote() == 1 && comment.getUps() == 1 && autor.getJid().equals(UserSettings.Companion.getInstance().getUsername())) {
				ToastUtils.showCachedToast(context, R.string.cancle_ups_msg);
				return;
			}
			// The in-flight flag is set before sending; sendVote clears it itself only on failure.
			comment.setReqest(true);// 请求中...
			sendVote(requestId, comment, vote, comment.is_vote() == 1);
		} else {
			// Any vote value other than 1 takes this branch. It is ignored while the comment holds
			// an up-vote, and it becomes a cancel when the comment is already at -1.
			if (comment.is_vote() == 1) {
				return;
			}
			comment.setReqest(true);// 请求中...
			sendVote(requestId, comment, vote, comment.is_vote() == -1);
		}
	}

	/**
	 * cancle selects the cancel endpoint instead of the vote endpoint. The analytics event is
	 * logged only for a new up- or down-vote, never for a cancel.
	 */
	public void sendVote(final int requestID, final Object object, final int vote, final boolean cancle) {
		if (!cancle && vote == 1) {
			EventLogger.logEvent("commentUp","点赞");
		} else if (!cancle && vote == -1) {
			EventLogger.logEvent("commentUp","点踩");
		}
		new CompatAsyncTask() {

			@Override
			protected ApiResponse doInBackground(Object... params) {
				ApiResponse response = new ApiResponse();
				response.setCode(2);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isBlank(accessToken)) {
					response.setTotal(-61439);
					response.setMessage("not login");
					return response;
				}
				accessToken = "YOUR_APP_KEY" + accessToken;
				params1.add(new BasicNameValuePair("access_token", accessToken));
				int id = 0;
				if (object instanceof Comment) {
					id = ((Comment) object).getId();
				} else if (object instanceof PersonComment) {
					id = ((PersonComment) object).getId();
				}
				params1.add(new BasicNameValuePair("id", "" + id));
				params1.add(new BasicNameValuePair("vote", "" + vote));// -1点踩,1点赞
				String api_url = LinkConfig.getApiBaseUrl() + (cancle ? "api/comments/cancel/vote.json" : "comments/vote.json");
				BaseResult result = NetService.doPost(context, api_url, params1);
				if (result.getStatus() == 1) {
					response.setCode(1);
					// On success the object's vote state is updated in place through refreshVote,
					// on the background thread.
					if (object instanceof Comment) {
						((Comment) object).refreshVote(vote, cancle);
					} else if (object instanceof PersonComment) {
						((PersonComment) object).refreshVote(vote, cancle);
					}
				} else {
					// On failure only the in-flight flag is reset, so the user can try again.
					if (object instanceof Comment) {
						((Comment) object).setReqest(false);
					} else if (object instanceof PersonComment) {
						((PersonComment) object).setReqest(false);
					}
					response.setTotal(result.getCode());
					response.setMessage(result.getMessage());
				}
				// The object is returned under "comment" on both success and failure, so listeners
				// can refresh the same item.
				response.putSerializable("comment", (Serializable) object);
				return response;
			}

			protected void deliverResult(ApiResponse result) {
				if (listener == null)
					return;
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestID, result);
				} else {
					listener.onReturnFailResult(requestID, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResponse) result);
			}

		}.executeCompat("");
	}

}
