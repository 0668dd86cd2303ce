/*
 * Shows a fixed recommendation web page in an EvneniaWebView and mirrors the page's load progress
 * on a progress bar through the nested ChromeClientImpl. When status bar tinting applies, the
 * title bar is made taller by the status bar inset so its content stays below the status bar.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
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
	/**
	 * Created when the field is initialised, before onCreate, so the client holds this activity
	 * and reads progressBar only when callbacks arrive.
	 */
	WebChromeClient webChromeClient = new ChromeClientImpl(this);

	@Override
	protected final void applyStatusBarTint(FrameLayout main, int inset) {
		super.applyStatusBarTint(main, inset);
		View titleBar = this.findViewById(R.id.layout_title_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar
				.getLayoutParams();
		// Height and top padding both grow by the inset, so the content area keeps its size; e.g.
		// a 48px bar with a 24px inset becomes 72px with 24px of extra top padding.
		params.height += inset;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop()
				+ inset, titleBar.getPaddingRight(),
				titleBar.getPaddingBottom());
		// Setting the params back makes the view lay out again with the new height.
		titleBar.setLayoutParams(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarTint = true;
		setContentView(R.layout.app_recommend);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (EvneniaWebView) findViewById(R.id.webView);
		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl("http://www.recommend.example/softwareVips?platform=Android&website=site.example");
	}

	@Override
	protected void onDestroy() {
		// 退出时停止加载
		webView.stopLoading();
		super.onDestroy();
	}

	/** Shows the page's load progress in progressBar and hides it once the page is loaded. */
	static class ChromeClientImpl extends WebChromeClient {
		private final AppRecommendActivity activity;

		ChromeClientImpl(AppRecommendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			ProgressBar bar = activity.progressBar;
			// findViewById gives null when the layout has no progressBar, so progress is then
			// ignored.
			if (bar == null) {
				return;
			}
			bar.setProgress(newProgress);
			// The bar is hidden only at 100, and a later lower value such as a reload at 10 shows
			// it again.
			bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		}
	}

}
