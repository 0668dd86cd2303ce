/*
 * Both LinkPublisher and SectionApi report to this one listener. The request code tells a topic
 * load from a publish. Pictures are not uploaded here: callers upload them first and fill the map
 * from getUploadedUrls. publishImages then turns those paths into a comma-separated URL list. Each
 * create call takes the topicId last set through setTopicId, and a successful publish stores the
 * new link in EvneNiaApp.currentLink before the view hears of it.
 */
package com.belvinia.evnenia.mvp.presenter;

import android.text.TextUtils;

import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.LinkPublisher;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SectionApi;
import com.belvinia.evnenia.contract.PublishLinkView;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Publishing for the older publish screen: text (r/scoff/create.json), link (r/news/create.json)
 * and pictures already uploaded (r/pic/create.json), into the chosen topic; and the followed
 * topics offered there.
 */
public class PublishLinkPresenter implements ResultCallback {
    /**
     * The codes are needed because both APIs share this callback, and onReturnSucceedResult
     * branches on them.
     */
    private static final int REQUEST_PUBLISH = 1;
    private static final int REQUEST_TOPICS = 2;

    private final BaseActivity activity;
    private final PublishLinkView view;
    private final LinkPublisher publisher;
    private final SectionApi sectionApi;
    /**
     * Null until setTopicId runs, and passed as it is to every create call.
     */
    private String topicId;
    /** Local picture path → uploaded URL, filled by the uploads. */
    private HashMap<String, String> uploadedUrls = new HashMap<>();
    private ArrayList<Topic> topicList = new ArrayList<>();

    public PublishLinkPresenter(BaseActivity activity, PublishLinkView view) {
        this.activity = activity;
        this.view = view;
        publisher = new LinkPublisher(activity);
        publisher.setListener(this);
        sectionApi = new SectionApi(activity);
        sectionApi.setListener(this);
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * getUploadedUrls returns the live map, so uploads written into it are what publishImages
     * reads. Replacing it here drops any URLs already put in the old map.
     */
    public void setUploadedUrls(HashMap<String, String> uploadedUrls) {
        this.uploadedUrls = uploadedUrls;
    }

    public HashMap<String, String> getUploadedUrls() {
        return uploadedUrls;
    }

    /**
     * The list is kept as given. Loads clear and refill it in place, so a caller holding the same
     * list sees the new topics by the time onTopicsLoaded runs.
     */
    public void setTopicList(ArrayList<Topic> topicList) {
        this.topicList = topicList;
    }

    /** Loads the followed topics into the topic list. */
    public void loadTopics() {
        sectionApi.loadSections(REQUEST_TOPICS, TypeUtil.FollowType.FOLLOWSECTION, "");
    }

    public void publishText(String title, Subject subject) {
        Link link = new Link();
        link.setTitle(title);
        link.setSubject_id(subject.getId());
        publisher.createScoffLink(REQUEST_PUBLISH, link, topicId);
    }

    public void publishLink(Link link) {
        publisher.createNewsLink(REQUEST_PUBLISH, link, topicId);
    }

    /** Publishes the pictures of images (up to the "noImage" slot) by their uploaded URLs, in order. */
    public void publishImages(String title, Subject subject, ArrayList<String> images) {
        // Only the order of images matters. Given ["a.jpg","b.jpg","noImage","c.jpg"], it looks up
        // a and b, sends "urlA,urlB", and ignores c after the slot.
        List<String> urls = new ArrayList<>();
        for (String path : images) {
            if ("noImage".equals(path)) {
                break;
            }
            urls.add(uploadedUrls.get(path));
        }
        Link link = new Link();
        link.setTitle(title);
        link.setSubject_id(subject.getId());
        publisher.createPicLink(REQUEST_PUBLISH, link, TextUtils.join(",", urls), null, topicId);
    }

    @Override
    public void onReturnSucceedResult(int operationCode, ApiResponse response) {
        // The topics are cleared even when the response carries no list, so an empty answer leaves
        // no topics.
        if (operationCode == REQUEST_TOPICS) {
            topicList.clear();
            if (response.getList() != null) {
                topicList.addAll((List<Topic>) response.getList());
            }
            view.onTopicsLoaded();
        } else if (operationCode == REQUEST_PUBLISH) {
            // The first item of the reply is taken as the created link, or null when the reply is
            // empty. It is stored app-wide before the view is told.
            Link link = response.getList() != null && response.getList().size() > 0 ? (Link) response.getList().get(0) : null;
            EvneNiaApp.currentLink = link;
            view.onPublishSuccess(link);
        }
    }

    @Override
    public void onReturnFailResult(int operationCode, ApiResponse response) {
        // Only publish failures are reported, so a failed topic load leaves the old topics.
        // handleSpecialCode gets the response's total and, when it handles it, replaces the toast.
        // The view hears onPublishFailed either way.
        if (operationCode == REQUEST_PUBLISH) {
            if (!activity.handleSpecialCode(activity, response.getTotal())) {
                ToastUtils.show(activity, response.getMessage());
            }
            view.onPublishFailed(response.getMessage());
        }
    }
}
