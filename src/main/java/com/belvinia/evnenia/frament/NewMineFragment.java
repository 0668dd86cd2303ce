/*
 * Shows the user's profile page: nickname, avatar, counts, wallet balance and entries that open
 * other screens, with a blurred copy of the avatar as the page background. onCreate takes a User
 * from the arguments, and onCreateView inflates the layout once and builds the session and sync
 * manager that share dataListener; initViews relies on rootView and userSession already being set
 * there. onResume reloads the user from the session, asks the sync manager for request 3 (the
 * wallet) and repaints through refreshUserInfo. User objects posted on EventBus replace the user
 * and repaint through the handler. The avatar comes from ImageLoader and is blurred in
 * ImageBlurTask before it becomes the background.
 */
package com.belvinia.evnenia.frament;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.common.AppPreferences;
import com.belvinia.evnenia.data.RequestListener;
import com.belvinia.evnenia.data.RequestResult;
import com.belvinia.evnenia.common.UserSession;
import com.belvinia.evnenia.data.UserSyncManager;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.ContactBlankActivity;
import com.belvinia.evnenia.activity.EditUserInfoActivity;
import com.belvinia.evnenia.activity.FansActivity;
import com.belvinia.evnenia.activity.HistoryActivity;
import com.belvinia.evnenia.activity.RegActivity;
import com.belvinia.evnenia.activity.SettingActivity;
import com.belvinia.evnenia.activity.WalletActivity;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.UiUtils;
import toolkit.ScreenUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.FastBlur;
import com.belvinia.evnenia.mine.FavouriteActivity;
import com.belvinia.evnenia.mine.MinePageActivity;
import com.belvinia.evnenia.mine.helper.AvatarUrls;
import com.belvinia.evnenia.mine.helper.MainCallback;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.view.viewer.AvatarViewer;
import com.belvinia.evnenia.view.CircleImageView;
import com.belvinia.evnenia.view.TransitionImageView;
import com.belvinia.evnenia.view.customfont.CheckBox;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.UserBanDialog;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewMineFragment extends BaseFrament implements View.OnClickListener {
    private RelativeLayout walletLayout;
    private boolean isNightMode;
    private UserSyncManager userSyncManager;
    private RelativeLayout blackLayout;
    private RelativeLayout moreSetLayout;
    private TransitionImageView sexView;
    private CheckBox nightModeCheckBox;
    private RelativeLayout moreModeLayout;
    private View rootView;
    /**
     * Created in onCreateView; it supplies the user and the stored night mode value (1 for day, 2
     * for night).
     */
    private UserSession userSession;

    /**
     * Built in onCreateView so that onEvent can post its repaint onto the thread that created the
     * view.
     */
    private Handler handler;

    private RelativeLayout historyLayout;
    private RelativeLayout favoritesLayout;
    private RelativeLayout upLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout publishLayout;
    private TextView signView;
    private TextView nickView;
    private TextView medalLeve;
    /**
     * URL of the last avatar that loaded; refreshUserInfo compares the newly sized URL with it to
     * skip reloading and reblurring the same image, and it goes back to null on logout or on a
     * failed load.
     */
    private String avatarUrl = null;
    private TextView followView;
    private TextView fansView;
    private TextView locationView;
    private TextView walletBalanceView;
    private TextView historyCountView;
    private TextView favoritesCountView;
    private TextView upCountView;
    private TextView commentCountView;
    private TextView publishCountView;
    /**
     * Set from the arguments, then replaced by the session user in onCreateView and onResume and
     * by EventBus posts; null while there is no token.
     */
    private User user;
    private RelativeLayout blurBackgroungLayout;
    /**
     * Stays null when the host activity does not implement MainCallback.
     */
    private MainCallback callback;
    /**
     * Shared by several branches of onClick, which overwrite it each time.
     */
    private Intent intent;


     private CircleImageView avatarView;

    /**
     * The user is stored under "param1", the key onCreate reads back.
     */
    public static NewMineFragment newInstance(User user) {
        NewMineFragment fragmnet = new NewMineFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", user);
        fragmnet.setArguments(args);
        return fragmnet;
    }


    /**
     * With no token, opens RegActivity for result with request code 1 and returns false, so the
     * caller skips its action; onActivityResult handles the code 1 result.
     */
    private boolean checkLogin() {
        int requestCode = 1;
        if (TextUtils.isEmpty(UserSession.getToken(getContext()))) {
            Intent intent = new Intent(getActivity(), RegActivity.class);
            startActivityForResult(intent, requestCode);

            return false;
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // On KitKat and later the title bar grows by the status bar height and gets the same extra
        // top padding, so its content sits below the status bar; a 48 px bar with a 24 px status
        // bar becomes 72 px with 24 px more top padding, and its bottom padding is set to 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
            View titleView = rootView.findViewById(R.id.title_bar);
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleLayoutParams.height += statusBarHeight;
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + statusBarHeight, titleView.getPaddingRight(), 0);
            titleView.setLayoutParams(titleLayoutParams);
        }
        nickView = (TextView) rootView.findViewById(R.id.tv_nick);
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
        sexView = (TransitionImageView) rootView.findViewById(R.id.iv_sex);
        medalLeve = (TextView) rootView.findViewById(R.id.tv_medal_life);

        followView = (TextView) rootView.findViewById(R.id.tv_follow);
        fansView = (TextView) rootView.findViewById(R.id.tv_fans);


        signView = (TextView) rootView.findViewById(R.id.tv_sign);

        locationView = (TextView) rootView.findViewById(R.id.tv_location);

        historyLayout = (RelativeLayout) rootView.findViewById(R.id.history_layout);
        favoritesLayout = (RelativeLayout) rootView.findViewById(R.id.favorites_layout);
        upLayout = (RelativeLayout) rootView.findViewById(R.id.up_layout);
        historyCountView = (TextView) rootView.findViewById(R.id.tv_history_count);
        favoritesCountView = (TextView) rootView.findViewById(R.id.tv_favorites_count);
        upCountView = (TextView) rootView.findViewById(R.id.tv_up_count);

        commentCountView = (TextView) rootView.findViewById(R.id.tv_comment_count);
        publishCountView = (TextView) rootView.findViewById(R.id.tv_publish_count);
        walletBalanceView = (TextView) rootView.findViewById(R.id.tv_wallet_balance);

        commentLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        publishLayout = (RelativeLayout) rootView.findViewById(R.id.publish_layout);
        walletLayout = (RelativeLayout) rootView.findViewById(R.id.wallet_layout);

        blackLayout = (RelativeLayout) rootView.findViewById(R.id.black_layout);

        nightModeCheckBox = (CheckBox) rootView.findViewById(R.id.btn_night_mode);
        moreModeLayout = (RelativeLayout) rootView.findViewById(R.id.night_mdoe_layout);
        moreSetLayout = (RelativeLayout) rootView.findViewById(R.id.more_set_layout);
        blurBackgroungLayout = (RelativeLayout) rootView.findViewById(R.id.background);
        // Every listener here is this fragment, so onClick picks the action by view id.
        avatarView.setOnClickListener(this);
        followView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        favoritesLayout.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        blackLayout.setOnClickListener(this);
        moreSetLayout.setOnClickListener(this);
        nightModeCheckBox.setOnClickListener(this);
        signView.setOnClickListener(this);
        medalLeve.setOnClickListener(this);


        // A stored value of 2 means night and checks the box; any other value leaves it unchecked,
        // matching the 1 and 2 that onClick writes.
        if(userSession.getNightMode(getActivity())==2){
            nightModeCheckBox.setChecked(true);
        }else{
            nightModeCheckBox.setChecked(false);
        }
    }

    /**
     * Reads resources through the application context held by EvneNiaApp instead of through the
     * fragment's host activity.
     */
    public Resources getAppResources() {
        return EvneNiaApp.appContext.getResources();
    }

    /**
     * Repaints the page in one of two states chosen by the token. With no token it shows login and
     * register prompts, hides the profile labels, clears the counts and blurs a bundled image.
     * With a token it fills everything from user, which must then be non-null, and loads the
     * avatar only when its sized URL has changed.
     */
    private void refreshUserInfo() {
        String url = null;
        if (TextUtils.isEmpty(UserSession.getToken(getContext()))) {
            nickView.setText("");
            followView.setText(getResources().getString(R.string.reg_login));
            fansView.setText(getAppResources().getString(R.string.reg_reg));
            signView.setVisibility(View.INVISIBLE);
            sexView.setVisibility(View.INVISIBLE);
            medalLeve.setVisibility(View.INVISIBLE);
            locationView.setVisibility(View.INVISIBLE);
            avatarView.setImageResource(R.drawable.ic_person_center_avatar_default);

            avatarUrl = null;
            favoritesCountView.setText("");
            commentCountView.setText("");
            publishCountView.setText("");
            upCountView.setText("");
            walletBalanceView.setText("");
            // Blurs the bundled image more lightly (sample size 8, radius 8) than the avatar,
            // which gets the defaults of 10 and 60.
            new ImageBlurTask(blurBackgroungLayout, 8, 8).execute(new Bitmap[]{BitmapFactory.decodeResource(getAppResources(),R.drawable.back)});
        } else {
            nickView.setText(user.getNick());
            //设置等级图标
            SpannableString spanStr = new SpannableString(getString(R.string.person_center_life,user.getLife()));
            medalLeve.setText(spanStr);
            // A positive ban time switches the life badge to its banned background.
            if(user.getBanTime()>0){
                medalLeve.setBackgroundResource(R.drawable.center_life_count_baned);
            }else{
                medalLeve.setBackgroundResource(R.drawable.center_life_count);
            }

            followView.setText(StringUtils.formatResourceString(getActivity(), R.string.person_center_follow, user.getFollowCount()));
            fansView.setText(StringUtils.formatResourceString(getActivity(), R.string.person_center_fans, user.getFansCount()));
            signView.setVisibility(View.VISIBLE);
            sexView.setVisibility(View.VISIBLE);
            medalLeve.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            String originUrl = user.getAvatar();
            if (!TextUtils.isEmpty(originUrl)) {
                // The avatar is requested at a size taken from the smallest screen dimension,
                // passed through the pixel and dp conversions in UiUtils.
                int avatarSize = (int) UiUtils.pxToDp(EvneNiaApp.appContext, ScreenUtils.getMinScreenSize(EvneNiaApp.appContext));
                url = AvatarUrls.getSizedUrl(originUrl, UiUtils.dpToPx(getContext(), avatarSize));
                // The avatar opens the viewer only when a URL exists; a failed load removes this
                // listener again.
                avatarView.setOnClickListener(this);
            } else {
                avatarView.setOnClickListener(null);
            }

            // Province alone, or province and city joined by a space when they differ: province
            // "A" with city "B" gives "A B", and "A" with city "A" gives "A". With no province the
            // label keeps its earlier text.
            if (StringUtils.isNotEmpty(user.getProvince())) {
                String text = user.getProvince();
                if (!user.getProvince().equals(user.getCity()))
                    text += " " + user.getCity();
                locationView.setText(text);
            }
            if (!TextUtils.isEmpty(user.getSign())) {
                signView.setText(user.getSign());
            } else {
                signView.setText(R.string.person_center_edit_info);
            }
            if (user.isMale()) {
                sexView.setImageResource(R.drawable.boy);
            } else {
                sexView.setImageResource(R.drawable.girl);
            }

            // Favorites appear as count and limit, for example "12 / 200".
            favoritesCountView.setText(StringUtils.formatCount(user.getFavoritesCount()) + " / " + StringUtils.formatCount(user.getFavoritesLimit()));
            commentCountView.setText(StringUtils.formatCount(user.getCommentCount()));
            publishCountView.setText(StringUtils.formatCount(user.getPublishCount()));
            upCountView.setText(StringUtils.formatCount(user.getUpCount()));
            // BigDecimal.intValue drops the fraction, so a balance of 12.9 shows as "12".
            String bal = "" + new BigDecimal(UserSession.getWalletBalance(getActivity())).intValue();
            walletBalanceView.setText(getString(R.string.person_center_wallet_balance, bal));

            // Loads only when no avatar is recorded or the sized URL differs from it; the same URL
            // keeps the current avatar and background.
            if (TextUtils.isEmpty(avatarUrl) || !avatarUrl.equals(url)) {
                ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // On success the URL is recorded, so the next repaint skips the load, and
                        // the bitmap is blurred with the default sample size and radius.
                        if (blurBackgroungLayout != null && loadedImage != null) {
                            avatarUrl = imageUri;
                            avatarView.setImageBitmap(loadedImage);
                            ImageBlurTask it = new ImageBlurTask(blurBackgroungLayout);
                            it.execute(new Bitmap[]{loadedImage});
                        } else {
                            avatarView.setImageDrawable(getAppResources().getDrawable(R.drawable.ic_person_center_avatar_default));
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Clearing the recorded URL makes the next repaint try the load again, and
                        // the viewer click is turned off because no image is there.
                        avatarUrl = null;
                        avatarView.setImageDrawable(getAppResources().getDrawable(R.drawable.ic_person_center_avatar_default));
                        avatarView.setOnClickListener(null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }
        }
    }

    /**
     * Fades the view from 0.6 to full opacity over 150 ms; the update listener also sets the alpha
     * on each frame. applyBlurredBackground sets 0.6 first, so a new background fades in instead
     * of popping.
     */
    private void animateAlpha(final View target) {
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", new float[]{0.6f, 1f});
        alphaAnimator.setDuration(150);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = ((float) animation.getAnimatedValue());
                target.setAlpha(alpha);

            }
        });
        alphaAnimator.start();


    }

    /**
     * Same truncation as in refreshUserInfo; dataListener calls it when the wallet sync (request
     * 3) succeeds.
     */
    private void refreshWalletBalance() {
        String bal = "" + new BigDecimal(UserSession.getWalletBalance(getActivity())).intValue();
        walletBalanceView.setText(getString(R.string.person_center_wallet_balance, bal));
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Only RESULT_OK results are handled. For request 1 from checkLogin, a "complateReg" extra
        // that is false opens the profile editor, marked as a first registration unless "isFindPW"
        // is true. For request 2 from the wallet entry, the balance is shown again.
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data == null)
                    return;
                if (data.hasExtra("complateReg")) {
                    if (!data.getBooleanExtra("complateReg", false)) {
                        Intent it = new Intent(getActivity(), EditUserInfoActivity.class);
                        if (!data.getBooleanExtra("isFindPW", false))
                            it.putExtra("isFirstReg", true);
                        startActivity(it);
                    }
                }
            } else if (requestCode == 2) {
                // The int cast drops the fraction, so 7.8 shows as 7.
                int bal = (int) UserSession.getWalletBalance(getActivity());
                walletBalanceView.setText(getString(R.string.person_center_wallet_balance, bal));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so onEvent gets User posts only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
        try {
            // If the host does not implement MainCallback, the exception is swallowed and callback
            // stays null.
            callback = (MainCallback) activity;
        } catch (ClassCastException e) {
            // host does not implement MainCallback
        }

    }

    @Override
    public void onClick(View v) {
        // The fans entry uses checkLogin, which opens RegActivity with request code 1. The follow,
        // favorites, like, comment, publish, wallet and block list entries act only when
        // isLoginRequired returns false. Avatar, badge, signature, history and settings open with
        // no login check.
        switch (v.getId()) {
            case R.id.iv_avatar:
                if (user != null)
                new AvatarViewer(getContext()).show(avatarView, user.getAvatar());
                break;
            case R.id.tv_medal_life:
                new UserBanDialog(getActivity(),user).show();
                break;
            case R.id.tv_follow:
                if (!UserSession.isLoginRequired(getActivity())) {
                    Intent intent = new Intent(getActivity(), FansActivity.class);
                    // FansActivity gets type 0 from the follow label and type 1 from the fans
                    // label.
                    intent.putExtra("type", 0);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
                break;
            case R.id.tv_fans:
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), FansActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
                break;
            case R.id.tv_sign:
                Intent editIntent = new Intent(getActivity(), EditUserInfoActivity.class);
                editIntent.putExtra("isUpdateInfo", true);
                startActivity(editIntent);
                break;
            case R.id.history_layout:
                intent = new Intent(getActivity(), HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.favorites_layout:
                if (!UserSession.isLoginRequired(getActivity())) {
                    intent = new Intent(getActivity(), FavouriteActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.up_layout:
                if (!UserSession.isLoginRequired(getActivity())) {
                    intent = new Intent(getActivity(), MinePageActivity.class);
                    intent.putExtra("user", user);
                    // MinePageActivity opens on index 2 from the like count, index 0 from comments
                    // and index 1 from published posts.
                    intent.putExtra("index", 2);
                    startActivity(intent);
                }
                break;
            case R.id.comment_layout:
                if (!UserSession.isLoginRequired(getActivity())) {
                    intent = new Intent(getActivity(), MinePageActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
                break;
            case R.id.publish_layout:
                if (!UserSession.isLoginRequired(getActivity())) {
                    intent = new Intent(getActivity(), MinePageActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
                break;
            case R.id.wallet_layout:
                if (!UserSession.isLoginRequired(getActivity())) {
                    intent = new Intent(getActivity(), WalletActivity.class);
                    // Opened for result with code 2 so onActivityResult can redraw the balance on
                    // return.
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.black_layout:
                if (!UserSession.isLoginRequired(getActivity())) {
                    intent = new Intent(getActivity(), ContactBlankActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_night_mode:
                // A stored 1 switches to night: store 2, check the box, call
                // onThemeChanged(false), then apply MODE_NIGHT_YES. Any other value switches to
                // day: store 1 and call onThemeChanged(true), with MODE_NIGHT_NO applied both
                // before and after. The stored value is always written before the theme change is
                // applied.
                if (userSession.getNightMode(getActivity()) == 1) {
                    userSession.setNightMode(2);
                    nightModeCheckBox.setChecked(true);
                    callback.onThemeChanged(false);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }  else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    userSession.setNightMode(1);
                    nightModeCheckBox.setChecked(false);
                    callback.onThemeChanged(true);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case R.id.more_set_layout:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user from the arguments is kept only until onCreateView replaces it with the session
        // user.
        if (getArguments() != null) {
            user = getArguments().getParcelable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only on the first call and reused when the view is created again,
        // while the handler, session and sync manager are rebuilt on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_new_mine, container, false);
        handler = new Handler();
        userSession = new UserSession(getActivity());
        // The session and the sync manager report to the same dataListener, which tells their
        // results apart by request id.
        userSession.setRequestListener(dataListener);
        userSyncManager = new UserSyncManager(getActivity());
        userSyncManager.setRequestListener(dataListener);
        user = userSession.getUser();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(User mUser) {
        if (this.user != null) {
            user = mUser;
            if (handler != null) {
                handler.post(new Runnable() {

                    @RequiresApi(api = 24)
                    @Override
                    public void run() {
                        if (isAdded()){
                            refreshUserInfo();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reads the MODE preference each time the fragment is shown or hidden.
        isNightMode = AppPreferences.getBoolean(getActivity(), AppPreferences.Key.MODE);

    }


    @Override
    public void onResume() {
        super.onResume();
   // With a token the user is reloaded from a new session; if there is none the method returns
   // before syncing or repainting. Otherwise it requests wallet sync 3 and repaints at once from
   // the cached data. With no token user is cleared, so refreshUserInfo shows the logged-out
   // state.
   if (!TextUtils.isEmpty(UserSession.getToken(getContext()))) {
            user = new UserSession(getActivity()).getUser();
            if (user == null) {
                return;
            }
            userSyncManager.request(3);
        } else {
            user = null;
        }
        refreshUserInfo();
    }

    /**
     * Request 3 is the wallet sync: on success the balance is redrawn only while the fragment has
     * a view, and its failures are silent. Failures of any other request dismiss the progress
     * indicator and show the result message in a toast.
     */
    RequestListener dataListener = new RequestListener() {
        @Override
        public <T> void onSuccess(int reqID, RequestResult<T> result) {
            dismissProgress();
            switch (reqID) {
                case 3:
                    if (NewMineFragment.this.getView() != null)
                        refreshWalletBalance();
                    break;
                default:
                    break;
            }

        }

        @Override
        public <T> void onFailure(int reqID, RequestResult<T> result) {
            if (reqID != 3) {
                dismissProgress();
                ToastUtils.show(getActivity(), result.getMessage());
            }
        }
    };

    /**
     * Downsamples a bitmap by sampleSize and blurs it with FastBlur at blurRadius in
     * doInBackground, then onPostExecute sets the result as the layout background with a fade-in.
     * The one-argument constructor keeps the defaults of 10 and 60.
     */
    class ImageBlurTask extends AsyncTask {
        private RelativeLayout background;
        int sampleSize = 10;
        int blurRadius = 60;

        public ImageBlurTask(RelativeLayout background) {

            this.background = background;

        }

        public ImageBlurTask(RelativeLayout background, Integer sampleSize, Integer blurRadius) {

            this.background = background;
            this.sampleSize = sampleSize;
            this.blurRadius = blurRadius;
        }

        protected Bitmap blurBitmap(Bitmap... bitmaps) {
            Bitmap norAvatar = null;
            Bitmap target = bitmaps[0];
            if (target != null) {
                // Integer division sets the scaled size: a 1080 by 720 bitmap with a sample size
                // of 10 becomes 108 by 72 before blurring.
                target = Bitmap.createScaledBitmap(target, target.getWidth() / sampleSize, target.getHeight() / sampleSize, false);
                norAvatar = FastBlur.fastBlur(target, blurRadius, true);
            }
            // Null when there is no input bitmap; applyBlurredBackground then leaves the
            // background unchanged.
            return norAvatar;
        }

        protected void applyBlurredBackground(Bitmap bitmap) {
            if (bitmap != null) {
                // Alpha starts at 0.6 so that animateAlpha can fade the new background in to full
                // opacity.
                background.setAlpha(0.6f);
                Drawable drawable = new BitmapDrawable(bitmap);
                background.setBackground(drawable);
                animateAlpha(background);
                super.onPostExecute(bitmap);
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return blurBitmap((Bitmap[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
           applyBlurredBackground((Bitmap) result);
        }
    }
}
