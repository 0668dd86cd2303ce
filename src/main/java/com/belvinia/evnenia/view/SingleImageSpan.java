/*
 * Makes a stretch of text clickable so that a tap opens a preview of one image URL, and colors it
 * without an underline.
 */
package com.belvinia.evnenia.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.ActivityImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个图片Span
 * 
 */
public class SingleImageSpan extends ClickableSpan {
	private Context		context;
	private String imageUrl;

	public SingleImageSpan(Context context, String imgUrl) {
		this.context = context;
		this.imageUrl = imgUrl;
	}

	@Override
	public void onClick(View widget) {

		// The previewer takes a list, so the single URL is wrapped in one and shown from index 0.
		// The context must be an Activity for the cast.
		final ArrayList<String> imgUrlList = new ArrayList<String>();
		imgUrlList.add(imageUrl);

		ActivityImageLoader activityImageLoader = new ActivityImageLoader((Activity) context);
		activityImageLoader.previewImagesOnClick(imgUrlList, 0, "", null);
	}

	public void updateDrawState(TextPaint ds) {// 重写父类方法，把该元素设置成超链接样式
		super.updateDrawState(ds);
		ds.setColor(context.getResources().getColor(R.color.secondary_blue));
		ds.setUnderlineText(false);
	}
}
