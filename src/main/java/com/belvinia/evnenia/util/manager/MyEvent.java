/*
 * Carries one notification through EventBus: a type chosen from EventType plus two untyped payload
 * slots whose contents depend on the type and are agreed between poster and subscriber.
 */
package com.belvinia.evnenia.util.manager;

/**
 * Description  : public event class
 */
public class MyEvent {
	public EventType type;
	/**
	 * Subscribers cast data and extra to whatever the poster placed there; both stay null when
	 * only a type is set.
	 */
	public Object data;
	public Object extra;
	
	public MyEvent() {
		
	}
	
	public MyEvent(EventType eventType) {
        this.type = eventType;
    }
	
	/**
	 * Each constant carries an int returned by value(); COMMENT_MANAGER and LOG_IN both carry 15,
	 * so only the constants themselves, not value(), tell those two apart.
	 */
	public static enum EventType {
		MSG_COUNT_CHANGE(1),
		MODE_CHANGE(2),
		NEED_REFRESH_LINK_LIST(3),
		MAIN_CHANG_PAGE(4),
		SEND_MESSAGE_OK(5),
		MSG_CHANGE_TAG(6),
		LOG_OUT(7),
		/**
         * 收藏的链接改变，需要刷新收藏数据
         */
		REFRESH_FAVOURITE_COUNT(8),
		
		/**
		 * 有关评论的广播
		 */
		COMMENT_REPORT(10),
		COMMENT_SHARE(11),
		COMMENT_FAVORITY(12),
		COMMENT_MANAGER(15),
		//搜索获得数据
		SEARCH_SUCCESS(13),
		
		GET_USERINFO(14),
		
		LOG_IN(15),
		
		/**
		 * 连接投票
		 */
		LINK_VOTE(16),
		/**
		 * 关注版块新的
		 */
		SECTION_FOLLOW(17),
		/**
		 * 我关注的版块发生变化
		 */
		FOLLOW_SECTION(18),
		
		REFRESH_MAIN_SECTION(19),
		PUBLISH_SECTION_ADD_IMAGE(20),
		FIRST_RUN_FULL_APP(21),

		/**
		 * 版块浏览
		 */
		REFRESH_SECTION_BROWSE(22),
		CHANGPAGE(23),
		/**
		 * 粗略的需要刷新数据
		 */
		NEED_LONG_REFRESH_LIST(24),
		/**
		 * 注销账号
		 */
		DESTORY_ACCOUNT(25),
		/**
		 * 未读取的消息数目发生变化
		 */
		UNREAD_COUNT_CHANGE(26),

		
		GOTO_LASTWATCH_START_TIMER(27);
		
		int type;
		EventType(int type) {
			this.type = type;
		}
		
		public int value() {
			return type;
		}
	};
	
}
