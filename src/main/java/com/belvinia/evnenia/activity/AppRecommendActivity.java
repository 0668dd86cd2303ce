package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.EvneniaWebView;

/**
 * 应用推荐界面
 */
public class AppRecommendActivity extends BaseActivity {

	private EvneniaWebView webView;
	protected ProgressBar progressBar;
	WebChromeClient webChromeClient = new ChromeClientImpl(this);

	@Override
	protected final void addTitleBarInset(FrameLayout main, int inset) {
		super.addTitleBarInset(main, inset);
		View titleBar = this.findViewById(R.id.layout_title_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar
				.getLayoutParams();
		// Height and top padding both grow by the inset, so the bar's own content keeps its size
		// and sits below the status bar area. The cast requires the bar's parent to be a
		// LinearLayout.
		params.height += inset;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop()
				+ inset, titleBar.getPaddingRight(),
				titleBar.getPaddingBottom());
		titleBar.setLayoutParams(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		translucentStatusBar = true;
		setContentView(R.layout.app_recommend);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (EvneniaWebView) findViewById(R.id.webView);
		// Attached before loadUrl so the first page's events reach it.
		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl("http://www.recommend.example/softwareVips?platform=Android&website=site.example");
	}

	@Override
	protected void onDestroy() {
		// 退出时停止加载
		webView.stopLoading();
		super.onDestroy();
	}

}
