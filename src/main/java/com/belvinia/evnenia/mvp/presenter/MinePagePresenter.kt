/*
 * Presenter behind the user's own page: it loads the signed-in user, opens related screens,
 * switches night mode and shows the avatar with a blurred version as the page background. At
 * construction it registers one ResultCallback on both UserApi and BillsApi, and it fetches user
 * info when logged in. The callback tells the two replies apart by request code and drives the
 * view. The loaded User lives in the user field, which the navigation and avatar methods read and
 * which currentUser or updateUser replace. avatarUrl remembers which avatar was last drawn, so
 * showAvatar can skip a repeat load, and refreshUserInfo clears it to force one.
 */
package com.belvinia.evnenia.mvp.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.ContactBlankActivity
import com.belvinia.evnenia.activity.FansActivity
import com.belvinia.evnenia.activity.FavouriteActivity
import com.belvinia.evnenia.activity.MinePageActivity
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.BillsApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.FastBlur
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.CircleImageView
import views.MinePageView

class MinePagePresenter(context: Context, view: MinePageView) : AccountPresenter(context) {

    private var view: MinePageView? = view
    private var userApi: UserApi
    private var avatarLoader: ActivityImageLoader
    private var user: User? = null
    private var billsApi: BillsApi
    private val userInfoRequestCode = 1
    private val refreshRequestCode = 3
    /**
     * URL of the avatar last drawn by showAvatar; null means nothing is remembered, so the next
     * showAvatar call loads again.
     */
    private var avatarUrl: String? = null


    /**
     * Code 1 is a user-info fetch from userApi and code 3 is the balance load from billsApi.
     * Any other code only dismisses loading.
     */
    private var apiListener: ResultCallback = object : ResultCallback {
        override fun onReturnSucceedResult(requestCode: Int, apiResult: ApiResponse) {
            view?.dismissLoading()

            // A reply without a User leaves the current user and the UI untouched.
            if (requestCode == userInfoRequestCode) {
                val user = apiResult.getSerializable("userInfo") as User?
                if (user != null) {
                    currentUser = user
                    view?.refreshUi()
                }
            } else if (requestCode == refreshRequestCode) {
                // The balance payload is not read here; the view is only told to show user info
                // again.
                view?.showUserInfo()
            }

        }

        override fun onReturnFailResult(requestCode: Int, apiResult: ApiResponse) {
            view?.dismissLoading()
            // Balance failures stay silent, and other failures show the server message when it is
            // non-empty.
            if (requestCode != refreshRequestCode) {
                if (!apiResult.message.isNullOrEmpty()) {
                    ToastUtils.showCachedMessage(context, apiResult.message)
                }
                // A response total of 401 logs the account out through UserApi and then redraws
                // the view.
                if (apiResult.total == 401) {
                    UserApi.logout(context)
                    view?.refreshUi()
                }
            }
        }
    }

    init {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        avatarLoader = ActivityImageLoader(context as Activity)
        userApi = UserApi(context)
        userApi.setListener(apiListener)
        billsApi = BillsApi(context)
        billsApi.setListener(apiListener)

        // Both listeners are set above before this fetch, so its reply reaches apiListener.
        if (isLoggedIn()) {
            userApi.fetchUserInfo(userInfoRequestCode, false)
        }

    }

    fun isNightMode(): Boolean {
        return NightModeManager.getMode() != AppCompatDelegate.MODE_NIGHT_YES
    }

    fun refreshUserInfo() {
        // Clearing avatarUrl makes the next showAvatar load the image even when the URL has not
        // changed.
        avatarUrl = null
        if (isLoggedIn()) {
            userApi.fetchUserInfo(userInfoRequestCode, false)
        }
    }

    fun loadUserInfo() {
        if (isLoggedIn()) {
            // The balance request goes out only when getUser() returns a user, and its reply makes
            // the view show user info.
            user = getUser()
            if (this.user != null) {
                billsApi.loadBalance(refreshRequestCode)
            }
        } else {
            // When logged out, the navigation methods below pass a null user extra.
            user = null
        }
    }

    var currentUser: User?
        get() = user
        set(value) {
            user = value
        }

    fun openContacts() {
        // A true result from UserApi.checkLogin stops the navigation here; what the check does is
        // left to UserApi.
        if (UserApi.checkLogin(context)) {
            return
        }
        val intent = Intent(context, ContactBlankActivity::class.java)
        context.startActivity(intent)
    }

    fun updateUser(user: User) {
        // Only replaces a user that is already loaded; when none is held, the argument is dropped
        // and the view is not refreshed.
        if (this.user != null) {
            this.user = user
            view?.refreshUi()
        }
    }

    /**
     * 未登录或者未完善信息，不能进行此操作
     */
    fun openFollowing() {
        if (UserApi.checkLoginAndProfile(context, false)) {
            return
        }
        val intent = Intent(context, FansActivity::class.java)
        // FansActivity is opened with type 1 here, and openFollowers opens the same activity with
        // type 0.
        intent.putExtra("type", 1)
        intent.putExtra("user", user)
        context.startActivity(intent)
    }

    fun openFavourites() {
        if (UserApi.checkLogin(context)) {
            return
        }
        val intent = Intent(context, FavouriteActivity::class.java)
        context.startActivity(intent)
    }

    fun openFollowers() {
        if (UserApi.checkLoginAndProfile(context, false)) {
            return
        }
        val intent = Intent(context, FansActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("user", user)
        context.startActivity(intent)
    }

    fun openMinePage(index: Int) {
        if (UserApi.checkLogin(context)) {
            return
        }
        val intent = Intent(context, MinePageActivity::class.java)
        // The index is passed through unchecked, for MinePageActivity to interpret.
        intent.putExtra("user", user)
        intent.putExtra("index", index)
        context.startActivity(intent)
    }


    fun toggleNightMode() {
        if (isNightMode()) {
            NightModeManager.setMode(AppCompatDelegate.MODE_NIGHT_YES)
            view?.setNightMode(false)
        } else {
            NightModeManager.setMode(AppCompatDelegate.MODE_NIGHT_NO)
            view?.setNightMode(true)
        }
    }

    fun loadAvatar(imgView: ImageView) {
        // With no user or an empty URL there is nothing to open, so the image viewer is not
        // started.
        if (user == null || user?.img_url.isNullOrEmpty()) {
            return
        }

        avatarLoader.startImageDetail(imgView, user?.img_url, "个人主页", "", null, null)
    }

    @SuppressLint("CheckResult")
    fun showAvatar(ivAvatar: CircleImageView, background: RelativeLayout) {

        // With no URL, or when avatarLoader reports the activity invalid, the default header and
        // page background are set and no request starts.
        if (user?.img_url.isNullOrEmpty() || avatarLoader.isActivityInvalid()) {
            ivAvatar.setImageResource(R.drawable.default_header)
            background.setBackgroundResource(R.drawable.icon_default_mypage_bg)
            return
        } else if (!TextUtils.isEmpty(avatarUrl) && user?.img_url == avatarUrl) {
            // this avatar has already been loaded
            return
        }

        Glide.with(context).asBitmap().load(user?.img_url)
                .apply(RequestOptions().error(R.drawable.default_header).placeholder(R.drawable.default_header))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Records the URL of the user held at this moment. It matches the
                        // requested URL unless the user was replaced during the load.
                        avatarUrl = currentUser?.img_url
                        ivAvatar.setImageBitmap(resource)
                        // The blur runs on the io scheduler and the result reaches the view on the
                        // main thread, so the sharp avatar set just above shows without waiting
                        // for it.
                        io.reactivex.Observable.just(resource)
                                .map(AvatarBlurFunction)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe { bitmap->view?.setAvatar(bitmap) }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
    }

    private object AvatarBlurFunction : Function1<Bitmap, Bitmap> {
        /**
         * Runs inside showAvatar's map step, so it always executes on an io thread.
         */
        override fun invoke(bitmap: Bitmap): Bitmap = FastBlur.fastBlur(Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, false), 10, true)
    }
}
