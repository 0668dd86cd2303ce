/*
 * Defines the fixed set of HTTP endpoint templates the IM client calls, each with a code and the
 * server type it targets; private constructors mean only these nine instances exist. Callers pass
 * one to generateUrl, which fills the first two %s with host and port.
 */
package com.belvinia.im.config;

/**
 * IM客户端服务URL定义.
 * 其中%s为占位符，参数为可变参数，按照顺序自动替换占位符。
 */

public class IMClientServiceURL extends ServiceURL {
	
	public static final IMClientServiceURL ABOUT = new IMClientServiceURL(10, "http://%s:%s/about");
	public static final IMClientServiceURL HOME = new IMClientServiceURL(20, "http://%s:%s");
	public static final IMClientServiceURL PING = new IMClientServiceURL(30, "http://%s:%s/ping");
	/**
	 * Templates with c and cid need two more arguments after host and port; the others need none.
	 */
	public static final IMClientServiceURL STOP = new IMClientServiceURL(40, "http://%s:%s/admin/api/internal/stop?c=%s&cid=%s");
	public static final IMClientServiceURL SET_LOG_LEVEL = new IMClientServiceURL(50, "http://%s:%s/admin/api/internal/params/log_level");
	public static final IMClientServiceURL ALLOC_CLIENT_KEY = new IMClientServiceURL(60, "http://%s:%s/admin/api/internal/alloc_client_key");
	
	public static final IMClientServiceURL SEND_MESSAGE = new IMClientServiceURL(70, "http://%s:%s/m/api/internal/send_message", Constant.SERVER_TYPE_MESSAGE_SHORT);
	public static final IMClientServiceURL MESSAGES = new IMClientServiceURL(80, "http://%s:%s/m/api/internal/messages?c=%s&cid=%s", Constant.SERVER_TYPE_MESSAGE_SHORT);
	public static final IMClientServiceURL UNACKED_MESSAGE = new IMClientServiceURL(90, "http://%s:%s/m/api/internal/messages/unacked?c=%s&cid=%s", Constant.SERVER_TYPE_MESSAGE_SHORT);
	
	/**
	 * Endpoints built with this form default to Constant.SERVER_TYPE_USER.
	 */
	private IMClientServiceURL(int code, String url) {
		super(code, url, Constant.SERVER_TYPE_USER);
	}
	
	private IMClientServiceURL(int code, String url, int type) {
		super(code, url, type);
	}
	
	

}
