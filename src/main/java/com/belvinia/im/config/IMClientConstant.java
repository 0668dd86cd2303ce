/*
 * Holds WebSocket connection states and timing values in milliseconds for reconnecting, heartbeats
 * and resend checks, as public static fields that are not final, so any code can change them at
 * run time for the whole process.
 */
package com.belvinia.im.config;

/**
 * 长连接重连时间设置
 */
public class IMClientConstant {

	//websocket连接状态
	public static int WEBSOCKET_CONNECTED = 1;
	public static int WEBSOCKET_DISCONNECTED = -1;
	public static int WEBSOCKET_CONNECTING = 0;
	
	
	//websocket重连
	public static long RECONN_INTER_TIME = 0; 
	/**
	 * 30*1000 is 30 s, the upper bound for RECONN_INTER_TIME, which starts at 0.
	 */
	public static long MAX_RECONN_INTER_TIME = 30*1000;
	public static long LAST_RECONN_TIME = 0;	//上次重连时间
	
	//websocket延迟处理，重发和心跳监控
	public static long HEART_BEAT_TIME = 60*1000;
	public static long REC_TIMEOUT = 120*1000;	//连接超时时间，需要大于心跳时间
	public static long LAST_CHECK_RESEND_TIME = 0;
	public static long CHECK_RESEND_TIME = 120*1000;
	public static long SLEEP_TIME = 10*1000;
	
	public static long getLAST_CHECK_RESEND_TIME() {
		return LAST_CHECK_RESEND_TIME;
	}
	public static void setLAST_CHECK_RESEND_TIME(long lASTCHECKRESENDTIME) {
		LAST_CHECK_RESEND_TIME = lASTCHECKRESENDTIME;
	}
	
	
}
