package callback;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.view.section.EditItem;

import java.util.List;

/**
 * Results of PublishPresenter: publishing links, texts, images and topic posts, and sending
 * feedback.
 */
public interface FeedbackCallback {
    /** The title of a pasted URL was fetched (or defaulted). */
    void onLinkTitleFetched(Link link);

    /** The publish or upload went through; link is the published link, or null for feedback and topic posts. */
    void onLinkResult(Link link);

    /** A step failed; msg is the server's or a default message. */
    void showError(String msg);

    /** The publishable topics, grouped, are in PublishPresenter.getGroupTopics(). */
    void onGroupTopicsLoaded();

    /** Every image of the list has been uploaded; the items carry their URLs, in order. */
    void onImagesUploaded(List<EditItem> editItems);

    /** The feedback types (FeedbackInfo) were loaded. */
    void onFeedbackLoaded(List types);
}
