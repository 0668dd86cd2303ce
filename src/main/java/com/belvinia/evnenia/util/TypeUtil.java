package com.belvinia.evnenia.util;

/**
 * The app's shared type constants: page, list, publish, search, sort and user types.
 */
public abstract class TypeUtil {

    /**
     * The page a link list is shown on; it decides tags, times and which list a section page loads.
     */
    public enum PageType {
        HOT, OTHER, SUBJECT, COMMENT_WEEK,
        SECTION_LINK, SECTION_FOLLOW, SECTION_DISCOVERED,
        TOPIC_SEARCH, TOPIC_LINK_SEARCH, MAIN_TOPIC_SEARCH
    }

    /**
     * Start and end of a list refresh, shown on the bottom tab.
     */
    public enum RefreshState {
        START, COMPLETE
    }

    /**
     * Which section list is loaded or shown.
     */
    public enum FollowType {
        ALLSECTION("all"),
        FOLLOWSECTION("followed"),
        HOT_SECTION("hot"),
        BROWSE("browse"),
        CHILD_SECTION("child"),
        FOLLOW_SECTIONS_NO_HISTORY("followedNoHistory"),
        MAIN_TOPIC("mainTopic");

        private final String value;

        FollowType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Section members: value 0 is the banned list, 1 the managers.
     */
    public enum UserType {
        BANNED(0), MANAGER(1);

        public final int value;

        UserType(int value) {
            this.value = value;
        }
    }

    /**
     * Sort order of a section's links; the name is sent as the "sort" parameter.
     */
    public enum SortType {
        HOT("hot"), CREATE("create");

        private final String name;

        SortType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * What is being published; the value is the label used in page tracking.
     */
    public enum PublishType {
        LINK("链接"), TEXT("文字"), IMAGE("图片");

        public final String value;

        PublishType(String value) {
            this.value = value;
        }
    }

    /**
     * Kind of search history; the name is the file and JSON key it is stored under.
     */
    public enum SearchHistoryType {
        LINK("link_history"), SECTION("section_history");

        private final String name;

        SearchHistoryType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Operations an "evnenia://" URL can ask for; the value is the URL's host.
     */
    public enum OperactionType {
        TOPICLIST("topiclist"),
        CHATLIST("chatlist"),
        SUBJECT("subject"),
        TOPIC("topic"),
        TOPICGROUP("topicgroup"),
        SECTION("section"),
        CHAT("chat"),
        NEWS("news"),
        URL("url"),
        HOT("hot24"),
        SHARE("share");

        private final String value;

        OperactionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Which topic list a group offers when publishing.
     */
    public enum GroupTopicType {
        PUBLISH_GROUPTOPIC, PUBLISH_TOPIC
    }

    /**
     * Followed or discovered section links.
     */
    public enum SectionLinkType {
        LINKFOLLOWED, LINKDISCOVERED
    }

    /**
     * Comment requests: 0 and 1 by score, 2 and 3 by time, 4 the next page.
     */
    public enum CommentType {
        GETCOMMENTS_HOT(0), GETCOMMENTS_ID_HOT(1), GETCOMMENT_TIME(2), GETCOMMENT_ID_TIME(3), GETCOMMENT_MORE(4);

        public final int value;

        CommentType(int value) {
            this.value = value;
        }
    }
}
