/*
 * Sends feedback, loads the feedback list and uploads images, each in one background task that
 * reports to the listener by requestId. Unlike the chat calls, these include the access token only
 * when one exists, so they also run when logged out. submitFeedback and loadFeedbackSlots start
 * with code 2, so any non-success status keeps it and only adds the server's code and message.
 * uploadImage also returns its task and publishes upload progress.
 */
package com.belvinia.evnenia.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvinia.evnenia.entity.FeedbackInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.StringUtils;

import app.config.LinkConfig;
import app.chat.db.UserSettings;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback相关API调用
 * 
 */
public class FeedbackApi extends ApiBase {

	public FeedbackApi(Context context) {
		super(context);
	}

	/**
	 * 提交反馈信息
	 * 
	 * @param content 内容
	 * @param email 邮箱
	 * @param linkInfo 指定链接
	 * @param imageUrl 指定图片
	 */
	public void submitFeedback(final int requestId, final String content, final String email, final Link linkInfo,
			final String imageUrl, final String type) {
		// The result starts as a failure; only server status 1 changes it to 1.
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				result.setCode(2);
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				// A blank token only omits access_token; the request is still sent.
				if (StringUtils.isNotBlank(accessToken)) {
					paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				}
				paramList.add(new BasicNameValuePair("source", "YOUR_APP_KEY"));
				paramList.add(new BasicNameValuePair("content", content));
				paramList.add(new BasicNameValuePair("email", email));
				paramList.add(new BasicNameValuePair("type", type));
				paramList.add(new BasicNameValuePair("imageUrl", imageUrl));
				// Every device field is read from DeviceInfo by index and sent under the parameter
				// name beside it.
				paramList.add(new BasicNameValuePair("deviceOS", "2"));
				paramList.add(new BasicNameValuePair("device", DeviceInfo.Instance.getInfoItem(2)));
				paramList.add(new BasicNameValuePair("deviceVersion", DeviceInfo.Instance.getInfoItem(3)));
				paramList.add(new BasicNameValuePair("appVersion", DeviceInfo.Instance.getInfoItem(1)));
				paramList.add(new BasicNameValuePair("ip", DeviceInfo.Instance.getInfoItem(6)));
				paramList.add(new BasicNameValuePair("cpu", DeviceInfo.Instance.getInfoItem(4)));
				paramList.add(new BasicNameValuePair("resolution", DeviceInfo.Instance.getInfoItem(5)));
				// With no linkInfo both title and linkUrl are sent as null values; otherwise the
				// share URL is built from the link's id through LinkConfig.
				paramList.add(new BasicNameValuePair("title", linkInfo == null ? null : linkInfo.getTitle()));
				paramList.add(new BasicNameValuePair("linkUrl", linkInfo == null ? null : LinkConfig.getLinkShareUrl(
						context, linkInfo.getId())));
				String extra = DeviceInfo.Instance.getInfoItem(7);
				paramList.add(new BasicNameValuePair("extra", extra));

				String url = LinkConfig.getApiBaseUrl() + "feedback/v3.json";
				BaseResult baseResult = NetService.doPost(context, url, paramList);
				if (baseResult.getStatus() == 1) {
					result.setCode(1);
				} else {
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
	 * 加载反馈信息列表
	 */
	public void loadFeedbackSlots(final int requestId) {
		new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				result.setCode(2);
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				}
				paramList.add(new BasicNameValuePair("source", "YOUR_APP_KEY"));

				String url = LinkConfig.getApiBaseUrl() + "feedback/slot.json";
				JsonResult jsonResult = NetService.doGet(context, url, paramList);
				if (jsonResult.getStatus() == 1) {
					result.setCode(1);
					JSONObject jsonObject = jsonResult.getJson();
					try {
						ArrayList<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
						// A missing or empty "data" array leaves the list unset. Any exception
						// while parsing, including one from a null body, is printed and leaves
						// code 1 without a list.
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); ++i) {
								FeedbackInfo feedback = new FeedbackInfo();
								// Each array entry is cast to JSONObject before FeedbackInfo
								// parses it.
								JSONObject jobj = (JSONObject) jsonArray.opt(i);
								feedback.parseJson(jobj);
								list.add(feedback);
							}
							result.setList(list);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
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
	 * 上传本地图片文件
	 * 
	 * @param filePath 图片文件路径
	 * @return 返回异步操作，此操作可以取消
	 */
	public AsyncTask uploadImage(final int requestId, final String filePath, final LinkApi.LinkApiMarker callback) {
		// The task is returned so the caller can cancel the upload.
		return new CompatAsyncTask() {
			@Override
			protected ApiResult doInBackground(Object... params) {
				ApiResult result = new ApiResult();
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				String accessToken = UserSettings.Companion.getInstance().getAccessToken();
				if (StringUtils.isNotBlank(accessToken)) {
					paramList.add(new BasicNameValuePair("access_token", "YOUR_APP_KEY" + accessToken));
				}
				paramList.add(new BasicNameValuePair("source", "YOUR_APP_KEY"));

				String url = LinkConfig.getApiBaseUrl() + "upload.json";
				File file = new File(filePath);
				// The file is attached only if it exists and is non-empty; otherwise a null part
				// is passed and no file goes with the request.
				BasicNameValuePair filePart = (file.exists() && file.length() > 0) ? new BasicNameValuePair("file",
						file.getAbsolutePath()) : null;

				JsonResult jsonResult = NetService.uploadFile(context, url, paramList, filePart,
						new DownloadListener() {
							@Override
							public void onProgress(int progress) {
								// Each upload progress step is published to this task's
								// onProgressUpdate.
								publishProgress(new Integer[]{progress});
							}

							@Override
							public void onFailure() {
							}

							@Override
							public void onComplete() {
							}
						});

				if (jsonResult.getStatus() == 1) {
					result.setCode(1);
					JSONObject jObject = jsonResult.getJson();
					JSONArray jsonArray = jObject.optJSONArray("data");
					// A missing "data" array becomes an empty one. get(0) then throws a
					// JSONException that is caught, so the result is a success without "path" or
					// "url".
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					try {
						JSONObject obj = (JSONObject) jsonArray.get(0);
						// "path" and "url" are set only when imgUrl is present and non-empty, so a
						// success can still come without them.
						if (!obj.isNull("imgUrl")) {
							String imgUrl = obj.optString("imgUrl");
							if (!TextUtils.isEmpty(imgUrl)) {
								result.putString("path", filePath);
								result.putString("url", imgUrl);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 100 is published after any successful status, even when no URL was found.
					publishProgress(new Integer[]{100});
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

			protected void handleProgress(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Object result) {
				deliverResult((ApiResult) result);
			}

			@Override
			protected void onProgressUpdate(Object[] values) {
				// The cast holds because only Integer arrays are published by this task.
				handleProgress((Integer[]) values);
			}
		}.executeCompat("");
	}

}
