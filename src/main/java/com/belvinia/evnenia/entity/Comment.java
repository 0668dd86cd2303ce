/*
 * Holds one comment as the server sends it, plus the tree links and display flags the comment
 * lists need. parseJson and buildJson go through JsonFields and Gson. Because parent is transient,
 * both of them and Java serialization skip it, so a comment can be written out with its children
 * without looping back up the tree. computeLineDepths needs parent, depth, sort and brothersCount
 * set on the comment and its ancestors before it runs. Equality and hashing go by id alone.
 */
package com.belvinia.evnenia.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 评论。Gson fills it from the server's comment objects (fields named after their JSON keys); the
 * tree fields (parent, children, depth, sort, brothersCount, lineDepths) are set by CommentApi when
 * it builds a link's comment tree.
 */
public class Comment implements Serializable {

    private int id;
    private String content;
    private String commentContent;
    private String dissentTag;
    private String belong;
    private String title;
    private long created_time;
    private int ups;
    private int downs;
    /**
     * refreshVote sets it to 1 after an up vote, -1 after a down vote and 0 after a cancel.
     */
    private int is_vote;
    private int action;
    private int hidetype;
    private float score;
    private User user;
    private Link link;
    private ParentComment personComment;
    private String pictureUrl;
    private boolean selfStatus;
    private String link_title;
    private String link_image_url;
    private int link_subject_id;
    private boolean recoverable;
    private boolean has_recoverable;
    private long operateTime;
    private String operatorName;

    // comment tree, built on the client
    private transient Comment parent;
    private ArrayList<Comment> children;
    /**
     * The comment's column in the tree; computeLineDepths reports ancestors' depths as the columns
     * of their connector lines.
     */
    private int depth;
    /**
     * Index among siblings, counted from 0, so the last sibling has sort brothersCount - 1;
     * computeLineDepths uses this to tell whether later siblings follow.
     */
    private int sort;
    private int brothersCount;
    /**
     * Starts empty; computeLineDepths recreates it if setLineDepths left it null, then refills it.
     */
    private ArrayList<Integer> lineDepths = new ArrayList<Integer>();
    private int childCount;
    private int parentCount;

    // display state
    private boolean expand = true;
    private boolean toggle = true;
    /**
     * Cleared by refreshVote once a vote result is applied.
     */
    private boolean reqest;
    private boolean showRelated;
    private int iconType;
    /**
     * Null until the first updateCtTrackerInfo call.
     */
    private HashMap<String, String> ctTrackerMap;

    /**
     * Gson builds comments through this no-argument constructor, so the initial values of expand,
     * toggle and lineDepths also hold for parsed comments.
     */
    public Comment() {
    }

    /** Fills the fields named by the keys present in json; absent and null keys change nothing. */
    public void parseJson(JSONObject json) {
        // Each value is decoded by Gson against the field's declared type, so user, link and
        // personComment arrive as whole new objects that replace the old ones.
        JsonFields.fill(this, json);
    }

    public JSONObject buildJson() {
        // Gson leaves out the transient parent; if its text fails to parse as a JSONObject, an
        // empty object is returned.
        return JsonFields.toJson(this);
    }

    /**
     * Collects the columns whose connector lines pass through this comment's row: the column of
     * each ancestor whose child on the path to this comment has later siblings.
     */
    public void computeLineDepths() {
        if (lineDepths == null) {
            lineDepths = new ArrayList<Integer>();
        }
        // Cleared first, so a second call after the tree changes does not add columns twice.
        lineDepths.clear();
        Comment node = this;
        // Stops at the root, whose parent is null, so a top-level comment ends with an empty list.
        while (node != null && node.parent != null) {
            // Example: C is under B, which is under root A at depth 0. C is last of 3 siblings
            // (sort 2, 2 < 2 fails), so C adds nothing. B is sort 0 of 2 siblings, so B adds A's
            // depth. C's list is [0].
            if (node.sort < node.brothersCount - 1) {
                // Inserting at 0 keeps the columns in root-to-leaf order, although the walk runs
                // from the leaf upward.
                lineDepths.add(0, node.parent.depth);
            }
            node = node.parent;
        }
    }

    /** Applies a vote the server accepted: 1 up, -1 down; a cancel takes it back. */
    public void refreshVote(int vote, boolean cancel) {
        // Any vote other than 1 counts as a down vote. Example: ups 5 with vote 1 and cancel true
        // gives ups 4 and is_vote 0; downs 2 with vote -1 and cancel false gives downs 3 and
        // is_vote -1.
        if (vote == 1) {
            ups = cancel ? ups - 1 : ups + 1;
            is_vote = cancel ? 0 : 1;
        } else {
            downs = cancel ? downs - 1 : downs + 1;
            is_vote = cancel ? 0 : -1;
        }
        reqest = false;
    }

    public void updateCtTrackerInfo(int subjectId, String clickType, String page) {
        if (ctTrackerMap == null) {
            ctTrackerMap = new HashMap<String, String>();
        }
        ctTrackerMap.put("subjectId", String.valueOf(subjectId));
        ctTrackerMap.put("ct_click_type", clickType);
        ctTrackerMap.put("page", page);
        // The attached link records the same click, so both carry the same tracker values.
        if (link != null) {
            link.updateCtTrackerInfo(subjectId, clickType, page);
        }
    }

    /** Compares ids, so a tree node matches the fetched comment of the same id. */
    @Override
    public boolean equals(Object o) {
        // Two comments with id 0, such as ones not yet filled, also compare equal.
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Ids that other entities carry as text (ParentComment.id). */
    public void setId(String id) {
        // Null or empty text becomes 0; text that is not a whole number makes Integer.parseInt
        // throw NumberFormatException.
        this.id = TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getDissentTag() {
        return dissentTag;
    }

    public String getBelong() {
        return belong;
    }

    public String getTitle() {
        return title;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public long getCreateTime() {
        return created_time;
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

    public void setDowns(int downs) {
        this.downs = downs;
    }

    public int is_vote() {
        return is_vote;
    }

    public void set_vote(int is_vote) {
        this.is_vote = is_vote;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getHidetype() {
        return hidetype;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public ParentComment getPersonComment() {
        return personComment;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean getSelfStatus() {
        return selfStatus;
    }

    public boolean isSelfStatus() {
        return selfStatus;
    }

    public void setSelfStatus(boolean selfStatus) {
        this.selfStatus = selfStatus;
    }

    public String getLink_title() {
        // The comment's own link_title is used whenever it is not null, even if empty; only a null
        // value falls back to the attached link's title.
        return link_title != null || link == null ? link_title : link.getTitle();
    }

    public String getLink_image_url() {
        // Same rule, falling back to the link's original picture.
        return link_image_url != null || link == null ? link_image_url : link.getOriginal_img_url();
    }

    public int getLink_subject_id() {
        // For this int id, 0 counts as unset: a 0 here falls through to the attached link's
        // subject_id.
        return link_subject_id != 0 || link == null ? link_subject_id : link.getSubject_id();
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

    public long getOperateTime() {
        return operateTime;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public Comment getParent() {
        return parent;
    }

    public void setParent(Comment parent) {
        this.parent = parent;
    }

    public ArrayList<Comment> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Comment> children) {
        this.children = children;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getBrothersCount() {
        return brothersCount;
    }

    public void setBrothersCount(int brothersCount) {
        this.brothersCount = brothersCount;
    }

    public ArrayList<Integer> getLineDepths() {
        return lineDepths;
    }

    public void setLineDepths(ArrayList<Integer> lineDepths) {
        this.lineDepths = lineDepths;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getParentCount() {
        return parentCount;
    }

    public void setParentCount(int parentCount) {
        this.parentCount = parentCount;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean getToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean isReqest() {
        return reqest;
    }

    public void setReqest(boolean reqest) {
        this.reqest = reqest;
    }

    public boolean isShowRelated() {
        return showRelated;
    }

    public void setShowRelated(boolean showRelated) {
        this.showRelated = showRelated;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }
}
