/*
 * Shows the signed-in user's profile page. It covers nickname, sex and region, sign, follow and
 * fan counts, a medal-life badge, activity counts and wallet balance, and each count opens the
 * list behind it. onCreate builds an empty User and gives both loaders the same ApiCallback;
 * onFirstFocus then requests the user info (code 4) and the tab state (code 3). The callback saves
 * the user and rebinds every view from the stored copy. Tapping the avatar grows a full-screen
 * copy from the avatar's window position over a blurred backdrop, and a touch down or Back shrinks
 * it again; the animating flag stops the two animations from overlapping.
 */
package com.belvinia.evnenia.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.account.AccountManager;
import com.belvinia.evnenia.api.ActionLoader;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiRequest;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.store.TabPreference;
import com.belvinia.evnenia.image.ImageLoader;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.MyActionFrament;
import app.network.CompatAsyncTask;
import com.belvinia.evnenia.util.FastBlur;
import com.belvinia.evnenia.util.UiUtils;
import toolkit.ScreenUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CircleImageView;
import com.belvinia.evnenia.view.dialog.ConfirmDialog;
import com.belvinia.evnenia.view.UserBanDialog;
import com.belvinia.evnenia.view.ObservableScrollView;
import com.belvinia.evnenia.view.customfont.TextView;

public class MineActivity extends BaseActivity implements View.OnClickListener {
	private CircleImageView avatarView;
	private TextView nickText;
	private TextView sexText;
	private TextView medalLifeText;
	private TextView signText;
	private TextView followText;
	private TextView fansText;
	private TextView favoritesCountText;
	private TextView commentCountText;
	private TextView publishCountText;
	private TextView upCountText;
	private TextView walletBalanceText;
	private User user;
	private TabPreference userService = new TabPreference(this);
	private ApiRequest userLoader = new ApiRequest(this);
	private ActionLoader actionLoader = new ActionLoader(this);
	/**
	 * The view whose window position the big image grows from and shrinks back to; it stays null
	 * until the first avatar tap, and both animations return early while it is null.
	 */
	CircleImageView sourceAvatarView;
	private CircleImageView bigImageView;
	private View bigImageBgView;
	private View bigImageOverlayView;
	/**
	 * Set to true by each animator's start callback and back to false on end or cancel, so a show
	 * or hide requested mid-animation is ignored.
	 */
	boolean animating;
	private ImageView topBackgroundView;//顶部背景图
	View titleBar;
	View userInfoLayout;
	
	private void initViews() {
		topBackgroundView = (ImageView) findViewById(R.id.iv_bg_top);
		titleBar = findViewById(R.id.title_bar);
		userInfoLayout = findViewById(R.id.layout_user_info);
		nickText = (TextView) findViewById(R.id.tv_nick);
		sexText = (TextView) findViewById(R.id.tv_sex);
		medalLifeText = (TextView) findViewById(R.id.tv_medal_life);
		signText = (TextView) findViewById(R.id.tv_sign);
		followText = (TextView) findViewById(R.id.tv_follow);
		fansText = (TextView) findViewById(R.id.tv_fans);
		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		favoritesCountText = (TextView) findViewById(R.id.tv_favorites_count);
		commentCountText = (TextView) findViewById(R.id.tv_comment_count);
		publishCountText = (TextView) findViewById(R.id.tv_publish_count);
		upCountText = (TextView) findViewById(R.id.tv_up_count);
		walletBalanceText = (TextView) findViewById(R.id.tv_wallet_balance);
		
		avatarView.setOnClickListener(this);
		signText.setOnClickListener(this);
		followText.setOnClickListener(this);
		fansText.setOnClickListener(this);
		bigImageView = (CircleImageView) findViewById(R.id.iv_big_img);
		bigImageBgView = findViewById(R.id.iv_big_img_bg);
		bigImageOverlayView = findViewById(R.id.iv_big_img_bg2);
		ObservableScrollView scrollview = (ObservableScrollView) findViewById(R.id.scrollview);
		scrollview.setScrollViewListener(new ObservableScrollView.OnScrollListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Opacity rises linearly with scroll over the first 100dp and is capped at 255,
				// then scaled by 0.8 so the bar never becomes fully opaque; e.g. scrolling 50dp
				// gives 127.5, then 102, hex "66", and the colour 0x665f83cf.
				float alpha = 255.0F * scrollView.getScrollY()
						/ UiUtils.dpToPx(activity, 100);
				float m = (alpha > 255.0F) ? 255.0F : alpha;
				String s = Integer.toHexString((int) (m * 0.8f));
				int color = (int) Long.parseLong(s + "5f83cf", 16);
				titleBar.setBackgroundColor(color);
			}
		});
	}

	private void bindUserInfo() {
		// Refreshes the fields of the shared user object through loadUser before reading them, so
		// the views show the stored copy, which the success callback saves first.
		userLoader.loadUser(user);
		nickText.setText(user.getNick());
		String sex = user.isMale() ? "男" : "女";
		// The region is appended only when a province exists, and the city only when it differs
		// from the province; e.g. a male user with province and city both "A" shows "男，A".
		if (StringUtils.isNotEmpty(user.getProvince())) {
			sex += "，" + user.getProvince();
			if (!user.getProvince().equals(user.getCity())) {
				sex += " " + user.getCity();
			}
		}
		sexText.setText(sex);
		
		if (StringUtils.isEmpty(user.getSign())) {
			signText.setText(R.string.person_center_edit_info);
		} else {
			signText.setText(user.getSign());
		}
		
		SpannableString followSpan = new SpannableString(getString(R.string.person_center_follow, StringUtils.formatCount(user.getFollowCount())));
		// Styles everything except the last two characters of the formatted follow text, so the
		// count gets the count style and the trailing label keeps the plain style.
		followSpan.setSpan(new TextAppearanceSpan(activity, R.style.font_userinfo_fans_count), 0
						, followSpan.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		followText.setText(followSpan);

		SpannableString fansSpan = new SpannableString(getString(R.string.person_center_fans, StringUtils.formatCount(user.getFansCount())));
		// The fans text is styled the other way round, from the third character to the end.
		fansSpan.setSpan(new TextAppearanceSpan(activity, R.style.font_userinfo_fans_count), 2
						, fansSpan.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		fansText.setText(fansSpan);
		
		medalLifeText.setText(user.getMedalLife() + " 年");
		// A deadTime of 0 selects the "live" badge background; any other value selects the "dead"
		// one.
		medalLifeText.setBackgroundResource(user.getDeadTime() == 0 ? R.drawable.bg_medal_life_live : R.drawable.bg_medal_life_dead);
		int pv = UiUtils.dpToPx(activity, 7);
		int ph = UiUtils.dpToPx(activity, 2);
		// Padding is set again after the background change because a new background drawable can
		// replace the view's padding.
		medalLifeText.setPadding(pv, ph, pv, ph);

		// An empty avatar URL falls back to the bundled default image; otherwise the image is
		// loaded asynchronously at 80dp.
		if (StringUtils.isEmpty(user.getAvatar())) {
			avatarView.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_center_avatar_default));
		} else {
			ImageLoader loader = new ImageLoader(this, new Handler());
			loader.load(user.getAvatar(), UiUtils.dpToPx(MineActivity.this, 80), avatarView);
		}
		favoritesCountText.setText(StringUtils.formatCount(user.getFavoritesCount()));
		commentCountText.setText(StringUtils.formatCount(user.getCommentCount()));
		publishCountText.setText(StringUtils.formatCount(user.getPublishCount()));
		upCountText.setText(StringUtils.formatCount(user.getUpCount()));
		
		// The wallet balance has its own binder so the tab-state response (code 3) can refresh it
		// without rebinding the whole profile.
		bindWalletBalance();
	}

	private void bindWalletBalance() {
		// The balance is read from the stored value through ApiRequest, not from the user object.
		walletBalanceText.setText(getString(R.string.person_center_wallet_balance, StringUtils.formatAmount(ApiRequest.getWalletBalance(activity))));
	}

	private void hideBigImage() {
		// Skips while an animation runs or before any avatar has been tapped.
		if (animating || sourceAvatarView == null) {
			return;
		}
		
		int[] location = new int[2];
		sourceAvatarView.getLocationInWindow(location);
		
		// The avatar's height is used for both sides, so the big image starts as a square exactly
		// covering the avatar.
		final int itemWidth = sourceAvatarView.getHeight();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigImageView.getLayoutParams();
		params.height = itemWidth;
		params.width = itemWidth;
		
		int shrinkWidth = UiUtils.getWindowWidth(activity);
		int shrinkHeight = UiUtils.getWindowHeight(activity);
		final int startX = location[0];
		// Top padding is added so the copy lines up with the avatar's drawn content rather than
		// its padded bounds.
		final int startY = location[1] + sourceAvatarView.getPaddingTop();

		params.leftMargin = startX;
		params.topMargin = startY;
		bigImageView.setLayoutParams(params);
		
		// This is the top-left corner that centres an unscaled square of that side in the window;
		// because scaling pivots on the view centre, the scaled image stays centred too.
		final int endX = (shrinkWidth - itemWidth) / 2;
		final int endY = (shrinkHeight - itemWidth) / 2;
		
		// Scale factor that makes the square span the shorter screen side; e.g. a 1080px side over
		// a 240px avatar gives 4.5, so at an animated value of 0.5 the view is scaled to 1 + 3.5 ×
		// 0.5 = 2.75.
		final float scale = ScreenUtils.getMinScreenSize(activity) * 1.0f / params.width;
		final RelativeLayout.LayoutParams imageParams = params;
		float start = 1f;
		float end = 0f;
		// Runs from 1 to 0, the reverse of showBigImage, so the same interpolation carries the
		// image from the centre back onto the avatar.
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hiding the view here, after the animation, is what ends touch interception in
				// dispatchTouchEvent and Back handling in onBackPressed.
				animating = false;
				bigImageView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				animating = false;
				bigImageView.setVisibility(View.GONE);
			}
		});
		
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object v = animation.getAnimatedValue();
				if (v instanceof Float) {
					// Each frame interpolates scale, position and both backdrop alphas with the
					// same value, so they all reach their end states together.
					float exp = scale - 1;
					float value = 1 + exp * (Float) v;
					bigImageView.setScaleX(value);
					bigImageView.setScaleY(value);
					imageParams.leftMargin = (int) (startX + (endX - startX) * ((Float) v));
					imageParams.topMargin = (int) (startY + (endY - startY) * ((Float) v));
					bigImageView.setLayoutParams(imageParams);
					// The overlay peaks at 40% opacity while the blurred backdrop reaches full
					// opacity.
					bigImageOverlayView.setAlpha(0.4f * (Float) v);
					bigImageBgView.setAlpha((Float) v);
				}
			}
		});
		
		animator.start();
	}

	private void showBigImage() {
		if (animating || sourceAvatarView == null) {
			return;
		}
		
		bigImageView.setVisibility(View.VISIBLE);
		// Before the blur is ready, the white overlay provides the fade-in and the backdrop starts
		// fully transparent.
		bigImageOverlayView.setBackgroundColor(Color.WHITE);
		bigImageBgView.setBackgroundColor(0x00ffffff);
		
		// The avatar's original bitmap is blurred off the main thread, and the result is installed
		// as the backdrop in onPostExecute.
		final Bitmap sourceBitmap = sourceAvatarView.getOriginalImageBitmap();
		new CompatAsyncTask<Integer, Integer, BitmapDrawable>() {
			@Override
			protected BitmapDrawable doInBackground(Integer... params) {
				try {
					return new BitmapDrawable(FastBlur.fastBlur(sourceBitmap, 30, false));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If blurring throws, null is returned and the backdrop background is cleared.
				return null;
			}
			@Override
			protected void onPostExecute(BitmapDrawable blur) {
				bigImageBgView.setBackgroundDrawable(blur);
				super.onPostExecute(blur);
			}
		}.executeCompat(0);
		
		int[] location = new int[2];
		sourceAvatarView.getLocationInWindow(location);
		
		final int itemWidth = sourceAvatarView.getHeight();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigImageView.getLayoutParams();
		params.height = itemWidth;
		params.width = itemWidth;
		
		int shrinkWidth = UiUtils.getWindowWidth(activity);
		int shrinkHeight = UiUtils.getWindowHeight(activity);
		final int startX = location[0];
		final int startY = location[1] + sourceAvatarView.getPaddingTop();

		params.leftMargin = startX;
		params.topMargin = startY;
		bigImageView.setLayoutParams(params);
		
		final int endX = (shrinkWidth - itemWidth) / 2;
		final int endY = (shrinkHeight - itemWidth) / 2;
		
		final float scale = ScreenUtils.getMinScreenSize(activity) * 1.0f / params.width;
		final RelativeLayout.LayoutParams imageParams = params;
		float start = 0f;
		float end = 1f;
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object v = animation.getAnimatedValue();
				if (v instanceof Float) {
					float exp = scale - 1;
					float value = 1 + exp * (Float) v;
					bigImageView.setScaleX(value);
					bigImageView.setScaleY(value);
					imageParams.leftMargin = (int) (startX + (endX - startX) * ((Float) v));
					imageParams.topMargin = (int) (startY + (endY - startY) * ((Float) v));
					bigImageView.setLayoutParams(imageParams);
					bigImageOverlayView.setAlpha(0.4f * (Float) v);
					bigImageBgView.setAlpha((Float) v);
				}
			}
		});
		
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				animating = false;
			}
		});
		
		animator.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the big image is shown, every touch down is consumed and starts the shrink; other
		// actions still pass through, and further downs stay consumed until the hide animation
		// ends.
		if (bigImageView.getVisibility() == View.VISIBLE) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				hideBigImage();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFirstFocus() {
		super.onFirstFocus();
		showLoadingDialog();
		
		// Both responses go to loadCallback, which dismisses the loading dialog on whichever
		// response arrives first.
		userLoader.requestUserInfo(4, user, true);
		actionLoader.requestTabState(3);
		RelativeLayout.LayoutParams topBackgroundLayoutParams = (RelativeLayout.LayoutParams) topBackgroundView.getLayoutParams();
		// Aligning the top background to both edges of the user info block makes it stretch
		// exactly over that block.
		topBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_user_info);
		topBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.layout_user_info);
		topBackgroundView.setLayoutParams(topBackgroundLayoutParams);
	}
	
	@Override
	protected void applyStatusBarTint(FrameLayout layout, int heightOfStatusBar) {
		super.applyStatusBarTint(layout, heightOfStatusBar);
		titleBar = findViewById(R.id.title_bar);
		userInfoLayout = findViewById(R.id.layout_user_info);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		// The title bar grows by the status bar height and pads its top by the same amount, so its
		// content sits below the status bar; the user info block is shifted down by the same
		// padding.
		params.height += heightOfStatusBar;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + heightOfStatusBar
				, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		userInfoLayout.setPadding(userInfoLayout.getPaddingLeft(), userInfoLayout.getPaddingTop() + heightOfStatusBar
				, userInfoLayout.getPaddingRight(), userInfoLayout.getPaddingBottom());
		titleBar.setLayoutParams(params);
	}

	public void logoff(View view) {
		// Dialog 4 is the logoff confirmation built in onCreateDialog(int).
		showDialog(4);
	}

	/**
	 * 处理OnActivityResult请求结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Code 8 returns from editing the sign, 7 from the forced profile completion after error
		// 22157, and 10 from the follow or fan lists.
		if (resultCode == RESULT_OK) {
			if (requestCode == 8) {
				bindUserInfo();
			} else if (requestCode == 7) {
				// The page closes only when a result intent is present and does not report
				// isComplete; a null intent leaves it open.
				if (intent != null && !intent.getBooleanExtra("isComplete", false)) {
					finish();
				}
			} else if (requestCode == 10) {
				// Re-requests the user info, whose success rebinds all counts.
				userLoader.requestUserInfo(4, user, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		if (bigImageView.getVisibility() == View.VISIBLE) {
			hideBigImage();
		} else {
			super.onBackPressed();
		}
	}
	
    @Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_avatar) {
			// The avatar's current drawable is shown at once, and the full-size image then loads
			// over it.
			bigImageView.setImageDrawable(avatarView.getDrawable());
			Object tag = new Object();
			// A new tag object is set on both the view and the loader, so each avatar tap gets its
			// own tag.
			bigImageView.setTag(tag);
			sourceAvatarView = avatarView;
			ImageLoader imageLoader = new ImageLoader(activity, new Handler());
			imageLoader.setTag(tag);
			// The shorter screen side is converted to dp (truncated) and back to px, so the
			// requested size is close to the full screen width in portrait.
			int avatarWidth = (int) UiUtils.pxToDp(EvneNiaApp.appContext, ScreenUtils.getMinScreenSize(EvneNiaApp.appContext));
			imageLoader.load(user.getAvatar(), UiUtils.dpToPx(activity, avatarWidth), bigImageView);
			showBigImage();
		} else if (id == R.id.tv_sign) {

			Intent intent = new Intent(activity, EditUserInfoActivity.class);
			intent.putExtra("isUpdateInfo", true);
			startActivityForResult(intent, 8);
		} else if (id == R.id.tv_follow) {
			Intent attentionList = new Intent(activity, FansActivity.class);
			attentionList.putExtra("type", 0);
			attentionList.putExtra("user", user);
			startActivityForResult(attentionList, 10);
		} else if (id == R.id.tv_fans) {
			Intent followerList = new Intent(activity, FansActivity.class);
			followerList.putExtra("type", 1);
			followerList.putExtra("user", user);
			startActivityForResult(followerList, 10);
		}
	}

	public void onClickMedalLife(View v) {
		showDialog(1);
	}
	
	public void onCommentClick(View v) {
		Intent intent = new Intent(activity, MyActionActivity.class);
		intent.putExtra("type", MyActionFrament.TabType.COMMENT);
		startActivity(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (bigImageView != null) {
			if (bigImageView.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bigImageView.getLayoutParams();
				// Rotation swaps the window's width and height, and for a centred square the left
				// margin (W−s)/2 becomes the new top margin and vice versa, so swapping keeps the
				// image centred.
				int tempLeft = params.leftMargin;
				params.leftMargin = params.topMargin;
				params.topMargin = tempLeft;
				
				bigImageView.setLayoutParams(params);
			}
		}
	}

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarTint = true;
        
        setContentView(R.layout.mine);
        // Starts with an empty User that bindUserInfo and the loaders fill in.
        user = new User();
        initViews();
        // loadCallback is an instance field initializer, so it is already set when onCreate runs.
        userLoader.setCallback(loadCallback);
        actionLoader.setCallback(loadCallback);
    }

	/**
	 * One handler serves both loaders and tells their responses apart by request code.
	 */
	ApiCallback loadCallback = new ApiCallback() {
		
		@Override
		public <T> void onSuccess(int requestCode, ApiResult<T> result) {
			dismissLoadingDialog();
			switch (requestCode) {
			case 3:
				bindWalletBalance();
				break;
			case 4:
				// The user is saved before bindUserInfo because binding reloads it from storage.
				userLoader.saveUser(user);
				bindUserInfo();
				break;
			}
		};
		
		@Override
		public <T> void onFailure(int requestCode, ApiResult<T> result) {
			dismissLoadingDialog();
			int errorCode = result.getCode();
			switch (requestCode) {
			case 4:
				// Error 22157 sends the user to complete their profile, and that result (code 7)
				// can close this page; other errors go to handleSpecialCode first, and a toast
				// shows only when it reports them unhandled.
				if (errorCode == 22157) {
					Intent intent = new Intent(MineActivity.this, EditUserInfoActivity.class);
					startActivityForResult(intent, 7);
				} else if (!handleSpecialCode(MineActivity.this, errorCode)) {
					ToastUtils.show(MineActivity.this, result.getMessage());
				}
				break;
			} 
		};
	};

    @Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
        switch (id) {
        case 1:
        	// Dialog 1 is opened by tapping the medal-life badge and shows the current user.
        	dialog = new UserBanDialog(activity, user);
            break;
        default:
            dialog = super.onCreateDialog(id, bundle);
        }
        return dialog;
    }
    @Override
	protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case 4:
            dialog = new ConfirmDialog(this) {
            	
				@Override
                public void onPositiveClick(ConfirmDialog dialog) {
                    dialog.cancel();
                    ApiRequest.clearUser(MineActivity.this.activity);
                    ToastUtils.show(EvneNiaApp.getAppContext(), R.string.toast_logoff);
                    AccountManager.logout();
                    userService.save(TabPreference.getDefault());
                    finish();
                }

                @Override
                public void onNegativeClick(ConfirmDialog dialog) {
                    dialog.cancel();
                }
            };
            dialog.setTitle(R.string.dialog_setting_logoff_title);
            ((ConfirmDialog) dialog).setPositiveText(R.string.str_ok);
            ((ConfirmDialog) dialog).setNegativeText(R.string.str_cancle);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

	public void onFavoritesClick(View v) {
		Intent intent = new Intent(activity, MyActionActivity.class);
		intent.putExtra("type", MyActionFrament.TabType.FAVORITES);
		startActivity(intent);
	}
	
	@Override
	protected void onPostResume() {
		// Rebinds on every resume from the stored user, so changes saved by other screens appear
		// without waiting for a network reply.
		bindUserInfo();
		super.onPostResume();
	}
	
	public void onPublishClick(View v) {
		Intent intent = new Intent(activity, MyActionActivity.class);
		intent.putExtra("type", MyActionFrament.TabType.PUBLISH);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		// Returning from a stopped state re-requests the user info; a success saves and rebinds
		// it.
		userLoader.requestUserInfo(4, user, false);
		super.onRestart();
	}
	

	public void onUpClick(View v) {
		Intent intent = new Intent(activity, MyActionActivity.class);
		intent.putExtra("type", MyActionFrament.TabType.UP);
		startActivity(intent);
	}
	
	public void onWalletClick(View v) {
		Intent intent = new Intent(activity, WalletActivity.class);
		startActivity(intent);
	}
}
