/*
 * Base for the app's screens. It wraps every content view in a root frame that also holds a guide
 * mask layer, registers the activity in the app-wide stack and current-activity slot, and forwards
 * lifecycle events to the loggers. dispatchTouchEvent implements swipe-back: touches that start at
 * the left edge are held back, a rightward drag slides the page and a shadow, and release either
 * animates the page away and finishes it or snaps it back. onBackPressed plays the same slide, or
 * asks for a second press within two seconds when swipe-back is off.
 */
package com.belvinia.evnenia.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;

import app.chat.db.MessageDb;
import app.evnenia.notify.NotificationHelper;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SinaShareApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.AnalyticsUtils;
import android.animation.AnimatorListenerAdapter;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.GuideImage;
import com.belvinia.evnenia.view.MyMaskLayout;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.dialog.LoginDialog;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import app.analytics.EventLogger;
import app.config.LinkConfig;
import app.logging.Logger;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so every screen shares it. onStart calls stopPlayback only while it is true, and
     * stopPlayback clears it; onStop sets it again through startPlayback once the app leaves the
     * foreground. So stopPlayback runs once per return to the foreground, not once per activity.
     */
    protected static boolean musicEnabled = true;
    public ActivityImageLoader manager;
    public boolean isResumed;
    public boolean pendingFlag = false;
    protected String name;
    protected FrameLayout rootLayout;
    protected LoadingDialog loadingDialog;
    protected Activity activity;
    protected int screenWidth;
    protected int screenHeight;
    boolean statusBarTint = false;
    private MyMaskLayout maskLayout;
    private ArrayList guideImages;
    protected boolean focusHandled;
    /**
     * Where the current gesture began; zero means no down has been recorded, which ACTION_MOVE
     * checks. dragOffset is the page shift in pixels.
     */
    private float touchStartX;
    private int dragOffset;
    public boolean swipeBackEnabled = true;
    /**
     * lastX is the previous event's x. swipeDirection stays 0 until accumulateSwipe settles on 1
     * (rightward) or 2 (leftward), and maxDelta holds the largest single-step move.
     */
    float lastX;
    int swipeDirection =
            0;
    float accumulatedX = 0;
    float maxDelta = 0;
    /**
     * These three stay null until ensureSwipeOverlay first builds the overlay.
     */
    ViewGroup decorView;
    View contentView;
    CTTextView shadowView;
    /**
     * Copies of MotionEvents held back while an edge touch has not yet become a drag. Each copy is
     * recycled after it is replayed or when the drag starts.
     */
    ArrayList pendingEvents = new ArrayList();
    /**
     * Time of the last back press that showed the exit toast, used for the two-second double-press
     * check.
     */
    long lastBackTime = 0;
    /** Set by initCaptcha; a code request shows it with validate(), captchaListener hears the outcome. */
    protected Captcha captcha;
    protected CaptchaListener captchaListener;

    /**
     * Weibo share results come back through onNewIntent and end here, where each outcome shows its
     * own toast.
     */
    public WbShareCallback shareCallback = new WbShareCallback() {

        @Override
        public void onError(UiError error) {
            ToastUtils.showToastText(BaseActivity.this, getString(R.string.weibo_share_fail));
        }

        @Override
        public void onComplete() {
            ToastUtils.showToastText(BaseActivity.this, getString(R.string.weibo_share_complete));
        }

        @Override
        public void onCancel() {
            ToastUtils.showToastText(BaseActivity.this, getString(R.string.weibo_share_cancel));
        }
    };

    /**
     * Sums x deltas while they keep the same sign; a step in the other direction restarts the sum
     * from that step. For example, +3 then +4 gives 7, then -2 resets it to -2.
     */
    private void accumulateSwipe(float delta) {
        if (accumulatedX == 0) {
            accumulatedX += delta;
        } else if (accumulatedX < 0) {
            if (delta < 0) {
                accumulatedX += delta;
            } else {
                accumulatedX = delta;
            }
        } else {
            if (delta > 0) {
                accumulatedX += delta;
            } else {
                accumulatedX = delta;
            }
        }
        // The 5 dp threshold applies both ways. Between the thresholds swipeDirection keeps its
        // earlier value, so only recordTouchStart or resetSwipeState sets it back to 0.
        if (accumulatedX > UiUtils.dpToPx(activity, 5)) {
            swipeDirection = 1;
        } else {
            if (accumulatedX < -UiUtils.dpToPx(activity, 5)) {
                swipeDirection = 2;
            }
        }
    }

    /**
     * 隐藏引导maskLayout
     */
    private void hideMask() {
        // Uses the same guide_layout view that setContentView stores in maskLayout.
        findViewById(R.id.guide_layout).setVisibility(View.GONE);
    }

    private void recordTouchStart(MotionEvent ev) {
        // lastX starts at the down point, so the first move's delta is measured from there.
        lastX = touchStartX = ev.getX();
        maxDelta = 0;
        accumulatedX = 0;
        swipeDirection = 0;
        dragOffset = 0;
    }

    private void ensureSwipeOverlay() {
        // Built once per activity, on the first swipe frame. shadowView is inserted at index 0, so
        // the child that used to be first moves to index 1, and that is why contentView is read
        // from index 1.
        if (decorView == null) {
            decorView = (ViewGroup) getWindow().getDecorView();
            this.shadowView = new CTTextView(this.activity);
            shadowView.setBackgroundResource(R.drawable.shadow_main_body);
            decorView.addView(shadowView, 0);
            // Black at alpha 0x7f, the same colour applySwipeOffset produces at offset 0.
            decorView.setBackgroundColor(0x7f000000);
            contentView = decorView.getChildAt(1);
        }
    }

    private void resetSwipeState() {
        touchStartX = 0;
        lastX = 0;
        maxDelta = 0;
        accumulatedX = 0;
        swipeDirection = 0;
        dragOffset = 0;
    }

    /**
     * Moves the page right by offset, keeps the shadow just left of it, and fades the backdrop
     * alpha from 127 toward 0 as the page leaves. Example: width 1000 and offset 500 give 63500 /
     * 1000 = 63, hex "3f", so the colour is 0x3f000000.
     */
    private void applySwipeOffset(int offset) {
        int width = UiUtils.getWindowWidth(activity);
        contentView.setTranslationX(offset);
        shadowView.setTranslationX(offset - width);
        int alpha = 127 * (width - offset);
        String hex = Integer.toHexString((int) (alpha * 1.0f / width));
        String colorHex = hex + "000000";
        long decoded = Long.parseLong(colorHex, 16);
        decorView.setBackgroundColor((int) decoded);
    }

    public void dismissLoadingDialog() {
        // Cancels only a dialog that is showing, so calling it with nothing open does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    public void hideSoftKeyboardFor(EditText view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the field's window token, through both the window and the
        // input-method calls.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
    }

    public void hideSoftKeyboard() {
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    /**
     * Sets the shared flag and closes the message database. onStop calls it only when the app is
     * no longer in the foreground.
     */
    protected void startPlayback() {
        musicEnabled = true;
        MessageDb.closeDB();
    }

    /**
     * Clears the shared flag and cancels every notification from NotificationHelper. onStart calls
     * it when the app comes forward.
     */
    protected void stopPlayback() {
        musicEnabled = false;
        NotificationHelper.getInstance().cancelAll();
    }

    public void openUrl(Context context, boolean isComment, String url) {
        // true starts page tracking for url; false ends it.
        if (isComment) {
            AnalyticsUtils.Instance.onPageStart(context, url);
        } else {
            AnalyticsUtils.Instance.onPageEnd(context, url);
        }
    }

    public void finishWithTransition() {
        // When swipe-back is on, the slide animation has already moved the page, so the system
        // transition is replaced with no_animation.
        if (isSwipeBackEnabled())
            overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        try {
            // Calls the superclass back handling, not this class's override, so finishing does not
            // start the slide again. Any throwable is printed and swallowed.
            super.onBackPressed();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook that runs once per activity instance, on the first window focus change. The base
     * version does nothing.
     */
    protected void onFirstFocus() {
    }

    /** Builds the captcha with captchaListener, which must be set first. */
    protected void initCaptcha(Context context) {
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(LinkConfig.CAPTCHA_ID)
                .listener(captchaListener)
                .languageType(CaptchaConfiguration.LangType.LANG_ZH_CN)
                .backgroundDimAmount(0.5f)
                .build(context);
        captcha = Captcha.getInstance().init(configuration);
    }

    /** Shows the keyboard for the phone field a screen has just focused. */
    protected void onFocusPhoneInput() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setSwipeBackEnabled(boolean flag) {
        swipeBackEnabled = flag;
    }

    public void setGuideImages(ArrayList images) {
        this.guideImages = images;
    }

    public void showLoadingDialog() {
        // Reuses a dialog that is already showing instead of stacking a second one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new LoadingDialog(this);
        // Back can dismiss the dialog, but touches outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void showGuideImage(GuideImage image, View.OnClickListener listener) {
        showGuideAt(image.getDrawableId(), image.getRate(), image.getSourceXRate(), image.getSourceYRate(), image.getDistanceX(), image.getDistanceY(), listener);
    }

    /**
     * 显示层引导层
     */
    protected void showGuideAt(int id, float rate, float sourceXRate, float sourceYRate, int distanceX, int distanceY, View.OnClickListener listener) {
        GuideImage imageView = (GuideImage) findViewById(R.id.guide_image);
        Drawable img = this.getResources().getDrawable(id);
        // The image is scaled to a fraction of the screen width, and its height keeps the
        // drawable's aspect ratio. Example: screen 1000, rate 0.5, drawable 200x100 gives 500x250.
        float width = screenWidth * rate;
        float heigth = width / img.getIntrinsicWidth() * img.getIntrinsicHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = (int) width;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        imageView.setImageResource(id);
        // Margins place the image so its point at (sourceXRate, sourceYRate) lands on (distanceX,
        // distanceY). With width 500, sourceXRate 0.5 and distanceX 600, the left margin is 600 -
        // 250 = 350.
        params.setMargins((int) (distanceX - width * sourceXRate), (int) (distanceY - heigth * sourceYRate), 0, 0);

        // maskLayout comes from setContentView. A click on it runs the caller's listener, which
        // picks the next step.
        maskLayout.setVisibility(View.VISIBLE);
        maskLayout.setOnClickListener(listener);
    }

    public void showGuides() {
        showGuide(0);
    }

    /**
     * 显示引导图片
     */
    private void showGuide(final int index) {
        GuideImage image = null;
        // guideImages must be set through setGuideImages before showGuides. An index past the end
        // leaves image null and hides the mask.
        if (index < guideImages.size()) {
            image = (GuideImage) guideImages.get(index);
        }
        if (image != null) {
            showGuideImage(image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click moves to the next image. The click on the last image calls
                    // showGuide with the list size, which then hides the mask.
                    if (index < guideImages.size()) {
                        showGuide(index + 1);
                    } else {
                        hideMask();
                    }
                }
            });
        } else {
            hideMask();
        }
    }

    /**
     * Returns true when the code is handled here: -61439 opens the login dialog and 22157 opens
     * the profile editor. Any other code returns false so the caller can handle it.
     */
    public boolean handleSpecialCode(Activity context, int code) {
        Intent intent;
        switch (code) {
            case -61439:
                LoginDialog.newInstance(this);
                return true;
            case 22157:
                intent = new Intent(this, EditUserInfoActivity.class);
                // Started with request code 0, so the result comes back to onActivityResult.
                startActivityForResult(intent, 0);
                return true;
            default:
                return false;
        }
    }

    public void openUserProfile(User user, String statType) {
        loadUserProfile(user, false, statType);
    }

    public void loadUserProfile(final User user, boolean isPull, String statType) {
        // A null user gets a toast and no request.
        if (user == null) {
            ToastUtils.showActivityToast(activity, R.string.user_can_not_visit);
            return;
        }
        UserApi userApi = new UserApi(this);
        userApi.setListener(new ResultCallback() {

            @Override
            public void onReturnFailResult(int actionId, ApiResponse response) {
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(response.getMessage()))
                    ToastUtils.showToastText(activity, response.getMessage());
                else
                    ToastUtils.showActivityToast(activity, R.string.user_can_not_visit);
                int total = response.getTotal();
                // A total of 401 in the failure response logs the user out.
                if (total == 401) {
                    UserApi.logout(activity);
                }
            }

            @Override
            public void onReturnSucceedResult(int actionId, ApiResponse response) {
                dismissLoadingDialog();
                PersonCenterActivity.launch(activity, user, statType);
            }
        });
        // The loading dialog is shown before the fetch, and both callbacks dismiss it before they
        // toast or navigate.
        showLoadingDialog();
        userApi.fetchProfile(0, user);
    }

    protected void applyStatusBarTint(FrameLayout subRoot, int barHeight) {
        // The base version only sets the translucent-status window flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once EvneNiaApp.initialized is set, every event except a new ACTION_DOWN is swallowed.
        // The next down clears the flag, so touches resume only with a fresh gesture.
        if (EvneNiaApp.initialized && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Gestures with three or more pointers are consumed and reach no view.
        if (ev.getPointerCount() >= 3)
            return true;
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    EvneNiaApp.initialized = false;
                    recordTouchStart(ev);
                    if (swipeBackEnabled) {
                        // The edge zone is one twelfth of the window width, for example 90 px on a
                        // 1080 px window. A down there is held back instead of delivered, because
                        // it may start a swipe.
                        if (touchStartX < (UiUtils.getWindowWidth(activity) / 12f)) {
                            pendingEvents.add(MotionEvent.obtain(ev));
                            return true;
                        }
                    }
                    break;


                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // If held events remain, the touch never became a drag. They are replayed in
                    // order and then the up or cancel is delivered, so a tap at the edge still
                    // reaches the views.
                    if (pendingEvents.size() > 0) {
                        for (Object pending : pendingEvents) {
                            MotionEvent event = (MotionEvent) pending;
                            super.dispatchTouchEvent(event);
                            event.recycle();
                        }
                        pendingEvents.clear();
                        resetSwipeState();
                        return super.dispatchTouchEvent(ev);
                    }
                    if (swipeBackEnabled) {
                        if (swipeDirection > 0) {
                            int width = UiUtils.getWindowWidth(activity);
                            ValueAnimator animator = ValueAnimator.ofInt(dragOffset, width);
                            // The remaining distance sets the animation time: duration = finalVal
                            // / width * 400 ms. Width 1000 and dragOffset 250 give 750 and 300 ms
                            // to finish, or 250 and 100 ms to snap back when the direction is 2.
                            int finalVal = width - dragOffset;
                            if (swipeDirection == 1) {
                                animator.addListener(new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        finishWithTransition();
                                    }
                                });
                            } else if (swipeDirection == 2) {
                                animator = ValueAnimator.ofInt(dragOffset, 0);
                                finalVal = dragOffset;
                            }
                            int duration = (int) (finalVal * 1f / UiUtils.getWindowWidth(activity) * 400);
                            // A zero or negative distance still gets a short 50 ms run.
                            if (duration <= 0) {
                                duration = 50;
                            }
                            animator.setDuration(duration);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (Integer) animation.getAnimatedValue();
                                    ensureSwipeOverlay();
                                    applySwipeOffset(value);
                                }
                            });
                            animator.start();
                        }
                    }
                    // Cleared after each release so the next gesture starts from zero.
                    resetSwipeState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // No recorded start means the down was not seen here, so this move is used as
                    // the start.
                    if (touchStartX == 0)
                        recordTouchStart(ev);
                    float x = ev.getX();
                    float delta = x - lastX;
                    lastX = ev.getX();
                    if (Math.abs(delta) > maxDelta) {
                        maxDelta = Math.abs(delta);
                    }

                    if (swipeBackEnabled) {
                        // The edge test uses the gesture's start x, so a drag that began in the
                        // zone keeps being handled here as it moves right.
                        if (touchStartX < (UiUtils.getWindowWidth(activity) / 12f)) {
                            dragOffset = (int) (ev.getX() - touchStartX);
                            accumulateSwipe(delta);
                            ensureSwipeOverlay();
                            // Past 5 dp the page follows the finger, and the held events are
                            // dropped because the gesture is now a drag, not a tap.
                            if (dragOffset > UiUtils.dpToPx(activity, 5)) {
                                applySwipeOffset(dragOffset);
                                for (Object pending : pendingEvents) {
                                    ((MotionEvent) pending).recycle();
                                }
                                pendingEvents.clear();
                            } else {
                                // Below the threshold, moves are held for a possible replay, but
                                // only while the page is not shifted.
                                if (contentView.getTranslationX() == 0) {
                                    pendingEvents.add(MotionEvent.obtain(ev));
                                }
                            }
                            // Every move of an edge gesture is consumed, whether or not the page
                            // moved.
                            return true;
                        }
                    }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The video player gets back first, for example to leave full screen.
        if (Jzvd.backPress()) {
            return;
        }

        if (!isSwipeBackEnabled()) {
            long currentTimeMillis = System.currentTimeMillis();
            // The first press shows a toast. A second press within 2000 ms runs the normal back
            // handling.
            if (currentTimeMillis - lastBackTime > 2000) {
                lastBackTime = currentTimeMillis;
                ToastUtils.showActivityToast(this, R.string.double_click_to_exit);
            } else {
                super.onBackPressed();
            }
            return;
        }

        // A press during a running slide is ignored, so only one finish animation runs.
        if (slideAnimator == null || !slideAnimator.isRunning()) {
            slideAnimator = ValueAnimator.ofInt(0, UiUtils.getWindowWidth(activity));
            slideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishWithTransition();
                }
            });
            // The page slides the full window width in 300 ms, then the activity finishes.
            slideAnimator.setDuration(300);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    ensureSwipeOverlay();
                    applySwipeOffset(value);
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * Kept as a field so onBackPressed can tell whether a slide is already running.
     */
    ValueAnimator slideAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen app-wide. The activity stack entry is removed in onDestroy.
        EvneNiaApp.setCurrentActivity(this);
        isResumed = true;
        activity = this;
        manager = new ActivityImageLoader(this);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        EvneNiaApp.activityStack.add(this);
        EventLogger.onActivityCreate(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels, which showGuideAt uses to scale guide images.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        StatusBarUtil.setStatusBarDark(this.getWindow(), true);
    }

    @Override
    protected void onDestroy() {
        EvneNiaApp.activityStack.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收微博客户端返回的数据
        if (SinaShareApi.weiboApi != null) {
            SinaShareApi.weiboApi.doResultIntent(intent, shareCallback);
        }
    }

    @Override
    protected void onPause() {
        EventLogger.onActivityPause(this);
        // Releases every video player whenever a screen pauses.
        Jzvd.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventLogger.onActivityResume(this);
        Logger.logPage(getLocalClassName());
        // Updated on each resume, so it points at the screen that came to the front most recently.
        EvneNiaApp.currentActivity = this;
    }

    @Override
    protected void onResumeFragments() {
        // isResumed turns false when state is saved and true again when fragments resume.
        isResumed = true;
        super.onResumeFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isResumed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (musicEnabled && EvneNiaApp.isAppInForeground()) {
            stopPlayback();
        }
        EventLogger.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!EvneNiaApp.isAppInForeground()) {
            startPlayback();
        }
        EventLogger.onActivityStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // focusHandled is per instance, so onFirstFocus runs once even if focus changes many
        // times.
        if (!this.focusHandled) {
            this.focusHandled = true;
            onFirstFocus();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and sent through the View overload, so every layout gets the
        // same root wrapper.
        View view = this.getLayoutInflater().inflate(layoutResID, null);
        this.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout rootView = (FrameLayout) this.getLayoutInflater().inflate(R.layout.layout_activity_root, null);
        maskLayout = (MyMaskLayout) rootView.findViewById(R.id.guide_layout);
        // The page goes in at index 0, under the guide mask layer from the root layout.
        rootView.addView(view, 0);
        rootLayout = rootView;
        super.setContentView(rootView);
        // statusBarTint starts false, so this branch runs only when a subclass sets it, on KitKat
        // or later, with a status bar height above zero.
        if (UiUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT && statusBarTint) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            if (statusBarHeight > 0)
                applyStatusBarTint(rootView, statusBarHeight);
        }
    }
}
