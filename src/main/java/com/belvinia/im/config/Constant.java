/*
 * Groups the int codes used across the IM client for protocol message types, user, group, vote and
 * payment states, client platforms and server kinds. Many groups reuse 0 and 1, so a value only
 * has meaning together with the field it is stored in. IMClientServiceURL entries carry a
 * SERVER_TYPE_ value to say which server they target.
 */
package com.belvinia.im.config;

public class Constant {

	public static final String API_VERSION = "1.0.0";

	/**
	 * Boolean flags expressed as ints, where 0 is false and 1 is true.
	 */
	public static final int FALSE = 0;
	public static final int TRUE = 1;
	
	public static final int DEFAULT_GROUP_ID = 0;
	

	/**
	 * A member's choice on a board; VOTE_BOARD_TYPE_ below says which of these choices a board
	 * offers.
	 */
	public static final int VOTE_UNVOTE = 0;
	public static final int VOTE_YES = 1;
	public static final int VOTE_NO = 2;
	public static final int VOTE_RESERVED = 3;

	public static final int USER_SYSTEM = 0;
	
	public static final int USER_TYPE_NORMAL = 0;
	/**
	 * GROUP_ROLE_ADMIN below is 0, not 1, so an admin user type and a group admin role use
	 * different numbers.
	 */
	public static final int USER_TYPE_ADMIN = 1;
	
	public static final int ONLINE_NO = 0;
	public static final int ONLINE_YES = 1;
	

	public static final int MESSAGE_READ = 1;
	public static final int MESSAGE_NOT_READ = 0;
	

	public static final int MESSAGE_MEDIA_TYPE_TEXT = 0;
	public static final int MESSAGE_MEDIA_TYPE_IMAGE = 1;
	public static final int MESSAGE_MEDIA_TYPE_VOICE = 2;

	// ***************************************************************************
	// 消息类型定义
	public static final int MESSAGE_TYPE_PING = 0;
	public static final int MESSAGE_TYPE_PONG = 1;
	
	public static final int MESSAGE_TYPE_UNREADS_NUM = 2; // 获取登录用户未读消息总数
	public static final int MESSAGE_TYPE_UNREADS_NUM_REPLY = 3;
	
	public static final int MESSAGE_TYPE_TIME = 4; // 获取服务器时间
	public static final int MESSAGE_TYPE_TIME_REPLY = 5;

	public static final int MESSAGE_TYPE_WHO_AM_I = 6; // 获取登录用户身份信息
	public static final int MESSAGE_TYPE_WHO_AM_I_REPLY = 7;
	
	//连接消息类型
	public static final int MESSAGE_TYPE_WELCOME = 51;	//登录消息推送
	public static final int MESSAGE_TYPE_INVALID_TOKEN = 52;
	public static final int MESSAGE_TYPE_INVALID_FORMAT = 53;

	/**
	 * Chat codes sit in the 100 range and the apply and invite codes from 151, apart from the 0 to
	 * 7 request codes and the 51 to 53 connection codes, so a family can be told by range.
	 */
	public static final int MESSAGE_TYPE_CHAT = 100;
	public static final int MESSAGE_TYPE_CHAT_ACK_SUCCESS = 101;
	public static final int MESSAGE_TYPE_CHAT_ACK_FAIL = 103;
	public static final int MESSAGE_TYPE_CHAT_PUSH_ACK = 104;
	public static final int MESSAGE_TYPE_CHAT_PUSH = 105;

	public static final int MESSAGE_TYPE_GROUP_APPLY = 151;
	public static final int MESSAGE_TYPE_GROUP_INVITE = 152;
	public static final int MESSAGE_TYPE_FRIENDSHIP_APPLY = 153;


	// ***************************************************************************
	// 用户性别定义
	public static final int GENDER_FEMALE = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_UNKNOWN = 2;

	// ***************************************************************************
	// 群组成员的角色
	public static final int GROUP_ROLE_ADMIN = 0;
	public static final int GROUP_ROLE_USER = 1;

	// ***************************************************************************
	// 申请处理状态
	public static final int APPROVE_STATUS_UNPROCESSED = 0;//未处理
	public static final int APPROVE_STATUS_APPROVED = 1;//已通过
	public static final int APPROVE_STATUS_REFUSED = 2; //已拒绝

	// ***************************************************************************
	// 支付订单类型
	public static final int PAY_ORDER_TYPE_CHARGE = 0;
	public static final int PAY_ORDER_TYPE_PURCHASE = 1;
	public static final int PAY_ORDER_TYPE_INTERNAL_TRANSFER = 2;
	public static final int PAY_ORDER_TYPE_WITHDRAW = 3;

	// ***************************************************************************
	// 支付渠道定义
	public static final int PAY_CHANNEL_ALI = 0;//支付宝
	public static final int PAY_CHANNEL_WEIXIN = 1;
	public static final int PAY_CHANNEL_APPLE = 2;

	// ***************************************************************************
	// 充值订单状态
	public static final int PAY_CHARGE_ORDER_STATUS_NEW = 0;
	public static final int PAY_CHARGE_ORDER_STATUS_PAID = 1;

	// ***************************************************************************
	// 购买订单状态
	public static final int PAY_PURCHASE_ORDER_STATUS_NEW = 0;
	public static final int PAY_PURCHASE_ORDER_STATUS_PAID = 1;

	// ***************************************************************************
	// 内部转帐订单状态
	public static final int PAY_INTERNAL_TRANSFER_ORDER_STATUS_NEW = 0;
	public static final int PAY_INTERNAL_TRANSFER_ORDER_STATUS_PAID = 1;

	// ***************************************************************************
	// 提现订单状态
	public static final int PAY_WITHDRAW_ORDER_STATUS_NEW = 0;
	public static final int PAY_WITHDRAW_ORDER_STATUS_SUBMITING = 1;
	public static final int PAY_WITHDRAW_ORDER_STATUS_SUBMITED = 2;
	public static final int PAY_WITHDRAW_ORDER_STATUS_CLOSED = 3;
	public static final int PAY_WITHDRAW_ORDER_STATUS_COMPLETED = 4;

	// ***************************************************************************
	// 账户类型

	public static final int PAY_ACCOUNT_TYPE_CASH = 0;
	public static final int PAY_ACCOUNT_TYPE_COIN = 1;

	// ***************************************************************************
	// 投票相关定义

	public static final int VOTE_BOARD_TYPE_YES = 0;
	public static final int VOTE_BOARD_TYPE_YES_NO = 1;
	public static final int VOTE_BOARD_TYPE_YES_NO_RESERVED = 2;


	// ***************************************************************************
	// Android、Ios客户端类型
	public static final int CLIENT_TYPE_ANDROID = 0;
	public static final int CLIENT_TYPE_IOS = 1;
	public static final int CLIENT_TYPE_WP = 2;
	public static final int CLIENT_TYPE_OTHER = 3;
	
	
	
	// ***************************************************************************
	// 服务器类型
	public static final int SERVER_TYPE_USER = 0;				//用户服务器
	public static final int SERVER_TYPE_MESSAGE = 1;			//消息服务器
	public static final int SERVER_TYPE_MESSAGE_SHORT = 2;	//短消息服务器
	public static final int SERVER_TYPE_PAY = 3;				//支付服务器
	public static final int SERVER_TYPE_IOS_PUSH = 4;		//iOS推送服务器
	/**
	 * These codes are not in numeric order and 5 is not assigned, so look values up by name, not
	 * by position.
	 */
	public static final int SERVER_TYPE_EVNENIA_DATA = 7;
	public static final int SERVER_TYPE_RECOMMEND = 6;	//推荐服务器地址
}
