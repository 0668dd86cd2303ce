/*
 * Shows the URL passed in the "url" extra in a WebView, with the "title" extra as the initial
 * title. The title is replaced by the page title once the page reports one, and a progress bar
 * follows loading. Links with the evnenia: scheme, links found through OperationUrlHandler and
 * login events are turned into OperationInfo callbacks or new page loads. The singleton handler is
 * initialised with this activity as its callback. A dropdown menu offers reload and, for valid
 * URLs, opening the page in an external browser. A news operation fetches link details through
 * LinkApi, and linkCallback then opens the link through the handler.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.popup.DropdownPopup;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.OperationUrlHandler;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.EvneniaWebView;
import com.belvinia.evnenia.view.LinkShareDialog;
import com.belvinia.evnenia.view.TitleView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class BrowserActivity extends BaseActivity implements OperationUrlHandler.OperationCallback {

	ProgressBar progressBar;
	private TitleView titleView;
	private EvneniaWebView webView;
	private String pageUrl;
	private String pageTitle;
	/**
	 * Request type used for the link-detail call and checked in linkCallback.
	 */
	private final int defaultValue = 0;
	private LinkApi linkApi;
	private OperationUrlHandler operationManager;
	private DropdownPopup menuPopup;
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress below 10 is shown as 10 so the bar stays visible early on, for example 3
			// shows 10 and 57 shows 57. At 100 the bar is hidden.
			progressBar.setMax(100);
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				if (newProgress < 10) {
					progressBar.setProgress(10);
				} else {
					progressBar.setProgress(newProgress);
				}
			} else {
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			}
		};

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// An empty page title keeps whatever title is already shown.
			if (!TextUtils.isEmpty(title)) {
				titleView.setTitle(title);
			}
		};
	};

	WebViewClient viewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// evnenia: links go to operationManager, and returning true keeps the WebView from
			// loading them.
			if (url.startsWith("evnenia:")) {
				operationManager.openSharePage(url, true);
				return true;
			}
			// An http or https link ending in ".apk" is handed to the system with ACTION_VIEW
			// instead of being loaded in the WebView.
			if (url.startsWith("http") && url.endsWith(".apk")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check avoids registering twice; registration lets onEvent receive login events until
		// onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		pageUrl = getIntent().getStringExtra("url");
		pageTitle = getIntent().getStringExtra("title");
		if(StringUtils.isBlank(pageUrl)){
			finish();
		}
		setContentView(R.layout.activity_browser);
		linkApi = new LinkApi(this);
		linkApi.setCallback(linkCallback);
		operationManager = OperationUrlHandler.getInstance();
		// The handler is a shared instance, so it is re-initialised here to send its operation
		// callbacks to this activity.
		operationManager.init(this, this);
		initMenu();
		initWebView();

	}

	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar_web);

		titleView = (TitleView) findViewById(R.id.title_view);

		titleView.setCenterTitle(pageTitle);
		titleView.getLeftImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleView.getRightImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPopup.showAsDropDown(titleView.getRightImg(), 30, -10);
			}
		});

		webView = (EvneniaWebView) findViewById(R.id.webview);
		try{
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(viewClient);
			//H5会不会播放音频
			webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
			
		}catch(NoSuchMethodError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		webView.loadUrl(pageUrl);

	}

	private void initMenu() {
		ArrayList<DropdownPopup.MenuItem> items = new ArrayList<DropdownPopup.MenuItem>();
		Bitmap reloadIcon = BitmapFactory.decodeResource(getResources(),R.drawable.public_ic_menu_refresh);
		DropdownPopup.MenuItem reloadItem = new DropdownPopup.MenuItem(reloadIcon, getString(R.string.menu_reload_page), new View.OnClickListener() {
			public void onClick(View v) {
				if (webView != null) {
					webView.reload();
				}
			}
		});
		Bitmap openInBrowserIcon = BitmapFactory.decodeResource(getResources(),R.drawable.public_ic_menu_openbrowser);
		DropdownPopup.MenuItem openInBrowserItem = new DropdownPopup.MenuItem(openInBrowserIcon, getString(R.string.menu_open_in_browser),new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");   
				try{
					Uri content_url = Uri.parse(pageUrl);   
					intent.setData(content_url);  
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
					ToastUtils.showActivityToast(BrowserActivity.this, R.string.filetype_not_support_on_opening_by_default_app);
				}
			}
		});
		items.add(reloadItem);
		// The open-in-browser item is added only for a valid URL.
		if(StringUtils.isValidUrl(pageUrl)){
			items.add(openInBrowserItem);
		}
		menuPopup = new DropdownPopup(this, items);
		menuPopup.setWidth(UiUtils.dpToPxWithApp(140));
		// The popup height follows the item count: 105 dp with both items and 65 dp with only the
		// reload item.
		menuPopup.setHeight(UiUtils.dpToPxWithApp(StringUtils.isValidUrl(pageUrl)?105:65));
	}

	@Override
	public void onOperation(OperationInfo operationInfo) {
		// An operation without a type closes the browser.
		if(operationInfo == null || operationInfo.getOperactionType() == null){
			finish();
			return;
		}
		if (operationInfo.getOperactionType() == TypeUtil.OperactionType.SHARE) {
			// The handler fills the operation's link, and whether it reports the link as already
			// shared decides how the share dialog expands over the WebView.
			boolean hasShared = operationManager.fillLinkFromOperation(operationInfo);
			LinkShareDialog shareDialog = new LinkShareDialog(BrowserActivity.this,operationInfo.getLink());
			shareDialog.expand(webView, hasShared);
			shareDialog.show();
		}else if(operationInfo.getOperactionType().equals(TypeUtil.OperactionType.NEWS)){
			// For a news operation the action string is the link id. A Link is built with only
			// that id, its details are requested, and linkCallback opens the loaded link.
			String linkIdStr = operationInfo.getAction();
			if(!StringUtils.isBlank(linkIdStr)){
				Link link = new Link();
				link.setId(Integer.valueOf(linkIdStr));
				linkApi.loadLinkDetail(defaultValue, link);
			}
		}
	}

	ResultCallback linkCallback = new ResultCallback(){

		@Override
		public void onReturnSucceedResult(int reqType, ApiResponse result) {
			if(reqType == defaultValue){
				Link link = (Link) result.getSerializable("link");
				if(link!=null){
					operationManager.openLink(link,"");
				}
			}
		}
		
		@Override
		public void onReturnFailResult(int reqType, ApiResponse result) {
			// A failure with no message is ignored without a toast.
			if(result!=null && !TextUtils.isEmpty(result.getMessage())){
				ToastUtils.showToastText(BrowserActivity.this, result.getMessage());
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dismissLoadingDialog();
		// Only results for request code 18 that carry data are handled: the returned "url" is
		// resolved by the handler, and a non-empty target replaces the current page.
		if (requestCode == 18 && data != null) {
			String url = data.getStringExtra("url");
			String targetUrl = operationManager.resolveEvneniaUrl(url);
			if (!TextUtils.isEmpty(targetUrl)) {
				pageUrl = targetUrl;
				webView.loadUrl(pageUrl);
			}
		}
	}

	@Subscribe
	public void onEvent(MyEvent event) {
		if (event.type == MyEvent.EventType.LOG_IN) {
			if(!isFinishing()){
				String callBackUrl = (String) event.data;
				String targetUrl = operationManager.resolveEvneniaUrl(callBackUrl);
				if (!TextUtils.isEmpty(targetUrl)) {
					pageUrl = targetUrl;
					webView.loadUrl(pageUrl);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// pauseTimers pauses the JavaScript timers of every WebView in the process, not just this
		// one, so onResume must call resumeTimers.
		webView.pauseTimers();
		webView.onPause();
		
		AnalyticsUtils.Instance.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		hideSoftKeyboard();
		
		webView.resumeTimers();
		
		webView.onResume();
		
		AnalyticsUtils.Instance.onActivityResume(this);
	}
}
