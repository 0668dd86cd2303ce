/*
 * Plays the video of one Link held in a shared app field and lets the user up it, save it, open
 * its comments or detail page, share it, and report it or send feedback on it. onCreate reads the
 * link, connects LinkApi to actionListener, builds the views and popup, then posts showVideoPanel,
 * which calls loadVideo to set up the Jzvd player by the link's show type. Up and save changes are
 * applied to the Link first and then sent through LinkApi; actionListener redraws on success and
 * rolls the up count back on failure. Pausing saves the player state and releases all players, and
 * onPostResume either restarts playback or sets the player up again from that saved state.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.JzvdStdAction;
import cn.jzvd.VideoInfo;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.SimpleAnimationListener;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.ImageLoader;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.ShareMenuDialog;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;
import java.util.List;

import app.chat.db.UserSettings;

import video.VideoCache;

import com.belvinia.evnenia.util.DeviceInfo;

import app.popup.DropdownPopup;

import app.analytics.EventLogger;

/**
 * Shows one Link's video with up, comment and save controls. The Link comes from
 * EvneNiaApp.currentLink; the activity closes at once if that is null.
 */
public class VideoContentActivity extends BaseActivity implements View.OnClickListener {

    private final String LOG_TAG = "ContentActivity";
    CTTextView titleText;
    JzvdStdAction videoPlayer;
    Button detailButton;
    ImageButton moreButton;
    CTTextView upCountView;
    ImageView upAnimView;
    ImageView cancelUpAnimView;
    CTTextView commentCountView;
    CheckBox saveCheckBox;
    CTTextView errorText;
    LinearLayout videoContainer;
    ViewGroup loadingLayout;
    ImageView loadingImage;
    ViewGroup contentLayout;
    TitleView titleBar;
    private ShareMenuDialog shareDialog;
    /**
     * Player info captured from the link in onPause; the delayed task in onPostResume does nothing
     * while this is still null.
     */
    private VideoInfo videoInfo;
    /**
     * Show type read in onCreate; refreshLinkInfo writes it back onto the link each time it
     * redraws.
     */
    private int originalShowType;
    private DropdownPopup popupMenu;
    private UserApi loginChecker;
    private Subject subject;
    public VideoCache videoCacheServer;
    final private int DIALOG_SHARE = 4;

    /**
     * These ids route results through actionListener and onActivityResult. REQUEST_COMMENT and
     * REQUEST_DETAIL also serve as the ids of the up and undo-up calls in toggleUp, so those
     * outcomes land in the same cases.
     */
    private final int REQUEST_COMMENT = 1;
    private final int REQUEST_DETAIL = 2;
    private final int ACTION_LOAD_VIDEO = 3;
    private final int ACTION_SAVE = 8;
    private final int ACTION_UNSAVE = 9;

    /**
     * 当前查看的Link对象
     */
    private Link currentLink = null;

    /**
     * OnResume时保存当前的状态
     */
    private int savedPlayerState = -1;

    /**
     * 当前对象列表中的位置，用来定位
     */
    private int index = 0;

    private LinkApi linkActionApi;

    private String fromPage;


    /**
     * Receives every LinkApi result for this screen, and the request id chooses which UI update
     * runs.
     */
    ResultCallback actionListener = new ResultCallback() {

        @Override
        public void onReturnSucceedResult(int requestId, ApiResponse response) {
            switch (requestId) {
                case REQUEST_COMMENT:
                case REQUEST_DETAIL:
                    // An up or undo-up succeeded; toggleUp already changed the link, so only the
                    // count and icon are redrawn.
                    refreshUpState();
                    break;
                case ACTION_LOAD_VIDEO:
                    showVideoPanel();
                    break;

                case ACTION_SAVE:
                    dismissLoadingDialog();
                    refreshLinkInfo();
                    ToastUtils.showToast(VideoContentActivity.this, R.string.save_succeed);
                    break;

                case ACTION_UNSAVE:
                    dismissLoadingDialog();
                    refreshLinkInfo();
                    ToastUtils.showToast(VideoContentActivity.this, R.string.unsave_succeed);
                    break;

            }
        }

        @Override
        public void onReturnFailResult(int requestId, ApiResponse result) {
            // The total field of the failed response carries the code handed to handleSpecialCode
            // below.
            int returnCode = result.getTotal();
            switch (requestId) {
                case REQUEST_COMMENT:
                    // An up failed, so the optimistic +1 from toggleUp is undone before falling
                    // through to the shared message handling. For example, 10 ups became 11 on the
                    // tap and go back to 10 here.
                    currentLink.setHas_uped(false);
                    currentLink.setUps(currentLink.getUps() - 1);
                case REQUEST_DETAIL:
                    // Only an undo-up failure restores the up, adding back the 1 that toggleUp
                    // removed; the REQUEST_COMMENT path skips this.
                    if (REQUEST_DETAIL == requestId) {
                        currentLink.setHas_uped(true);
                        currentLink.setUps(currentLink.getUps() + 1);
                    }
                    // When handleSpecialCode does not take the code, the server message is shown
                    // if there is one, otherwise a fixed string chosen by which request failed.
                    if (!handleSpecialCode(VideoContentActivity.this, returnCode)) {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            ToastUtils.show(VideoContentActivity.this, result.getMessage());
                        } else if (REQUEST_COMMENT == requestId) {
                            ToastUtils.showToast(VideoContentActivity.this, R.string.uped_failed);
                        } else if (REQUEST_DETAIL == requestId) {
                            ToastUtils.showToast(VideoContentActivity.this, R.string.up_failed);
                        }
                    }

                    refreshUpState();
                    break;

                case ACTION_LOAD_VIDEO:
                    // Shows the error text and stops the spinner; the loading layout stays visible
                    // because showVideoPanel is not called.
                    errorText.setVisibility(View.VISIBLE);
                    loadingImage.setAnimation(null);
                    if (!handleSpecialCode(VideoContentActivity.this, returnCode)) {
                        ToastUtils.show(VideoContentActivity.this, R.string.comment_text_is_empty, result.getMessage());
                    }
                    break;

                case ACTION_SAVE:
                case ACTION_UNSAVE:
                    // On failure as on success, the checkbox is redrawn from the link's saved
                    // flag, which puts back the state before the tap.
                    dismissLoadingDialog();
                    refreshLinkInfo();
                    if (handleSpecialCode(VideoContentActivity.this, returnCode)) {
                        return;
                    } else {
                        ToastUtils.show(VideoContentActivity.this, result.getMessage());
                    }
                    break;
            }

        }
    };

    /**
     * Registers the player's action callback, sets the poster and cache URL, then prepares
     * playback by show type. Types 3 and 5 size the container from the link's video width and
     * height and loop. Types 2 and 4 keep the layout and do not loop. In both groups playback
     * starts through a simulated start-button click only when Wi-Fi is connected.
     */
    private void loadVideo() {
        videoPlayer.setVisibility(View.VISIBLE);
        // 0: click on the player, 13: share action of the player
        videoPlayer.setJcUserAction((type, screen, objects) -> {
            switch (type) {
                case 0:
                    EventLogger.logEvent("click", currentLink, fromPage);
                    break;
                case 13:
                    showDialog(DIALOG_SHARE);
                    break;
                default:
            }

        });
        ImageLoader.loadImage(this, currentLink.getVideoImgUrl(), videoPlayer.posterImageView);
        // The cache server is handed to the link before getVideoItemInfo is read for setUp below.
        currentLink.setVideoCacheUrl(videoCacheServer);

        if (currentLink.getShowType() == 3 || currentLink.getShowType() == 5) {
            int width = UiUtils.dpToPxWithApp(currentLink.getVideoWidth());
            int height = UiUtils.dpToPxWithApp(currentLink.getVideoHeight());
            ViewGroup.LayoutParams p = videoContainer.getLayoutParams();
            p.width = width;
            p.height = height;
            videoContainer.setLayoutParams(p);
            if (JZUtils.isWifiConnected(activity)) {
                videoPlayer.setUp(currentLink.getVideoItemInfo(), 0, JZMediaSystem.class);
                videoPlayer.jzDataSource.looping = true;
                // Other players are released before the simulated click, so only this one plays.
                Jzvd.releaseAllVideos();
                videoPlayer.startButton.performClick();
            } else {
                // Off Wi-Fi the video is only set up and the poster stays until the user presses
                // start.
                videoPlayer.setUp(currentLink.getVideoItemInfo(), 0, JZMediaSystem.class);
                videoPlayer.jzDataSource.looping = true;
            }
        } else if (currentLink.getShowType() == 2 || currentLink.getShowType() == 4) {
            videoPlayer.setUp(currentLink.getVideoItemInfo(), 0, JZMediaSystem.class);
            Jzvd.releaseAllVideos();
            if (JZUtils.isWifiConnected(activity))
                videoPlayer.startButton.performClick();
        }
    }

    /**
     * 打开评论列表
     */
    private void openComments() {
        // The link goes through EvneNiaApp.currentLink, not the intent. onActivityResult copies the
        // counts back from that same field.
        EvneNiaApp.currentLink = this.currentLink;
        Intent i = new Intent(this, CommentActivity.class);
        i.putExtra("fromPage", fromPage);
        i.putExtra("isComment", true);
        startActivityForResult(i, REQUEST_COMMENT);
    }

    private void updateCommentIcon() {
        Drawable top;
        if (currentLink.isCommentHavePicture()) {
            top = getResources().getDrawable(R.drawable.indicator_comment_image);
        } else {
            top = getResources().getDrawable(R.drawable.indicator_comment);
        }

        // Bounds start at (2,2) rather than (0,0), so a 24 by 24 drawable is drawn in a 22 by 22
        // box shifted by 2 pixels. setCompoundDrawables needs the bounds set first.
        top.setBounds(2, 2, top.getMinimumWidth(), top.getMinimumHeight());
        commentCountView.setCompoundDrawables(top, null, null, null);
    }

    /**
     * Swaps the loading layout for the content and starts the player only when the link has a
     * non-blank video URL.
     */
    private void showVideoPanel() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(currentLink.getVideoUrl())) {
            loadVideo();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        pendingFlag = true;
        // The Subject is taken from the app-wide sparse cache by the link's subject id and passed
        // to the title bar below.
        subject = (Subject) EvneNiaApp.sparseCache.get(currentLink.getSubject_id());
        titleBar = (TitleView) findViewById(R.id.titleBar);
        loadingLayout = (ViewGroup) findViewById(R.id.loading);
        loadingImage = (ImageView) findViewById(R.id.loadingImg);
        errorText = (CTTextView) findViewById(R.id.error);
        contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
        titleText = (CTTextView) findViewById(R.id.tilteText);
        videoContainer = (LinearLayout) findViewById(cn.jzvd.R.id.content);
        videoPlayer = (JzvdStdAction) findViewById(R.id.vertical_vedio);
        detailButton = (Button) findViewById(R.id.detailBtn);
        moreButton = (ImageButton) findViewById(R.id.moreBtn);
        upCountView = (CTTextView) findViewById(R.id.upCountText);
        upAnimView = (ImageView) findViewById(R.id.upCountDeltaAnim);
        cancelUpAnimView = (ImageView) findViewById(R.id.upCountDeltaAnimCancel);
        commentCountView = (CTTextView) findViewById(R.id.commentCount);
        saveCheckBox = (CheckBox) findViewById(R.id.saveCheck);
        saveCheckBox.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        upCountView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        titleBar.getLeftImg().setOnClickListener((v) -> finish());
        // popupMenu is built in initSharePopup, which onCreate calls after this method, so this
        // button relies on both having run.
        titleBar.getRightImg().setOnClickListener((v) -> popupMenu.showAsDropDown(titleBar.getRightImg(), 30, 0));
        titleBar.set(subject, currentLink, false);

        if (!TextUtils.isEmpty(currentLink.getTitle())) {
            titleText.setText(Html.fromHtml(currentLink.getTitle()));
        }
        StringUtils.applyTextSizeSetting(this, titleText, false);

        // The detail button is hidden for links whose URL contains the fixed host string, and
        // shown otherwise, including when the URL is empty.
        if (currentLink != null && (!TextUtils.isEmpty(currentLink.getUrl())) && currentLink.getUrl().contains("links.example")) {
            detailButton.setVisibility(View.GONE);
        } else {
            detailButton.setVisibility(View.VISIBLE);
        }

        updateCommentIcon();
    }

    /**
     * Builds the title-bar dropdown with report and feedback entries. onCreate must call it before
     * the right title button is tapped.
     */
    private void initSharePopup() {

        Bitmap report = BitmapFactory.decodeResource(getResources(), R.drawable.ic_actionbar_report);
        DropdownPopup.MenuItem reportButton = new DropdownPopup.MenuItem(report, getString(R.string.report_content), (View v) -> {
            // Reporting needs a login, so when checkLogin returns true the item stops here.
            if (UserApi.checkLogin(this)) {
                return;
            }
            Intent i = new Intent(this, ReportActivity.class);
            i.putExtra("ReportLinkId", currentLink.getId());
            i.putExtra("ReportType", ReportActivity.ReportType.DETAIL_REPORT);
            startActivity(i);
        });

        Bitmap feedback = BitmapFactory.decodeResource(getResources(), R.drawable.ic_actionbar_feedback);
        DropdownPopup.MenuItem feedbackButton = new DropdownPopup.MenuItem(feedback, getString(R.string.suggest), (View v) -> {
            Intent it = new Intent();
            it.setClass(this, FeedbackAvtivity.class);
            // Feedback receives the link as an intent extra, unlike comments, which read it from
            // the shared field.
            it.putExtra("currLink", currentLink);
            startActivity(it);
        });

        ArrayList<DropdownPopup.MenuItem> items = new ArrayList<DropdownPopup.MenuItem>();
        items.add(reportButton);
        items.add(feedbackButton);

        popupMenu = new DropdownPopup(this, items);
        // Width is a fixed 500 pixels and the height follows the items.
        popupMenu.setWidth(500);
        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs after the checkbox has already toggled, so its checked state is the state the user
     * asked for.
     */
    private void toggleSave() {
        showLoadingDialog();
        if (saveCheckBox.isChecked()) {  // Change to be saved
            // Action time is the current milliseconds times 1000, so 1,700 ms is stored as
            // 1,700,000.
            currentLink.setAction_time(System.currentTimeMillis() * 1000);
            EventLogger.logSave(fromPage, currentLink, DeviceInfo.Instance.getOaid(), null);
            linkActionApi.toggleSaveLink(ACTION_SAVE, this.currentLink, true);
        } else {
            linkActionApi.toggleSaveLink(ACTION_UNSAVE, this.currentLink, false);
        }
    }

    /**
     * 刷新当前链接的信息，在数据传回后更新UI数据
     */
    private void refreshLinkInfo() {
        // The show type captured in onCreate is put back before the counts and checkbox are
        // redrawn.
        currentLink.setShowType(originalShowType);

        // A count of zero or less leaves the text blank instead of showing 0.
        if (currentLink.getComments_count() > 0) {
            commentCountView.setText(StringUtils.formatCount(currentLink.getComments_count()));
        } else {
            commentCountView.setText("");
        }

        saveCheckBox.setChecked(currentLink.isHas_saved());
        refreshUpState();
    }

    /**
     * Redraws the count and the red or gray icon from the link and makes the view clickable again,
     * ending the lock that toggleUp sets.
     */
    private void refreshUpState() {
        upCountView.setText(StringUtils.formatCount(currentLink.getUps()));
        upCountView.setClickable(true);

        Drawable top = null;

        if (currentLink.isHas_uped()) {
            top = getResources().getDrawable(R.drawable.indicator_up_red);
        } else {
            top = getResources().getDrawable(R.drawable.indicator_up_gray);
        }

        top.setBounds(2, 2, top.getMinimumWidth(), top.getMinimumHeight());
        upCountView.setCompoundDrawables(top, null, null, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The comment and detail screens share the link through EvneNiaApp.currentLink, and their
        // counts are copied back only when it is still the same link by id.
        Link link = EvneNiaApp.currentLink;
        if (link != null) {
            int currId = link.getId();
            if (currentLink.getId() == currId) {
                currentLink.setComments_count(link.getComments_count());
                currentLink.setUps(link.getUps());
                currentLink.setHas_uped(link.isHas_uped());
                refreshLinkInfo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when it handled the press, such as leaving full screen, and
        // then the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.commentCount:
                openComments();
                break;

            case R.id.upCountText:
                toggleUp();
                break;

            case R.id.detailBtn:
                Intent i = new Intent(this, DetailActivity.class);
                i.putExtra("fromPage", fromPage);
                startActivityForResult(i, REQUEST_DETAIL);
                break;
            case R.id.moreBtn:
                EventLogger.logShare(fromPage, currentLink, DeviceInfo.Instance.getOaid());
                showDialog(DIALOG_SHARE);
                break;

            case R.id.saveCheck:
                // The CheckBox toggles itself before onClick, so when checkLogin returns true the
                // toggle is reverted and nothing is sent.
                if (UserApi.checkLogin(this)) {
                    saveCheckBox.setChecked(!saveCheckBox.isChecked());
                } else {
                    toggleSave();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_content);

        currentLink = EvneNiaApp.currentLink;
        fromPage = getIntent().getStringExtra("fromPage");
        index = getIntent().getIntExtra("index", 0);

        if ((loginChecker = new UserApi(this)) == null || currentLink == null) {
            finish();
            return;
        }

        originalShowType = currentLink.getShowType();
        // Marks the shared link as read and clears its click type.
        this.currentLink.setHas_read(true);
        this.currentLink.setClickType("");

        linkActionApi = new LinkApi(this);
        linkActionApi.setListener(actionListener);
        videoCacheServer = EvneNiaApp.getVideoCache();
        EventLogger.logEvent("click", currentLink, fromPage);

        initViews();
        initSharePopup();

        // Player setup is posted 100 ms later, ahead of the 200 ms refresh posted in onStart.
        new Handler().postDelayed(() -> {
            showVideoPanel();
        }, 100);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SHARE:
                // showDialog creates this once and the activity caches it, so later shares reuse
                // the dialog built for this link.
                dialog = shareDialog = new ShareMenuDialog(this, currentLink);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the link's player info for onPostResume; when the link has none, any earlier value
        // stays.
        if (currentLink.getVideoItemInfo() != null) {
            videoInfo = currentLink.getVideoItemInfo();
        }
        JzvdStd jzvd = (JzvdStd) Jzvd.CURRENT_JZVD;
        if (jzvd != null) {
            // Records the running player's state, because onPostResume restarts type 2 and 4
            // playback only when that state was 4. The list index and status 5 are written into
            // the info as they stand.
            savedPlayerState = jzvd.state;
            videoInfo.setIndex(index);
            videoInfo.setCurrentStatue(5);
        }
        // Every player is released on pause, whether or not a current one was found.
        Jzvd.releaseAllVideos();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        dismissLoadingDialog();
        // Runs 200 ms after resume and returns until onPause has captured player info, so on the
        // first resume after onCreate playback is left to showVideoPanel.
        new Handler().postDelayed(() -> {
            if (videoPlayer == null || videoInfo == null) {
                return;
            }
            currentLink.setVideoCacheUrl(videoCacheServer);
            // Looping types 3 and 5 restart only on Wi-Fi, as in loadVideo.
            if (videoInfo.getShowType() == 5 || videoInfo.getShowType() == 3) {
                Jzvd.releaseAllVideos();
                if (JZUtils.isWifiConnected(activity))
                    videoPlayer.startButton.performClick();
            } else if (videoInfo.getShowType() == 4 || videoInfo.getShowType() == 2) {
                Jzvd.releaseAllVideos();
                // 4: the player was playing when the activity paused
                if (savedPlayerState == 4) {
                    videoPlayer.startButton.performClick();
                } else {
                    videoInfo.setIndex(index);
                    // A player that was not playing is set up again on its poster without
                    // starting.
                    videoPlayer.setUp(currentLink.getVideoItemInfo(), 0, JZMediaSystem.class);
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);

    }

    @Override
    protected void onStart() {
        // The refresh is posted before super.onStart and runs 200 ms later, after the views from
        // onCreate exist.
        new Handler().postDelayed(() -> {
            refreshLinkInfo();
        }, 200);
        super.onStart();
    }

    /**
     * Flips the up flag with a shake animation, then sends the change; actionListener reverts the
     * count if the request fails. The login check and the self-up check run first and can stop it.
     */
    public void toggleUp() {

        if (UserApi.checkLogin(this)) {
            return;
        }

        try {
            // Blocks upping one's own link by comparing the submitter id plus a fixed suffix with
            // the stored chat username. Any exception, for example a missing submitter, skips this
            // check and the up goes ahead.
            if ((currentLink.getSubmitted_user().getJid() + "@im.example").equals(UserSettings.Companion.getInstanceLazy().getUsername())) {
                ToastUtils.showToast(this, R.string.should_not_up_yourself);
                return;
            }
        } catch (Exception e) {
            // Do Nothing
        }

        // Stays disabled until refreshUpState runs at the end of the animation, so a second tap
        // cannot start another toggle partway through.
        upCountView.setClickable(false);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.shakerun);

        if (currentLink.isHas_uped()) {   // Change to be undo up
            anim.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Flag, count and request change only when the animation ends; for example, 10
                    // ups become 9 and the undo is sent as REQUEST_DETAIL.
                    currentLink.setHas_uped(false);
                    currentLink.setUps(currentLink.getUps() - 1);
                    refreshUpState();
                    cancelUpAnimView.setVisibility(View.GONE);
                    linkActionApi.toggleLinkUp(REQUEST_DETAIL, currentLink);
                }
            });

            cancelUpAnimView.setVisibility(View.VISIBLE);
            cancelUpAnimView.startAnimation(anim);

        } else {    // Change to be up
            anim.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // For example, 10 ups become 11 and the up is sent as REQUEST_COMMENT, whose
                    // failure path subtracts it again.
                    currentLink.setHas_uped(true);
                    currentLink.setUps(currentLink.getUps() + 1);
                    refreshUpState();
                    upAnimView.setVisibility(View.GONE);
                    linkActionApi.toggleLinkUp(REQUEST_COMMENT, currentLink);
                }
            });

            upAnimView.setVisibility(View.VISIBLE);
            upAnimView.startAnimation(anim);

            // The up is logged at the tap, before the request result is known.
            EventLogger.logUp(fromPage, currentLink);
        }

    }

}
