/*
 * Shows the signed-in user's profile header, counts and wallet balance, and routes each row's
 * click to a screen or a presenter action. MinePagePresenter supplies login state, the user and
 * avatar loading. The fragment registers on EventBus in onInitView and redraws through refreshUi
 * on login, logout and user-info events, on load and on resume. refreshUi either resets every
 * label to its signed-out state or fills them from the user, then leaves the balance to
 * showUserInfo and the avatar to the presenter.
 */
package com.belvinia.evnenia.frament;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EditUserInfoActivity;
import com.belvinia.evnenia.activity.HistoryActivity;
import com.belvinia.evnenia.activity.SettingActivity;
import com.belvinia.evnenia.activity.WalletActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.databinding.FragmentMineBinding;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mvp.presenter.MinePagePresenter;
import com.belvinia.evnenia.mvp.presenter.NightModeManager;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import java.math.BigDecimal;

import app.chat.db.UserSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import views.MinePageView;

/**
 * The Mine tab of MainActivity: the signed-in user's header, counts and the entries to their
 * lists, wallet, history, blacklist, night mode and settings.
 * <p>
 * Views of fragment_mine: itemFirst is the header (blurred avatar background) holding avatarImage,
 * nameText and badgeImage (a verified user's mark); itemThirteenth the profile row with the sign
 * (labelOne) and place (labelTwo); itemSecond night mode with checkBox; itemThird followers
 * (labelThree; the presenter's openFollowing opens FansActivity type 1, the followers), itemFourth
 * following (labelFour; openFollowers, type 0), itemFifth favourites (labelFive), itemSixth
 * comments (labelSix), itemSeventh published (labelSeven), itemEighth ups (labelEight),
 * itemNinth history, itemTenth wallet (labelNine, the balance), itemEleventh blacklist,
 * itemTwelfth settings; labelTen the user's life count; labelEleven and labelTwelve are titles.
 */
public class MineFragment extends BaseFragment implements MinePageView, View.OnClickListener {

    /**
     * Set in onCreateView; callbacks that touch views check it for null first.
     */
    private FragmentMineBinding binding;
    /**
     * Created in onInitView; until then load, onResume and onEvent return without doing anything.
     */
    private MinePagePresenter presenter;

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMineBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The check stops a repeated onInitView from registering the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new MinePagePresenter(requireActivity(), this);
        // Every view here routes to onClick; a view left out of this array does nothing when
        // tapped.
        View[] clickable = {binding.itemFirst, binding.avatarImage, binding.itemSecond, binding.checkBox,
                binding.itemThird, binding.itemFourth, binding.itemFifth, binding.itemSixth,
                binding.itemSeventh, binding.itemEighth, binding.itemNinth, binding.itemTenth,
                binding.itemEleventh, binding.itemTwelfth, binding.itemThirteenth};
        for (View v : clickable) {
            v.setOnClickListener(this);
        }
        refreshUi();
    }

    @Override
    public void load() {
        // Called each time the tab is shown: reloads the user and the balance.
        if (presenter == null) {
            return;
        }
        // The redraw follows both presenter calls so it uses whatever user they leave in the
        // presenter.
        presenter.refreshUserInfo();
        presenter.loadUserInfo();
        refreshUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is skipped here, since load runs when the tab is shown again.
        if (presenter != null && !isHidden()) {
            presenter.loadUserInfo();
            refreshUi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onInitView; without it the bus would keep delivering events
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MyEvent event) {
        if (presenter == null || binding == null) {
            return;
        }
        // Only these three event types redraw; others, such as MODE_CHANGE, are ignored here.
        if (event.type == MyEvent.EventType.LOG_IN || event.type == MyEvent.EventType.LOG_OUT
                || event.type == MyEvent.EventType.GET_USERINFO) {
            presenter.refreshUserInfo();
            refreshUi();
        }
    }

    /**
     * Returns null when signed out; otherwise it prefers getCurrentUser and falls back to getUser
     * when that is null.
     */
    private User currentUser() {
        if (!presenter.isLoggedIn()) {
            return null;
        }
        User user = presenter.getCurrentUser();
        return user != null ? user : presenter.getUser();
    }

    @Override
    public void refreshUi() {
        if (binding == null) {
            return;
        }
        // The switch follows the stored night mode on every redraw, whether or not anyone is
        // signed in.
        binding.checkBox.setChecked(NightModeManager.getMode() == AppCompatDelegate.MODE_NIGHT_YES);
        User user = currentUser();
        // Signed out, every label is cleared and the header and avatar return to the default
        // images, so nothing of a previous user stays on screen.
        if (user == null) {
            binding.nameText.setText(R.string.reg_login);
            binding.badgeImage.setVisibility(View.GONE);
            binding.labelOne.setText(R.string.person_center_edit_info);
            binding.labelTwo.setText("");
            binding.labelThree.setText("");
            binding.labelFour.setText("");
            binding.labelFive.setText("");
            binding.labelSix.setText("");
            binding.labelSeven.setText("");
            binding.labelEight.setText("");
            binding.labelNine.setText("");
            binding.labelTen.setText("");
            binding.avatarImage.setImageResource(R.drawable.default_header);
            binding.itemFirst.setBackgroundResource(R.drawable.icon_default_mypage_bg);
            return;
        }
        binding.nameText.setText(user.getNick());
        binding.badgeImage.setVisibility(user.getPlusV() > 0 ? View.VISIBLE : View.GONE);
        binding.labelOne.setText(TextUtils.isEmpty(user.getSign())
                ? getString(R.string.person_center_edit_info) : user.getSign());
        // Joins province and city, skipping a null province and a city equal to it; province A
        // with city B gives "A B", A with A gives "A", and no province with city B gives "B".
        String place = user.getProveName() == null ? "" : user.getProveName();
        if (!TextUtils.isEmpty(user.getCityName()) && !user.getCityName().equals(place)) {
            place = place.isEmpty() ? user.getCityName() : place + " " + user.getCityName();
        }
        binding.labelTwo.setText(place);
        binding.labelThree.setText(getString(R.string.person_center_fans, user.getFansCount()));
        binding.labelFour.setText(getString(R.string.person_center_follow, user.getFollowCount()));
        binding.labelFive.setText(String.valueOf(user.getSave_count()));
        binding.labelSix.setText(String.valueOf(user.getComments_count()));
        binding.labelSeven.setText(String.valueOf(user.getSubmitted_count()));
        binding.labelEight.setText(String.valueOf(user.getLiked_count()));
        binding.labelTen.setText(getString(R.string.person_center_life, user.getMedalLife()));
        // labelNine is filled by showUserInfo rather than here, and the avatar and blurred header
        // come from the presenter, which may call back into setAvatar.
        showUserInfo();
        presenter.showAvatar(binding.avatarImage, binding.itemFirst);
    }

    @Override
    public void showUserInfo() {
        // Signed out, labelNine keeps the empty text refreshUi gave it.
        if (binding == null || !presenter.isLoggedIn()) {
            return;
        }
        // Whole units only, e.g. 12.75 shows as 12.
        String balance = String.valueOf(new BigDecimal(UserSettings.Companion.getInstanceLazy().getWalletBalance()).intValue());
        binding.labelNine.setText(getString(R.string.person_center_wallet_balance, balance));
    }

    @Override
    public void setNightMode(boolean dayMode) {
        // dayMode true unchecks the switch, since a checked switch means night mode.
        binding.checkBox.setChecked(!dayMode);
        // MainActivity recreates itself in the new mode.
        EventBus.getDefault().post(new MyEvent(MyEvent.EventType.MODE_CHANGE));
    }

    @Override
    public void setAvatar(Bitmap blurred) {
        // isAdded guards getResources, which needs an attached fragment; a blur that finishes
        // after the fragment has gone is dropped.
        if (binding != null && blurred != null && isAdded()) {
            binding.itemFirst.setBackground(new BitmapDrawable(getResources(), blurred));
        }
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Night mode, history and settings work without an account, so they are tested before the
        // login check.
        if (v == binding.itemSecond || v == binding.checkBox) {
            presenter.toggleNightMode();
        } else if (v == binding.itemNinth) {
            startActivity(new Intent(getActivity(), HistoryActivity.class));
        } else if (v == binding.itemTwelfth) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (!presenter.isLoggedIn()) {
            // Everything else belongs to a signed-in user.
            LoginDialog.newInstance(requireActivity());
        } else if (v == binding.avatarImage) {
            presenter.loadAvatar(binding.avatarImage);
        } else if (v == binding.itemFirst || v == binding.itemThirteenth) {
            // Both the header and the profile row open the editor with isUpdateInfo set to true.
            Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
            intent.putExtra("isUpdateInfo", true);
            startActivity(intent);
        } else if (v == binding.itemThird) {
            presenter.openFollowing();
        } else if (v == binding.itemFourth) {
            presenter.openFollowers();
        } else if (v == binding.itemFifth) {
            presenter.openFavourites();
        } else if (v == binding.itemSixth) {
            // openMinePage takes 0 for comments, 1 for published and 2 for ups, matching the rows
            // itemSixth to itemEighth.
            presenter.openMinePage(0);
        } else if (v == binding.itemSeventh) {
            presenter.openMinePage(1);
        } else if (v == binding.itemEighth) {
            presenter.openMinePage(2);
        } else if (v == binding.itemTenth) {
            // The wallet opens only when checkLogin returns false.
            if (!UserApi.checkLogin(requireActivity())) {
                startActivity(new Intent(getActivity(), WalletActivity.class));
            }
        } else if (v == binding.itemEleventh) {
            presenter.openContacts();
        }
    }
}
