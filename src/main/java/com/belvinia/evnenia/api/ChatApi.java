/*
 * Wraps the chat server calls and the local message store in one-shot background tasks whose
 * results reach the listener. Each public method starts one CompatAsyncTask. Its doInBackground
 * builds an ApiResult with code 1 for success or 2 for failure, and onPostExecute hands that to
 * deliverResult. deliverResult calls the listener's succeed or fail method with the caller's
 * requestId. Calls that reach the network need a non-blank access token first, while the draft and
 * local-message loads only read MessageDb. Sending goes through SendMessageTask, which caches the
 * message locally, uploads it, and writes each progress step back to the database.
 */
package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.entity.ImageMessage;
import com.belvinia.evnenia.entity.Message;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VoiceMessage;
import com.belvinia.evnenia.util.Md5Utils;
import com.belvinia.evnenia.util.PushMessageHandler;
import com.belvinia.evnenia.util.StringUtils;

import app.config.LinkConfig;
import app.chat.db.MessageDb;
import app.chat.db.UserSettings;
import app.logging.Logger;
import app.network.BaseResult;
import app.network.CompatAsyncTask;
import app.network.DownloadListener;
import app.network.JsonResult;
import app.network.NetService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天相关API调用
 * 
 */
public class ChatApi extends ApiBase {
	
	/**
	 * Receives the message's local database id together with each upload progress value, as
	 * forwarded by SendMessageTask.handleProgress.
	 */
	public interface ProgressCallback {
		public void onProgress(long id, int progress);
	}
	
	/**
	 * Holds the same Context given to the superclass; loadLocalMessages and loadDraft pass it to
	 * MessageDb, while the other calls use context.
	 */
	public Context context2;

	public ChatApi(Context context) {
		super(context);
		this.context2 = context;
	}

	/**
	 * 将某个用户移除黑名单
	 */
	public void removeBlackUser(final int requestId, final User user) {
		// On success the same User object is put back under "user", so the listener can tell which
		// entry was removed without tracking it by requestId.
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				// Without a token the task returns before any request: code 2, a fixed error
				// number in total and the message "not login".
				if (StringUtils.isBlank(accessToken)) {
					result.setCode(2);
					result.setTotal(-61439);
					result.setMessage("not login");
					return result;
				}

				paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				paramList.add(new BasicNameValuePair("jid", user.getJid()));

				String url = LinkConfig.getApiBaseUrl() + "users/removeBlackUser.json";
				BaseResult baseResult = NetService.doGet(context, url, paramList);
				// Status 1 from the server is the only success; otherwise the server's code goes
				// into total and its message is copied, so the listener sees the server's reason.
				if (baseResult.getStatus() == 1) {
					result.setCode(1);
					result.putSerializable("user", user);
				} else {
					result.setCode(2);
					result.setTotal(baseResult.getCode());
					result.setMessage(baseResult.getMessage());
				}
				return result;
			}

			protected void deliverResult(ApiResult result) {
				// With no listener the result is simply dropped; the request has still been made.
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat("");
	}
	
	/**
	 * 加载黑名单
	 */
	public void loadBlackList(final int requestId, final long time, final boolean sinceTime) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isBlank(accessToken)) {
					result.setCode(2);
					result.setTotal(-61439);
					result.setMessage("not login");
					return result;
				}

				paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));

				String url = LinkConfig.getApiBaseUrl() + "users/getBlackList.json";
				JsonResult jsonResult = NetService.doGet(context, url, paramList);
				if (jsonResult.getStatus() == 1) {
					result.setCode(1);
					JSONObject json = jsonResult.getJson();
					// A missing body or an empty "users" array leaves the list unset while the
					// code stays 1, so the listener gets a success with no list.
					if (json != null) {
						JSONArray userList = json.optJSONArray("users");
						if (userList != null && userList.length() > 0) {
							ArrayList<User> list = new ArrayList<User>();
							for (int i = 0; i < userList.length(); ++i) {
								User user = new User();
								// Each array entry is parsed into a fresh User, keeping the
								// server's order.
								user.parseJson(userList.optJSONObject(i));
								list.add(user);
							}
							result.setList(list);
						}
					}
				} else {
					result.setCode(2);
					result.setTotal(jsonResult.getCode());
					result.setMessage(jsonResult.getMessage());
				}
				return result;
			}

			protected void deliverResult(ApiResult result) {
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat("");
	}
	
	/**
	 * 加载本地存储消息，一次加载50条
	 */
	public void loadLocalMessages(final int requestId,
			final String jid,
			final long time,
			final boolean sinceTime) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				result.setCode(2);
				// Reads at most 50 stored messages for this jid, passing time and sinceTime
				// through to MessageDb to choose the page.
				ArrayList<?> list = MessageDb.getMessagesByUserJid(context2, jid, 50, time, sinceTime);
				// list为空也认为是成功的
				result.setCode(1);
				result.setList(list);

				return result;
			}

			protected void deliverResult(ApiResult result) {
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat();
	}

	/**
	 * 查询聊天状态
	 * 
	 * @param jid 要查询的对象jid，可为空
	 */
	public void loadChatCondition(final int requestId, final String jid) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isBlank(accessToken)) {
					result.setCode(2);
					result.setTotal(-61439);
					result.setMessage("not login");
					return result;
				}

				paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				// The jid is optional; when blank the parameter is left out and the query goes
				// without it.
				if (StringUtils.isNotBlank(jid)) {
					paramList.add(new BasicNameValuePair("jid", jid));
				}

				String url = LinkConfig.getApiBaseUrl() + "users/chatCondition.json";
				JsonResult jsonResult = NetService.doGet(context, url, paramList);
				if (jsonResult.getStatus() == 1) {
					result.setCode(1);
					JSONObject json = jsonResult.getJson();
					if (json != null) {
						// A body without "ct" yields 0; a null body leaves the "ct" key out of the
						// result altogether.
						result.putInt("ct", json.optInt("ct", 0));
					}
				} else {
					result.setCode(2);
					result.setTotal(jsonResult.getCode());
					result.setMessage(jsonResult.getMessage());
				}
				return result;
			}

			protected void deliverResult(ApiResult result) {
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat("");
	}

	/**
	 * 读取草稿
	 */
	public void loadDraft(final int requestId, final String jid) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				// A draft read has no failure path, so the listener's succeed method is the only
				// one reached; the draft value is whatever MessageDb returns, put under "draft".
				result.setCode(1);
				String draft = MessageDb.getDraft(context2, jid);
				result.putString("draft", draft);
				return result;
			}

			protected void deliverResult(ApiResult result) {
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat(new Integer[]{0});
	}

	/**
	 * 根据最后一次读取的时间来读取消息
	 */
	public void loadUnreadMessages(final int requestId) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isBlank(accessToken)) {
					result.setCode(2);
					result.setTotal(-61439);
					result.setMessage("not login");
					return result;
				}
				// The newest locally known unread time serves twice: as since_time for the server
				// and as the lower bound in the filter below.
				long last_time = MessageDb.getLastUnreadMessageTime(context);
				paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				paramList.add(new BasicNameValuePair("since_time", last_time + ""));

				String url = LinkConfig.getApiBaseUrl() + "chat/getUnreadMessages.json";
				JsonResult jsonResult = NetService.doGet(context, url, paramList);
				if (jsonResult.getStatus() == 1) {
					result.setCode(1);
					JSONObject json = jsonResult.getJson();
					if (json != null) {
						JSONArray userList = json.optJSONArray("messages");
						if (userList != null && userList.length() > 0) {
							ArrayList<Message> list = new ArrayList<Message>();
							for (int i = 0; i < userList.length(); ++i) {
								JSONObject jobj = userList.optJSONObject(i);
								// A missing type defaults to 6, and getInstanse picks the Message
								// object from the type; type 2 is cast to VoiceMessage, so that
								// type must produce one.
								Message msg = Message.getInstanse(jobj.optInt("type", 6));
								if (msg.getType() == 2) {
									((VoiceMessage) msg).setPlayed(false);
								}
								// Parsed messages are marked as not sent by this user and given
								// state 1 before filtering.
								msg.parseJson(jobj);
								msg.setSelf(false);
								msg.setState(1);
								// 注意事项：在这里过滤掉小于等于当前lastReadTime的消息
								if (StringUtils.isNotBlank(msg.getId())
										&& msg.getCreateTime() > last_time && (msg.getType() != 4)) {
									list.add(msg);
								}
							}
							// The kept messages are only cached, never put into the result, so the
							// listener gets success without a list and must read them from the
							// database.
							if (list.size() > 0) {
								MessageDb.cacheMessages(context, list);
							}
						}
					}
				} else {
					result.setCode(2);
					result.setTotal(jsonResult.getCode());
					result.setMessage(jsonResult.getMessage());
				}
				return result;
			}

			protected void deliverResult(ApiResult result) {
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat("");
	}

	/**
	 * 发送普通消息
	 * 
	 * @param message
	 *            要发送的消息
	 * @param callback
	 *            发送过程中的更新进度回调接口
	 */
	public void sendMessage(final int requestId, final Message message, final ProgressCallback callback) {
		// The task keeps a reference to this ChatApi for its context and listener.
		new SendMessageTask(this, message, callback, requestId).executeCompat("");
	}

	/**
	 * 设置聊天状态
	 */
	public void setChatCondition(final int requestId, final int ct) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isBlank(accessToken)) {
					result.setCode(2);
					result.setTotal(-61439);
					result.setMessage("not login");
					return result;
				}

				paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				paramList.add(new BasicNameValuePair("ct", ct + ""));

				String url = LinkConfig.getApiBaseUrl() + "users/setChatCondition.json";
				JsonResult jsonResult = NetService.doGet(context, url, paramList);
				if (jsonResult.getStatus() == 1) {
					JSONObject json = jsonResult.getJson();
					// "info" is copied only when present and not JSON null, so listeners must
					// allow it to be absent.
					if (json != null && !json.isNull("info")) {
						result.putString("info", json.optString("info"));
					}
					result.setCode(1);
				} else {
					result.setCode(2);
					result.setTotal(jsonResult.getCode());
					result.setMessage(jsonResult.getMessage());
				}
				return result;
			}

			protected void deliverResult(ApiResult result) {
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat("");
	}

	/**
	 * 将未读消息标为已读
	 * 
	 * @param messages
	 *            可选，消息列表
	 */
	public void markMessagesRead(final int requestId, final ArrayList messages) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isBlank(accessToken)) {
					result.setCode(2);
					result.setTotal(-61439);
					result.setMessage("not login");
					return result;
				}

				paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				// Message ids are joined with commas, e.g. ids a, b, c give "a,b,c"; every element
				// must be a Message for the casts to hold.
				StringBuffer sb = new StringBuffer();
				if (messages != null && messages.size() > 0) {
					for (int i = 0; i < messages.size(); i++) {
						if (i == 0) {
							sb.append(((Message) messages.get(i)).getId());
						} else {
							sb.append("," + ((Message) messages.get(i)).getId());
						}
					}
				}
				String mids = sb.toString();
				// A null or empty list sends no ids parameter at all.
				if (mids.length() > 0) {
					paramList.add(new BasicNameValuePair("ids", mids));
				}

				String url = LinkConfig.getApiBaseUrl() + "chat/setUnreadMessages.json";
				// This call is a POST, unlike the GET requests above.
				BaseResult baseResult = NetService.doPost(context, url, paramList);
				if (baseResult.getStatus() == 1) {
					result.setCode(1);
				} else {
					result.setCode(2);
					result.setTotal(baseResult.getCode());
					result.setMessage(baseResult.getMessage());
				}
				return result;
			}

			protected void deliverResult(ApiResult result) {
				if (listener == null) {
					return;
				}
				if (result.getCode() == 1) {
					listener.onReturnSucceedResult(requestId, result);
				} else {
					listener.onReturnFailResult(requestId, result);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}
		}.executeCompat("");
	}
	
	/**
	 * Task that caches, uploads and then updates one outgoing message. Its nested progress
	 * listener needs the task's publishProgress and fields, which the anonymous tasks above do not
	 * expose to other classes.
	 */
	class SendMessageTask extends CompatAsyncTask {
		
		final ChatApi chatApi;
		final Message message;
		final ProgressCallback callback;
		final int requestId;
		
		
		SendMessageTask(final ChatApi chatApi, final Message message, final ProgressCallback callback, final int requestId) {
			this.chatApi = chatApi;
			this.message = message;
			this.callback = callback;
			this.requestId = requestId;
		}

		@Override
		protected ApiResult doInBackground(Object... params) {
			
			ApiResult result = new ApiResult();
			List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
			
			String accessToken = UserSettings.Companion.getInstance().getAccessToken();
			if (StringUtils.isBlank(accessToken)) {
				result.setCode(2);
				result.setTotal(-61439);
				result.setMessage("not login");
				return result;
			}
			paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
			// The whole message is sent as its JSON text in the content parameter.
			paramList.add(new BasicNameValuePair("content", message.buildJson().toString()));
			// The digest covers the current username, the peer's jid, the message's creation time
			// and a fixed suffix, so sending the same message again gives the same uniqueId.
			String uniqueid = Md5Utils.md5Digest(UserSettings.Companion.getInstance().getUsername()
					+ message.getUser().getJid() + message.getCreateTime() + "YOUR_APP_KEY", 16);
			paramList.add(new BasicNameValuePair("uniqueId", uniqueid));
			// 本地缓存到数据库中
			long dbId = MessageDb.cacheMessage(chatApi.context, message);
			if (dbId > -1) {
				message.setDbID(dbId);
			}
			message.setSendProgress(0);
			
			// 消息发送
			String url = LinkConfig.getApiBaseUrl() + "chat/sendMessage.json";
			File sendFile = null;
			// Type 1 (image) uploads its file only while it has no URL yet, type 2 (voice) always
			// uploads its file, and any other type sends no file.
			switch (message.getType()) {
			case 1:
				if (StringUtils.isBlank(((ImageMessage) message).getUrl())) {
					sendFile = new File(((ImageMessage) message).getFilePath());
				}
				break;
			case 2:
				sendFile = new File(((VoiceMessage) message).getFilePath());
				break;
			default:
				break;
			}

			// With no file a null part is passed, so uploadFile sends only the form parameters.
			BasicNameValuePair fileValuePair = (sendFile != null ? new BasicNameValuePair("file",
					sendFile.getAbsolutePath()) : null);
			JsonResult jsonResult = NetService.uploadFile(chatApi.context, url, paramList, fileValuePair,
					new SendProgressListener(this));
			if (jsonResult.getStatus() == 1) {
				result.setCode(1);
				JSONObject jsonObject = jsonResult.getJson();
				if (jsonObject != null) {

					// The server JSON can overwrite the creation time, so the local time is saved
					// first. The database receives the server's values, and afterwards the
					// in-memory message gets its local time back.
					long LocalCreateTime = message.getCreateTime();
					message.parseJson(jsonObject);
					message.setSendProgress(100);
					// 本地存储已更新的消息
					MessageDb.updateMessage(chatApi.context, message);
					// 发送消息成功后设置回本地的创建时间
					message.setCreateTime(LocalCreateTime);

					// 声音消息需要通知给UI
					if (message instanceof VoiceMessage) {
						// A voice message flags "playAudio" and an image message returns its local
						// filePath, so the UI can react.
						result.putBoolean("playAudio", true);
					}
					if (message instanceof ImageMessage) {
						result.putString("filePath", ((ImageMessage) message).getFilePath());
					}
					// 解析tips中发送的透传消息
					try {
						// tipContent is a JSON string whose "content" is itself a JSON string; any
						// failure parsing or showing it is only logged and does not turn the send
						// into a failure.
						if (!jsonObject.isNull("tipContent")) {
							JSONObject tipsJson = new JSONObject(jsonObject.getString("tipContent"));
							if (!tipsJson.isNull("content")) {
								PushMessageHandler.getInstance().showMessageNotification(chatApi.context,
										new JSONObject(tipsJson.getString("content")));
							}
						}
					} catch (Exception e) {
						Logger.d("sendMessage", e);
					} 

				}
			} else {
				// Failure is stored as progress -1, so the cached message records the failed send.
				message.setSendProgress(-1);
				MessageDb.updateMessage(chatApi.context, message);

				result.setCode(2);
				result.setTotal(jsonResult.getCode());
				result.setMessage(jsonResult.getMessage());
			}
			return result;
		}
		
		
		protected void deliverResult(ApiResult result) {
			if (chatApi.listener == null) {
				return;
			}
			if (result.getCode() == 1) {
				chatApi.listener.onReturnSucceedResult(requestId, result);
			} else {
				chatApi.listener.onReturnFailResult(requestId, result);
			}
		}
		
		
		/**
		 * Only the first value is forwarded, tagged with the message's database id; a null
		 * callback or an empty array skips the callback.
		 */
		protected void handleProgress(Integer... values) {
			if (callback != null && values != null && values.length > 0) {
				callback.onProgress(message.getDbID(), values[0]);
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			deliverResult((ApiResult) result);
		}
		
		
		@Override
		protected void onProgressUpdate(Object[] values) {
			// The cast holds because SendProgressListener publishes Integer arrays.
			handleProgress((Integer[]) values);
		}
		
		/**
		 * On each upload progress step it stores the value on the message, writes the message to
		 * the database, then publishes it through the task to handleProgress.
		 */
		final class SendProgressListener implements DownloadListener {
			
			final SendMessageTask task;
			
			SendProgressListener(final SendMessageTask task) {
				this.task = task;
			}
			
			@Override
			public void onProgress(int progress) {
				// 发送过程中提供进度通知
				task.message.setSendProgress(progress);
				MessageDb.updateMessage(task.chatApi.context, task.message);
				task.publishProgress(new Integer[]{progress});
			}

			@Override
			public void onFailure() {}

			@Override
			public void onComplete() {}
			
		}
		
	}

}
