package callback;

import android.view.View;

import com.belvinia.evnenia.entity.Topic;

/**
 * Clicks inside a row's related items: a link or other item, a topic, and a topic's follow button.
 */
public interface ItemActionListener {
    void onItemClick(View view, Object item);

    void onTopicClick(Topic topic);

    /** followed is the topic's follow state at the time of the tap. */
    void onFollowClick(Topic topic, boolean followed);
}
