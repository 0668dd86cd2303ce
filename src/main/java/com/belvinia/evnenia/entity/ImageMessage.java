/*
 * Image chat message holding a URL, a local file path, an MD5 and a pixel size, all of which
 * round-trip through the JSON "content" object. The string fields start empty rather than null,
 * the constructor fixes type 1, and getLoadWH derives a display size from width and height.
 */
package com.belvinia.evnenia.entity;

import android.content.Context;

import com.belvinia.evnenia.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片信息
 */
public class ImageMessage extends Message {

	// 图片的URL
	private String url = "";

	// 本地缓存的文件地址
	private String filePath = "";

	// 图片的MD5
	private String md5 = "";
	// 图片尺寸
	private int width;
	private int height;

	public ImageMessage() {
		this.type = 1;
	}

	@Override
	public JSONObject getContent() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", url);
			json.put("filePath", filePath);
			json.put("md5", md5);
			json.put("width", width);
			json.put("height", height);
		} catch (JSONException e) {

		}
		return json;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The image is scaled so its long side reaches at least 140 dp and its short side at least 80
	 * dp, then each side is capped at 140 dp. For example, if dpToPx gives 280 and 160, a 200x100
	 * image gets ratio max(1.4, 1.6) = 1.6, which gives 320x160, capped to 280x160. If width or
	 * height is 0 or less, every entry stays 0. Only the first two entries are ever set.
	 */
	public int[] getLoadWH(Context context) {
		int[] wh = new int[4];
		if (width > 0 && height > 0) {
			float maxW = UiUtils.dpToPx(context, 140.0F);
			float maxH = UiUtils.dpToPx(context, 80.0F);
			float ratio;
			if (width >= height) {
				ratio = Math.max(maxW / width, maxH / height);

			} else {
				ratio = Math.max(maxW / height, maxH / width);
			}
			wh[0] = (int) (width * ratio);
			wh[1] = (int) (height * ratio);
			if(wh[0]>maxW){
				wh[0] = (int) maxW;
			}
			if(wh[1]>maxW){
				wh[1] = (int) maxW;
			}
		}
		return wh;
	}

	public String getMd5() {
		return md5;
	}

	@Override
	public String getSummary() {
		return "[图片]";
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public void setContent(JSONObject json) {
		if (json != null) {
			url = json.optString("url", url);
			filePath = json.optString("filePath", filePath);
			md5 = json.optString("md5", md5);
			width = json.optInt("width", width);
			height = json.optInt("height", height);
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
