/*
 * Shows one link's detail screen, built from the link stored in EvneNiaApp.currentLink when the
 * activity is created, and finishes at once if that link is null. onCreate sets up the image
 * loader and LinkApi, and registers the callback before initViews requests the link detail.
 * Content arrives as text, image, GIF and video items, added in order to a vertical container
 * through the postAdd methods, which hop onto the UI thread. The bottom bar handles up-votes,
 * saving, comments, options and opening the source. The shared currentLink is reassigned before
 * comments open and read back when a child screen returns, so counts stay in step across screens.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.analytics.evnenia.AnalyticsEvent;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.common.AppSession;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.image.ImageCache;
import com.belvinia.evnenia.image.ImageLoader;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.activity.search.BaseResultAdapter;
import app.analytics.EventLogger;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.JCUserActionManager;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CircleProgressView;
import com.belvinia.evnenia.view.GifImageView;
import com.belvinia.evnenia.view.OptionsDialog;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.popup.PopupMenu;
import com.belvinia.evnenia.view.popup.PopupMenu.PopupMenuItem;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

public class ContentActivity extends BaseActivity implements View.OnClickListener
{
	TextView titleText;
	ImageView upedIcon, upIcon;
	private TextView upButton; // 顶按钮
	private CheckBox saveCheckBox; // 收藏按钮
	private ImageButton optionsButton;
	private TextView commentCountView;

	LinkApi linkApi;
	/**
	 * Id for the options dialog, shown through showDialog and built in onCreateDialog.
	 */
	private final int dialogMenu = 4;

	/**
	 * Request code for the comment screen, so onActivityResult can see which child returned.
	 */
	private final int requestComment = 1;
	/**
	 * Action codes passed as the first argument to LinkApi calls, letting the registered callback
	 * tell the replies apart.
	 */
	private final int actionUp = 2;
	private final int actionRefresh = 3;
	private final int actionLoad = 4;
	private final int actionCollect = 8;
	private final int actionUncollect = 9;

	Link link = null;
	private OptionsDialog optionsDialog;

	private AccountHelper accountHelper;

	private String url;
	private int showType;
	private Handler handler;
	private ImageLoader imageLoader;

	private JCUserActionManager userActionManager;
	private ViewGroup commentPanel;
	ImageView rotateIcon;
	TextView rotateHint;
	private ViewGroup loadingPanel;
	private LinearLayout contentContainer;
	/**
	 * Widest an image or video may be drawn, in pixels; it stays 0 until computeMaxWidth runs in
	 * onCreate.
	 */
	int maxImageWidth = 0;
	TitleView titleBar;
	/**
	 * Every MediaPlayer made by addVideoPlayer is kept here so onDestroy can stop and release it.
	 */
	ArrayList<MediaPlayer> mediaPlayers = new ArrayList<MediaPlayer>();
	PopupMenu popupMenu;

	private void openComments()
	{
		// The comment screen reads the link from the shared static, so it must be set before the
		// intent starts.
		EvneNiaApp.currentLink = link;
		EventLogger.track(new AnalyticsEvent().viewEvent(link, null,
			accountHelper.getUserId(this)));
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("title", getResources().getString(R.string.tv_comment));
		startActivityForResult(intent, requestComment);
	}

	private void initBottomBar()
	{
		optionsButton = (ImageButton)findViewById(R.id.actionbar_options);
		saveCheckBox = (CheckBox)findViewById(R.id.actionbar_save);
		commentCountView = (TextView)findViewById(R.id.actionbar_comment);

		optionsButton.setOnClickListener(this);
		saveCheckBox.setOnClickListener(this);
		commentCountView.setOnClickListener(this);

		upButton = (TextView)findViewById(R.id.actionbar_up);
		upIcon = (ImageView)findViewById(R.id.actionbar_upicon);
		upedIcon = (ImageView)findViewById(R.id.actionbar_uped_icon);
		upButton.setOnClickListener(this);

		// Chooses the comment icon variant by whether the link's comments contain pictures.
		Drawable commentIcon = link.isCommentHavePicture() ? getResources().getDrawable(
			R.drawable.bottom_look_img_btn) : getResources().getDrawable(
			R.drawable.bottom_look_btn);
		// Bounds start at (2, 2) and end at the drawable's minimum size, so the drawn icon is 2 px
		// smaller on each axis than its intrinsic size.
		commentIcon.setBounds(2, 2, commentIcon.getMinimumWidth(),
			commentIcon.getMinimumHeight());
		commentCountView.setCompoundDrawables(commentIcon, null, null, null);
	}

	final void submitComment()
	{
		// Hides the comment panel and shows the loading panel while the submit task runs.
		commentPanel.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.VISIBLE);
		String linkTitle = titleText.getText().toString();
		new SubmitCommentTask(this, linkTitle).execute(new String[]{""});
	}

	private void initViews()
	{
		titleBar = (TitleView)findViewById(R.id.titleBar);
		titleBar.setType(TitleView.Type.COMMENT);
		titleBar.leftIcon.setOnClickListener(new TitleLeftClickListener(this));
		titleBar.rightIcon.setOnClickListener(new TitleRightClickListener(
			this));
		userActionManager = JCUserActionManager.getInstance();
		// The user action manager is a shared singleton, so any search adapter left on it by
		// another screen is cleared here.
		userActionManager.setSearchAdapter((BaseResultAdapter)null);
		commentPanel = (ViewGroup)findViewById(R.id.comment_panel);
		rotateIcon = (ImageView)findViewById(R.id.rotate_icon);
		rotateHint = (TextView)findViewById(R.id.pull_to_restart);
		loadingPanel = (ViewGroup)findViewById(R.id.copyright_panel);
		commentPanel.setOnClickListener(this);

		contentContainer = (LinearLayout)findViewById(R.id.content_scroller);

		titleText = (TextView)findViewById(R.id.content_title);
		titleText.setText(link.getTitle());
		View sourceButton = findViewById(R.id.content_source);
		sourceButton.setOnClickListener(this);

		initBottomBar();
		// Starts the first detail load; this needs linkApi and its callback, which onCreate sets
		// before calling initViews.
		linkApi.loadLinkDetail(actionLoad, link);
	}

	/**
	 * Uses the shorter screen side minus a 22 dp margin, so images fit in either orientation. For
	 * example, a 1080×1920 px window where 22 dp is 66 px gives min(1014, 1854) = 1014.
	 */
	private void computeMaxWidth()
	{
		int screenWidth = UiUtils.getWindowWidth(this)
				- UiUtils.dpToPx(this, 22.0f);
		int screenHeight = UiUtils.getWindowHeight(this)
				- UiUtils.dpToPx(this, 22.0f);
		int maxWidth = screenWidth < screenHeight ? screenWidth : screenHeight;
		this.maxImageWidth = maxWidth;
	}

	private void initPopupMenu()
	{
		Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_share);
		PopupMenuItem shareMenu = new PopupMenuItem(shareBitmap,
			getString(R.string.menu_share), new PopupShareListener(this));

		Bitmap dangerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_danger);
		PopupMenuItem dangerMenu = new PopupMenuItem(dangerBitmap,
			getString(R.string.text_report), new PopupReportListener(this));

		ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
		items.add(shareMenu);
		items.add(dangerMenu);

		popupMenu = new PopupMenu(this, items);
		// Width is a fixed 500 px, not scaled by density.
		popupMenu.setWidth(500);
		popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Rocks the refresh icon back and forth while the detail reloads with actionRefresh.
	 */
	final void startRefresh()
	{
		// Hiding the hint also blocks repeat refreshes, because onClick for the comment panel only
		// refreshes while this hint is visible.
		rotateHint.setVisibility(View.INVISIBLE);
		// Swings from -20 to +20 degrees about the icon's bottom-centre, reversing every 150 ms
		// with no repeat limit until the animation is cleared.
		RotateAnimation animation = new RotateAnimation(0 - 20, 0 + 20,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 1.0f);

		animation.setDuration(150);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(-1);
		rotateIcon.startAnimation(animation);

		linkApi.loadLinkDetail(actionRefresh, link);
	}

	/**
	 * The checkbox has already flipped by the time this runs, so its checked state is the state
	 * the user wants.
	 */
	private void toggleCollect()
	{
		showLoadingDialog();
		if (saveCheckBox.isChecked())
		{
			// The action time is milliseconds times 1000, that is microseconds.
			link.setAction_time(System.currentTimeMillis() * 1000);
			linkApi.toggleSaveLink(actionCollect, link, true);
		}
		else
		{
			EventLogger.track(new AnalyticsEvent().cancelEvent(link, null,
				accountHelper.getUserId(this)));
			linkApi.toggleSaveLink(actionUncollect, link, false);
		}
		EvneNiaApp.currentLink = link;
	}

	final void refreshStats()
	{
		link.setShowType(showType);
		// A count of zero or less shows an empty label rather than "0".
		commentCountView.setText(link.getComments_count() > 0 ? StringUtils
			.formatCount(link.getComments_count()) : "");

		saveCheckBox.setChecked(link.isHas_saved());
		updateUpButton();
	}

	/**
	 * Also makes the up button clickable again, undoing the lock that onClick sets while the up
	 * animation plays.
	 */
	final void updateUpButton()
	{
		upButton.setText(StringUtils.formatCount(link.getUps()));
		upButton.setClickable(true);
		Drawable upIcon = link.isHas_uped() ? getResources().getDrawable(
			R.drawable.bottom_uped_btn) : getResources().getDrawable(
			R.drawable.bottom_up_btn);
		upIcon.setBounds(2, 2, upIcon.getMinimumWidth(),
			upIcon.getMinimumHeight());
		upButton.setCompoundDrawables(upIcon, null, null, null);
	}

	/**
	 * Cropped images are fetched to the cache, and the success listener gets the size and both
	 * URLs. Uncropped images first drop any cached copy of the thumbnail, then load straight into
	 * the view with an error listener.
	 */
	private void loadImageWithProgress(String thumbUrl, String url, final ImageView itemView, CircleProgressView circleView, boolean cropped, int width, int height)
	{
		String cacheDir = AppSession.getCacheDir();
		ImageProgressListener listener = new ImageProgressListener(this, circleView, itemView);
		if (cropped)
		{
			ImageLoadSuccessListener successListener = new ImageLoadSuccessListener(this, thumbUrl, url, itemView, width, height);
			imageLoader.fetch(thumbUrl, cacheDir, listener, successListener);
		}
		else
		{
			ImageCache.clear(cacheDir, thumbUrl);
			imageLoader.load(
				thumbUrl,
				0,
				itemView,
				cacheDir,
				listener,
				new ImageLoadErrorListener(this, thumbUrl, url, itemView));
		}
	}

	/**
	 * Swaps the placeholder image view for a GIF view at the same position in its parent. Widths
	 * over 200 are scaled to maxImageWidth with the aspect ratio kept: 400×300 with maxImageWidth
	 * 1014 gives 1014×760 after integer division. Smaller sizes are kept as they are, and a zero
	 * or negative side falls back to WRAP_CONTENT.
	 */
	final void addGifImage(String thumbUrl, final String url, final ImageView parentView, String cacheFileName, int width, int height)
	{
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutInflater inflater = getLayoutInflater();
		GifImageView gifImageView = (GifImageView)inflater.inflate(R.layout.gif_view, null);
		int finalWidth = width;
		int finalHeight = height;
		if (width > 200)
		{
			finalWidth = maxImageWidth;
			finalHeight = finalWidth * height / width;
		}
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(finalWidth > 0 ? finalWidth : ViewGroup.LayoutParams.WRAP_CONTENT, finalHeight > 0 ? finalHeight : ViewGroup.LayoutParams.WRAP_CONTENT);

		ViewGroup.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
			finalWidth > 0 ? finalWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
			finalHeight > 0 ? finalHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams)relativeParams).addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The new wrapper is inserted at the placeholder's index before the placeholder is
		// removed, so the item keeps its place in the content order.
		ViewGroup parentPanel = ((ViewGroup)parentView.getParent());
		int childIndex = parentPanel.indexOfChild(parentView);
		linearLayout.addView(gifImageView, linearParams);
		parentPanel.addView(linearLayout, childIndex, relativeParams);
		parentPanel.removeView(parentView);

		gifImageView.setGifPath(cacheFileName);
		GifClickListener clickListener = new GifClickListener(this, thumbUrl, url, width, height);
		linearLayout.setOnClickListener(clickListener);
	}

	/**
	 * Adds a placeholder image with a progress circle and a "tap to load" hint, stacked in a
	 * centred RelativeLayout.
	 */
	final void addImageItem(final String thumbUrl, final String url, final boolean cropped, int width, int height)
	{
		// use current application settings
		boolean manualImageLoad = SettingApi.isManualImageLoad(this);

		// add image item
		final PlayIconView itemView = new PlayIconView(this, this);
		itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		itemView.setImageResource(R.drawable.default_image_bg_9_16);
		LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		imageViewParam.gravity = Gravity.CENTER_HORIZONTAL;
		imageViewParam.bottomMargin = UiUtils.dpToPx(this, 17.5f);

		RelativeLayout imagePanel = new RelativeLayout(this);
		final CircleProgressView circleView = new CircleProgressView(this, null);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
			UiUtils.dpToPx(this, 30),
			UiUtils.dpToPx(this, 60));

		circleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		circleView.setGravity(Gravity.CENTER);
		circleView.setTextColor(0xef2b5fbc);
		circleView.setTextSize(13);
		circleView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView loadHintText = new TextView(this);
		loadHintText.setPadding(0, 0, 0, UiUtils.dpToPx(this, 20));
		loadHintText.setText(R.string.tap_to_load);
		loadHintText.setTextColor(0xffafabaf);
		loadHintText.setTextSize(11.0f);
		// In manual mode the hint stays visible and loading waits for the click listener.
		if (manualImageLoad)
		{
			loadHintText.setVisibility(View.VISIBLE);
		}
		else
		{
			loadHintText.setVisibility(View.GONE);
		}

		imagePanel.addView(itemView, relativeParams);
		imagePanel.addView(circleView, circleParams);
		imagePanel.addView(loadHintText, hintParams);

		contentContainer.addView(imagePanel, imageViewParam);

		ImageClickListener clickListener = new ImageClickListener(
			this, loadHintText, itemView, thumbUrl, url, circleView, cropped, width, height);
		itemView.setOnClickListener(clickListener);

		// In automatic mode the image is not clickable and loading starts at once.
		if (!manualImageLoad)
		{
			itemView.setClickable(false);
			loadImageWithProgress(thumbUrl, url, itemView, circleView, cropped, width, height);
		}
	}

	/**
	 * Empty or missing text adds no view at all.
	 */
	final void addTextItem(String contentText, ArrayList<LinkSpan> linkTextArray)
	{
		if (StringUtils.isNotEmpty(contentText))
		{
			TextView contentView = new TextView(this);
			// LinkMovementMethod is what lets clickable spans in the text react to taps.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setTextAppearance(this, R.style.TextViewSubTitle);
			SpannableString span = new SpannableString(contentText);

			contentView.setLineSpacing(0, 1.4f);
			contentView.setText(span);
			contentView.setPadding(0, 0, 0,
				UiUtils.dpToPx(this, 12.0f));
			contentContainer.addView(contentView);
		}
	}

	/**
	 * Marks a clickable region of content text by its start and end character offsets.
	 */
	abstract class LinkSpan extends ClickableSpan
	{
		public int startOffset;
		public int endOffset;
	}

	/**
	 * View changes must run on the UI thread, so each postAdd method wraps its work in a task and
	 * hands it to runOnUiThread, which lets content be delivered from a background thread.
	 */
	final void postAddGifImage(String thumbUrl, final String url, final ImageView parentView, String cacheFileName, int width, int height)
	{
		Runnable r = new PostGifImageTask(
			this, thumbUrl, url, parentView, cacheFileName, width, height);
		runOnUiThread(r);
	}

	final void postAddImageItem(final String thumbUrl, final String url, final boolean cropped, int width, int height)
	{
		Runnable r = new PostImageItemTask(
			this, thumbUrl, url, cropped, width, height);
		runOnUiThread(r);
	}

	final void postAddTextItem(String contentText, ArrayList<LinkSpan> linkTextArray)
	{
		// Text is trimmed before it is queued, so the UI-thread task gets the final string.
		String finalText = trimIdeographicSpaces(contentText);
		Runnable r = new PostTextItemTask(this, finalText, linkTextArray);
		runOnUiThread(r);
	}

	/**
	 * Builds the player from the link's own video URL, thumbnail and duration.
	 */
	final void addVideoItem(String title)
	{
		JCVideoPlayerStandard jcVideoPlayerStandard = new JCVideoPlayerStandard(this);

		LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		imageViewParam.gravity = Gravity.CENTER_HORIZONTAL;
		imageViewParam.bottomMargin = UiUtils.dpToPx(this, 17.5f);
		contentContainer.addView(jcVideoPlayerStandard, imageViewParam);

		imageLoader.display(
			link.getVideoImgUrl(),
			0,
			jcVideoPlayerStandard.thumbImageView,
			AppSession.getCacheDir());

		jcVideoPlayerStandard.setUp(
			link.getVideoUrl(),
			0,
			userActionManager.formatVideoTitle(link, 0, fm.jiecao.jcvideoplayer_lib.JCUtils.stringForTime(
				link.getVideoDuration())),
			link);
	}

	/**
	 * Replaces the placeholder with a SurfaceView played through a MediaPlayer. The size is always
	 * scaled to maxImageWidth using the given aspect ratio.
	 */
	final void addVideoPlayer(String thumbUrl, final String url, final ImageView parentView, String cacheFileName, int width, int height)
	{
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutInflater inflater = getLayoutInflater();
		SurfaceView gifImageView = (SurfaceView)inflater.inflate(R.layout.video_view, null);

		int finalWidth = maxImageWidth;
		int finalHeight = finalWidth * height / width;
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
			finalWidth > 0 ? finalWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
			finalHeight > 0 ? finalHeight : ViewGroup.LayoutParams.WRAP_CONTENT);

		ViewGroup.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
			finalWidth > 0 ? finalWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
			finalHeight > 0 ? finalHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams)relativeParams).addRule(
			RelativeLayout.CENTER_HORIZONTAL);

		ViewGroup parentPanel = ((ViewGroup)parentView.getParent());
		int childIndex = parentPanel.indexOfChild(parentView);
		// Keeps the surface drawn above the window so the video is not hidden behind other views.
		gifImageView.setZOrderOnTop(true);
		linearLayout.addView(gifImageView, linearParams);
		parentPanel.addView(linearLayout, childIndex, relativeParams);
		parentPanel.removeView(parentView);
		SurfaceHolder holder = gifImageView.getHolder();

		MediaPlayer mediaPlayer = new MediaPlayer();
		// Registered before setup so onDestroy releases this player even if it never becomes
		// prepared.
		mediaPlayers.add(mediaPlayer);

		mediaPlayer.setOnPreparedListener(new VideoPreparedListener(
			this, holder, finalWidth, finalHeight, mediaPlayer));
		// Playback setup is driven by the surface lifecycle through the callback, and sizing by
		// the prepared listener, which gets the scaled width and height.
		holder.addCallback(new VideoSurfaceCallback(
			this, mediaPlayer, cacheFileName));
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFormat(PixelFormat.RGB_565);

		VideoClickListener clickListener = new VideoClickListener(
			this, thumbUrl, url, width, height);
		linearLayout.setOnClickListener(clickListener);
	}

	final void postAddVideoItem(String title)
	{
		Runnable r = new PostVideoItemTask(this, title);
		runOnUiThread(r);
	}

	final void postLoadImage(String thumbUrl, final String url, final ImageView parentView, String cacheFileName, int width, int height)
	{
		Runnable r = new PostLoadImageTask(
			this, thumbUrl, url, parentView, cacheFileName, width, height);
		runOnUiThread(r);
	}

	private String trimIdeographicSpaces(String text)
	{
		if (text != null)
		{
			String spaces = "\u3000\u3000";
			String newLine = "\n";
			boolean startsWithSpace = false;
			if (text.endsWith(spaces))
			{
				int length = text.length();
				text = text.substring(0, length - spaces.length());
			}
			if (text.startsWith(spaces))
			{
				text = text.substring(spaces.length(), text.length());
				startsWithSpace = true;
			}
			while (text.startsWith(newLine))
			{
				text = text.substring(1, text.length());
			}
			while (text.endsWith(newLine))
			{
				text = text.substring(0, text.length() - 1);
			}
			if (startsWithSpace)
			{
				text = "" + text;
			}
		}

		return text;
	}

	final String trimSpaces(String text)
	{
		if (text == null)
		{
			return null;
		}

		while ((text.startsWith(" ") || text.startsWith("")))
		{
			if (text.startsWith(" "))
			{
				text = text.substring(1, text.length());
			}
			else if (text.startsWith(""))
			{
				text = text.substring(1, text.length());
			}
		}
		while ((text.endsWith(" ") || text.endsWith("")))
		{
			if (text.endsWith(" "))
			{
				text = text.substring(0, text.length() - 1);
			}
			else if (text.endsWith(""))
			{
				text = text.substring(0, text.length() - 1);
			}
		}

		return text;
	}

	/**
	 * modify style for more translucent styles
	 */
	@Override
	protected void applyStatusBarTint(FrameLayout mainContentFrame, int top)
	{
		super.applyStatusBarTint(mainContentFrame, top);
		// modify loading panel position by top
		View loadingPanel = this.findViewById(R.id.copyright_panel);
		FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams)loadingPanel.getLayoutParams();
		loadingParams.topMargin += top;
		loadingPanel.setLayoutParams(loadingParams);
		// modify bottom panel position and color
		View bottomPanel = this.findViewById(R.id.actionbar_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomPanel.getLayoutParams();
		params.height = top;
		bottomPanel.setBackgroundResource(R.color.bottom_panel_bg);
		bottomPanel.setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// update current link entity data, which would shown outside
		Link link = EvneNiaApp.currentLink;
		if (link != null)
		{
			int linkId = link.getId();
			if (this.link.getId() == linkId)
			{
				this.link.setComments_count(link.getComments_count());
				this.link.setUps(link.getUps());
				this.link.setHas_uped(link.isHas_uped());

				refreshStats();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.actionbar_up:
			{
				// Stops here when the user is not logged in.
				if (AccountHelper.needLogin(this))
				{
					return;
				}
				try
				{
					// Users may not up-vote their own link; any exception while reading the
					// submitter is ignored, and the vote goes ahead.
					if ((link.getSubmitted_user().getJid() + "")
						.equals(AccountHelper.getLoginJid(this)))
					{
						ToastUtils.show(
							this,
							R.string.text_cannt_up_own);
						return;
					}
				}
				catch (Exception e)
				{
				}

				EventLogger.trackEvent("", "", link.getId() + "");
				// 显示动画
				upButton.setClickable(false);
				Animation upAnim = AnimationUtils.loadAnimation(
					this, R.anim.content_on_up);
				// An already up-voted link plays the cancel animation on the "uped" icon;
				// otherwise the up animation plays on the plain icon. The listener on each
				// animation handles what follows.
				if (link.isHas_uped())
				{
					upAnim.setAnimationListener(new CancelUpAnimationListener(
						this));
					upedIcon.setVisibility(View.VISIBLE);
					upedIcon.startAnimation(upAnim);

					EventLogger.trackEvent("", "", link.getId() + "");
				}
				else
				{
					upAnim.setAnimationListener(new UpAnimationListener(this));

					upIcon.setVisibility(View.VISIBLE);
					upIcon.startAnimation(upAnim);
					EventLogger.track(new AnalyticsEvent().upEvent(
						link, accountHelper.getUserId(this)));
					EventLogger.trackEvent("", "", link.getId() + "");
				}

				break;
			}
			case R.id.actionbar_comment:
			{
				openComments();
				break;
			}
			case R.id.actionbar_options:
			{
				showDialog(dialogMenu);
				break;
			}
			case R.id.actionbar_save:
			{
				// Login is required, so the checkbox flip made by this tap is undone.
				if (AccountHelper.needLogin(this))
				{
					saveCheckBox.setChecked(!saveCheckBox.isChecked());
					return;
				}
				toggleCollect();
				break;
			}
			case R.id.content_source:
			{
				EventLogger.track(new AnalyticsEvent().viewEvent(
					link, null, accountHelper.getUserId(this)));
				Intent intent = null;
				// The browser setting chooses between opening the link URL in an external app and
				// the in-app DetailActivity.
				if (SettingApi.getBrowser(this))
				{
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link.getUrl()));
				}
				else
				{
					intent = new Intent(this, DetailActivity.class);
				}
				startActivity(intent);
				break;
			}
			case R.id.comment_panel:
			{
				// Only refreshes while the restart hint is showing; startRefresh hides it.
				if (rotateHint.getVisibility() == View.VISIBLE)
				{
					startRefresh();
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		// The link comes only from the shared static, not from the intent.
		link = EvneNiaApp.currentLink;
		accountHelper = new AccountHelper(this);
		if (link == null)
		{
			finish();
			return;
		}
		// Must run before any image or video item is added, since those read maxImageWidth.
		computeMaxWidth();

		url = link.getUrl();
		showType = link.getShowType();
		handler = new Handler();
		imageLoader = new ImageLoader(this, handler);
		imageLoader.cacheSize = 1024;
		imageLoader.sampleSize = 1;
		link.setHas_read(true);

		linkApi = new LinkApi(this);
		// The callback is set before initViews, because initViews sends the first load request.
		linkApi.setCallback(linkActionListener);
		initViews();
		initPopupMenu();
		Runnable delayLoad = new DelayedLoadTask(this);
		// A further load step runs 100 ms after creation on the same handler the image loader
		// uses.
		handler.postDelayed(delayLoad, 100);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case dialogMenu:
			{
				// Android calls onCreateDialog only on the first showDialog for an id and reuses
				// the dialog after that, so this dialog holds the link and user id from that first
				// call.
				optionsDialog = new OptionsDialog(this, link);
				optionsDialog.setUserId(accountHelper.getUserId(this));
				return optionsDialog;
			}
			default:
			{
				return super.onCreateDialog(id);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if (imageLoader != null)
			{
				// Cancels pending image loads, then stops and releases every player made for this
				// screen; an IllegalStateException is caught so super.onDestroy still runs.
				imageLoader.cancelAll();
			}
			for (MediaPlayer player : mediaPlayers)
			{
				player.stop();
				player.release();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		// Schedules a task 200 ms after each start, on a new main-thread handler.
		new Handler().postDelayed(new StartDelayTask(this), 200);
		super.onStart();
	}

	/**
	 * Handles LinkApi replies for every action code this activity sends.
	 */
	ApiCallback linkActionListener = new LinkActionCallback(this);
}
