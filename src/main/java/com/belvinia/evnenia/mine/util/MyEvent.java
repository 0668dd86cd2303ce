/*
 * Carries an event kind together with two untyped payload slots, data and extra, each holding an
 * EventType with a fixed number.
 */
package com.belvinia.evnenia.mine.util;

public class MyEvent {

    public EventType type;
    public Object data ;
    public Object extra ;

    /**
     * Leaves type, data and extra all null.
     */
    public  MyEvent(){

    }

    public MyEvent(EventType type) {
        this.type = type;
    }

    public enum EventType {
        MSG_COUNT_CHANGE(1),MODE_CHANGE(2),NEED_REFRESH_LINK_LIST(3),REFRESH_LINK_LIST_OVER(4),SEND_MESSAGE_OK(5),MSG_CHANGE_TAG(6),
        LOG_OUT(7),REFRESH_FAVOURITE_COUNT(8),
        SHOW_HOT_LINK(9),COMMENT_REPORT(10),COMMENT_SHARE(11),COMMENT_FAVORITY(12),COMMENT_MANAGER(15),SEARCH_SUCCESS(13),GET_USERINFO(14),LOG_IN(15),LINK_VOTE(16),SECTION_FOLLOW(17)
        ,NO_FOLLOW_SECTION(18),REFRESH_MAIN_SECTION(19);
        int type;
        EventType(int type) {
            this.type = type;
        }
        /**
         * Returns the number passed to the constant's constructor, for example 7 for LOG_OUT.
         */
        public int value() {
            return type;
        }
    }



}
