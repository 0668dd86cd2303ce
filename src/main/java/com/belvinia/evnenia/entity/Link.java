/*
 * Holds one link as the server sends it, together with state that exists only on the client:
 * playback, click tracking and list display flags. parseJson and buildJson go through JsonFields
 * and Gson, so a JSON key fills the field of the same name, and a field added here is read from
 * replies under its own name. Many getters are aliases over one field, such as the several names
 * for has_uped, has_saved and created_time, so a change to that field shows under every name.
 * equals and hashCode both use the id alone.
 */
package com.belvinia.evnenia.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.jzvd.JZDataSource;
import cn.jzvd.VideoInfo;
import video.VideoCache;

import org.json.JSONObject;

/**
 * 链接（新闻、图片、段子、视频）。Gson fills it from the server's link objects: each field is named
 * after its JSON key. Fields without a JSON key (playback, tracking, display state) are kept on the
 * client only.
 */
public class Link implements Serializable {

    // showType values of the video player (front image kinds)
    public static final int MP4_FRONT = 4;
    public static final int GIF_FRONT = 5;
    /**
     * VIDEO_TYPE and GIF_TYPE are also showType values, and their numbers overlap the TYPE_ group
     * below: 2 is GIF_TYPE here but TYPE_IMAGE there, and 3 is VIDEO_TYPE here but TYPE_GIF there.
     * Compare a value only with constants from its own group.
     */
    public static final int VIDEO_TYPE = 3;
    public static final int GIF_TYPE = 2;

    // content types used by the older list pages
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_GIF = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_MEDIA = 5;
    public static final int TYPE_WEB = 6;

    // video autoplay modes
    public static final int VIDEO_TYPE_DISABLED = 0;
    /**
     * The autoplay modes reuse 0 to 3 again, so they too must not be mixed with the other groups.
     */
    public static final int VIDEO_TYPE_MANUAL = 1;
    public static final int VIDEO_TYPE_NETWORK_CHECK = 2;
    public static final int VIDEO_TYPE_RESUMABLE = 3;

    /**
     * The identity used by equals and hashCode; it stays 0 until set, and isEmpty treats 0 as one
     * sign of an empty link.
     */
    private int id;
    private String title;
    private String stitle;
    private String url;
    private String domain;
    private String body;
    private String content;
    private String summary;
    private String img_url;
    private String original_img_url;
    private String videoImgUrl;
    private String videoUrl;
    private int videoDuration;
    private long videoSize;
    private int videoWidth;
    private int videoHeight;
    /**
     * Handed to VideoInfo by getVideoItemInfo, so the player gets the number the server sent.
     */
    private int showType;
    private int subject_id;
    private String recommendCategory;
    private User submitted_user;
    private User recommender;
    private ArrayList<User> voteUserList;
    private long created_time;
    private long time_into_pool;
    private long action_time;
    private long seeLaterCreateTime;
    private long seeLaterOutTime;
    private long operateTime;
    private String operatorName;
    private int ups;
    private int downs;
    private int comments_count;
    private int selfCollectCount;
    /**
     * Read together with has_uped by isVoted; a nonzero value in either direction counts as a
     * vote.
     */
    private int is_vote;
    private boolean has_uped;
    private boolean has_saved;
    private boolean has_read;
    private boolean is_top;
    private boolean is_break;
    private boolean sticky;
    private boolean recomment;
    private boolean additional;
    /**
     * Boxed, like sectionLinkCount below, so it stays null when no reply carried the key instead
     * of reading as 0.
     */
    private Integer highlight;
    private int pool;
    private int action;
    private boolean selfStatus;
    private String score;
    private double sortScore;
    private boolean commentHavePicture;
    private boolean multigraph;
    private ArrayList<String> multigraphList;
    private ArrayList<String> multigraphDescList;
    private BindImageInfo bindImageInfo;
    private ParentComment personComment;
    private String pictureUrl;
    private int allowEditTitle;
    private boolean relateRead;
    private boolean sectionRecommend;
    private boolean moreInfo;
    private boolean recoverable;
    private boolean has_recoverable;
    private String topicId;
    private String topicName;
    private String sectionId;
    private String sectionName;
    private String sectionImgUrl;
    private Integer sectionLinkCount;
    private int sectionManager;
    private String tag;
    /**
     * A raw list, because setRelatedList accepts any List; its element types are not checked.
     */
    private ArrayList relatedList;
    private ArrayList<Link> sectionRecommendList;
    private ArrayList<Comment> comments;
    private ArrayList<Comment> commentsTree;

    // client-side state
    private String clickType = "1";
    private String pageName;
    /**
     * Null until the first updateCtTrackerInfo call.
     */
    private HashMap<String, String> ctTrackerMap;
    private ScrollTag scrollTag;
    private Topic topic;
    /**
     * When not empty, getVideoItemInfo plays from this instead of videoUrl.
     */
    private String videoCacheUrl;
    private boolean showRelated;
    private boolean showOperation;
    private boolean showMore;
    /**
     * Starts at -1, which is not a valid list index, until a screen sets it.
     */
    private int relateIndex = -1;
    private boolean first;
    private boolean readed;
    private boolean commentTimeout;
    private int localState;
    private int favoritesState;
    /**
     * Created with each link; getPlayState and getPlayRecord both return this same object.
     */
    private PlayState playState = new PlayState();

    /** Playback state of a link's video in a list. */
    public static class PlayState implements Serializable {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Gson builds links through this no-argument constructor, so the initial values of clickType,
     * relateIndex and playState also hold for parsed links.
     */
    public Link() {
    }

    /**
     * For a link known only by its id; equals already matches it with a fully loaded link that has
     * the same id.
     */
    public Link(int id) {
        this.id = id;
    }

    /**
     * Fills the fields named by the keys present in json; absent and null keys leave fields as
     * they are.
     */
    public void parseJson(JSONObject json) {
        // A key replaces the field of the same name, so nested objects such as submitted_user or
        // comments are replaced whole, not merged into the old ones.
        JsonFields.fill(this, json);
    }

    public JSONObject buildJson() {
        // Gson writes every non-transient field, client-side state included, and writes nested
        // comments and links recursively; if the text fails to parse, an empty JSONObject is
        // returned.
        return JsonFields.toJson(this);
    }

    /** Records where the link was clicked, for the ct tracker events. */
    public void updateCtTrackerInfo(int subjectId, String clickType, String page) {
        if (ctTrackerMap == null) {
            ctTrackerMap = new HashMap<String, String>();
        }
        // Each call overwrites these three keys, so the map holds only the latest click.
        ctTrackerMap.put("subjectId", String.valueOf(subjectId));
        ctTrackerMap.put("ct_click_type", clickType);
        ctTrackerMap.put("page", page);
        // These copies of the click type and page are what getMainClickType and getMainPageName
        // return.
        this.clickType = clickType;
        this.pageName = page;
    }

    /** The player's data source: the cached url when one is set, else the video url. */
    public VideoInfo getVideoItemInfo() {
        // Example: with videoCacheUrl empty and videoUrl set, source is videoUrl; with both empty
        // the method returns null and there is nothing to play.
        String source = !TextUtils.isEmpty(videoCacheUrl) ? videoCacheUrl : videoUrl;
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        // Both videoUrl and the chosen source are passed in, so the two differ only when a cache
        // url is set.
        return new VideoInfo(id, showType, videoUrl, source, title);
    }

    public boolean isEmpty() {
        // Empty means no id, no url and no title together; a link that has only an id is not
        // empty.
        return id == 0 && TextUtils.isEmpty(url) && TextUtils.isEmpty(title);
    }

    @Override
    public boolean equals(Object o) {
        // Id only, so a Link(id) stub equals a loaded link with that id, and two links with id 0
        // are equal.
        return o instanceof Link && ((Link) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals, so links can serve as keys in hash sets and maps.
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStitle() {
        return stitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDomain() {
        return domain;
    }

    public String getBody() {
        return body;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    /**
     * Another name for getImg_url; getImageUrl below is a third.
     */
    public String getImgUrl() {
        return img_url;
    }

    public String getImageUrl() {
        return img_url;
    }

    public String getOriginal_img_url() {
        return original_img_url;
    }

    public String getOriginalImgUrl() {
        return original_img_url;
    }

    /** The fallback picture when img_url is empty: the original picture, else the video frame. */
    public String getCoverUrl() {
        // Example: a video link with an empty original_img_url gets its videoImgUrl. getThumbUrl,
        // getThumbnailUrl and getDefaultImgUrl all return this same value.
        return !TextUtils.isEmpty(original_img_url) ? original_img_url : videoImgUrl;
    }

    public String getThumbUrl() {
        return getCoverUrl();
    }

    public String getThumbnailUrl() {
        return getCoverUrl();
    }

    public String getDefaultImgUrl() {
        return getCoverUrl();
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getVideoCacheUrl() {
        return videoCacheUrl;
    }

    public void setVideoCacheUrl(String videoCacheUrl) {
        this.videoCacheUrl = videoCacheUrl;
    }

    /** The url the cache serves this link's video from. */
    public void setVideoCacheUrl(VideoCache videoCache) {
        // getProxyUrl gets videoUrl as it is now, so call this only after parseJson has filled
        // videoUrl; a later change to videoUrl is not passed on.
        this.videoCacheUrl = videoCache.getProxyUrl(videoUrl);
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    /**
     * Writes subject_id, as setSubject_id does.
     */
    public void setSubjectId(int subjectId) {
        this.subject_id = subjectId;
    }

    public String getRecommendCategory() {
        return recommendCategory;
    }

    public User getSubmitted_user() {
        return submitted_user;
    }

    public void setSubmitted_user(User submitted_user) {
        this.submitted_user = submitted_user;
    }

    /**
     * getSubmittedUser, getUser and getSubmitted_user all return submitted_user.
     */
    public User getSubmittedUser() {
        return submitted_user;
    }

    public void setSubmittedUser(User user) {
        this.submitted_user = user;
    }

    public User getUser() {
        // The link's user is its submitter; there is no separate user field.
        return submitted_user;
    }

    public User getRecommender() {
        return recommender;
    }

    public ArrayList<User> getVoteUserList() {
        return voteUserList;
    }

    public long getCreated_time() {
        return created_time;
    }

    /**
     * getCreateTime and getTime both return created_time.
     */
    public long getCreateTime() {
        return created_time;
    }

    public long getTime() {
        return created_time;
    }

    public long getTime_into_pool() {
        return time_into_pool;
    }

    public void setTime_into_pool(long time_into_pool) {
        this.time_into_pool = time_into_pool;
    }

    public long getAction_time() {
        return action_time;
    }

    public void setAction_time(long action_time) {
        this.action_time = action_time;
    }

    /**
     * Another name for getAction_time.
     */
    public long getActionTime() {
        return action_time;
    }

    public long getSeeLaterCreateTime() {
        return seeLaterCreateTime;
    }

    public long getSeeLaterOutTime() {
        return seeLaterOutTime;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public int getDowns() {
        return downs;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getSelfCollectCount() {
        return selfCollectCount;
    }

    public void setSelfCollectCount(int selfCollectCount) {
        this.selfCollectCount = selfCollectCount;
    }

    public int is_vote() {
        return is_vote;
    }

    public boolean isVoted() {
        // True for a vote in either direction or for the up flag alone; for example, is_vote -1
        // with has_uped false still counts as voted, and only 0 with false does not.
        return is_vote != 0 || has_uped;
    }

    /**
     * setHas_uped and setUped write the same flag, and isHas_uped, getHas_uped, isUped and isUp
     * all read it.
     */
    public boolean isHas_uped() {
        return has_uped;
    }

    public boolean getHas_uped() {
        return has_uped;
    }

    public void setHas_uped(boolean has_uped) {
        this.has_uped = has_uped;
    }

    public boolean isUped() {
        return has_uped;
    }

    public boolean isUp() {
        return has_uped;
    }

    public void setUped(boolean uped) {
        this.has_uped = uped;
    }

    /**
     * has_saved is read through isHas_saved, isSaved, isFavorited and isFavorites, and written by
     * setHas_saved and setSaved.
     */
    public boolean isHas_saved() {
        return has_saved;
    }

    public void setHas_saved(boolean has_saved) {
        this.has_saved = has_saved;
    }

    public boolean isSaved() {
        return has_saved;
    }

    public void setSaved(boolean saved) {
        this.has_saved = saved;
    }

    public boolean isFavorited() {
        return has_saved;
    }

    public boolean isFavorites() {
        return has_saved;
    }

    public boolean isHas_read() {
        return has_read;
    }

    public void setHas_read(boolean has_read) {
        this.has_read = has_read;
    }

    public boolean is_top() {
        return is_top;
    }

    /**
     * set_top and setTop write the same is_top flag.
     */
    public void set_top(boolean top) {
        this.is_top = top;
    }

    public boolean isTop() {
        return is_top;
    }

    public void setTop(boolean top) {
        this.is_top = top;
    }

    public boolean is_break() {
        return is_break;
    }

    public void set_break(boolean breaking) {
        this.is_break = breaking;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isRecomment() {
        return recomment;
    }

    public void setRecomment(boolean recomment) {
        this.recomment = recomment;
    }

    public boolean isAdditional() {
        return additional;
    }

    public void setAdditional(boolean additional) {
        this.additional = additional;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public Integer getHighlight() {
        return highlight;
    }

    public int getPool() {
        return pool;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean getSelfStatus() {
        return selfStatus;
    }

    public String getScore() {
        return score;
    }

    public double getSortScore() {
        return sortScore;
    }

    public boolean isCommentHavePicture() {
        return commentHavePicture;
    }

    public boolean isMultigraph() {
        // True when the server flag is set or the picture list has two or more entries; a list
        // with one picture and the flag off gives false.
        return multigraph || (multigraphList != null && multigraphList.size() > 1);
    }

    public ArrayList<String> getMultigraphList() {
        return multigraphList;
    }

    public ArrayList<String> getMultigraphDescList() {
        return multigraphDescList;
    }

    public BindImageInfo getBindImageInfo() {
        return bindImageInfo;
    }

    public ParentComment getPersonComment() {
        return personComment;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getAllowEditTitle() {
        return allowEditTitle;
    }

    public void setAllowEditTitle(int allowEditTitle) {
        this.allowEditTitle = allowEditTitle;
    }

    public boolean isRelateRead() {
        return relateRead;
    }

    public boolean isSectionRecommend() {
        return sectionRecommend;
    }

    public boolean isMoreInfo() {
        return moreInfo;
    }

    public boolean getRecoverable() {
        return recoverable;
    }

    public boolean getHas_recoverable() {
        return has_recoverable;
    }

    public void setHas_recoverable(boolean has_recoverable) {
        this.has_recoverable = has_recoverable;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public Topic getTopic() {
        return topic;
    }

    /** Sets the section the link was posted in; its id and name go with it. */
    public void setTopic(Topic topic) {
        // A null topic clears topic but leaves the earlier topicId and topicName in place.
        this.topic = topic;
        if (topic != null) {
            this.topicId = topic.getId();
            this.topicName = topic.getName();
        }
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionImgUrl() {
        return sectionImgUrl;
    }

    public Integer getSectionLinkCount() {
        return sectionLinkCount;
    }

    public int getSectionManager() {
        return sectionManager;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList getRelatedList() {
        return relatedList;
    }

    public void setRelatedList(List relatedList) {
        // An ArrayList or null is stored as given, so the caller's later changes to that ArrayList
        // show here; any other List is copied into a new ArrayList.
        this.relatedList = relatedList == null || relatedList instanceof ArrayList
                ? (ArrayList) relatedList : new ArrayList(relatedList);
    }

    public ArrayList<Link> getSectionRecommendList() {
        return sectionRecommendList;
    }

    public void setSectionRecommendList(ArrayList<Link> sectionRecommendList) {
        this.sectionRecommendList = sectionRecommendList;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<Comment> getCommentsTree() {
        return commentsTree;
    }

    public void setCommentsTree(ArrayList<Comment> commentsTree) {
        this.commentsTree = commentsTree;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    /**
     * Returns the same clickType as getClickType, which updateCtTrackerInfo keeps in step with the
     * tracker map.
     */
    public String getMainClickType() {
        return clickType;
    }

    public String getMainPageName() {
        return pageName;
    }

    public HashMap<String, String> getCtTrackerMap() {
        return ctTrackerMap;
    }

    public ScrollTag getScrollTag() {
        return scrollTag;
    }

    public void setScrollTag(ScrollTag scrollTag) {
        this.scrollTag = scrollTag;
    }

    public boolean isShowRelated() {
        return showRelated;
    }

    public void setShowRelated(boolean showRelated) {
        this.showRelated = showRelated;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean isShowOperation() {
        return showOperation;
    }

    public void setShowOperation(boolean showOperation) {
        this.showOperation = showOperation;
    }

    public int getRelateIndex() {
        return relateIndex;
    }

    public void setRelateIndex(int relateIndex) {
        this.relateIndex = relateIndex;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean getCommentTimeout() {
        return commentTimeout;
    }

    public void setCommentTimeout(boolean commentTimeout) {
        this.commentTimeout = commentTimeout;
    }

    public int getLocalState() {
        return localState;
    }

    public void setLocalState(int localState) {
        this.localState = localState;
    }

    public int getFavoritesState() {
        return favoritesState;
    }

    public void setFavoritesState(int favoritesState) {
        this.favoritesState = favoritesState;
    }

    public PlayState getPlayState() {
        return playState;
    }

    /**
     * Another name for getPlayState; both return the one PlayState object.
     */
    public PlayState getPlayRecord() {
        return playState;
    }
}
