/*
 * Lists remind messages with paging and lets the user reply to one of them. loadMessages sends
 * request code 0 with id "0" on refresh, and code 1 with the last message id for the next page. It
 * skips the request when there is no adapter or the adapter is handling a click. Replying starts
 * in onAction, which stores selectedMessage and asks the host to open the reply screen.
 * onActivityResult then posts the comment through commentApi with code 2, compressing an image
 * first when one is allowed. NotifyApi and CommentApi share apiCallback, so request codes 0 to 3
 * decide how each result is handled. Error codes 30002 and 30003 open a popup whose option starts
 * ApplyNoticeActivity.
 */
package com.belvinia.evnenia.frament;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.ApplyNoticeActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter;
import com.belvinia.evnenia.activity.adapter.RemindAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.RemindMessage;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.PushMessageHandler;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

import app.analytics.EventLogger;

import app.chat.db.UserSettings;

import java.io.File;
import java.util.ArrayList;

import refresh.RefreshController;

import app.popup.OptionPopupWindow;

public class RemindFragment extends BaseFragment implements RemindAdapter.RemindListener {
    /**
     * Set in onAttach only when the context implements RefreshController; otherwise it stays null.
     */
    private RefreshController host;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RemindAdapter adapter;
    private OptionPopupWindow errorPopup;
    private CTSwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView;
    /**
     * This list is handed to the adapter in onInitData and changed in place by the callbacks.
     */
    private ArrayList messages = new ArrayList();
    private NotifyApi messageApi;
    /**
     * Set in onAction and read later by onActivityResult and the image-compress callback, so a
     * reply result needs a message selected first.
     */
    private RemindMessage selectedMessage;
    private CommentApi commentApi;
    public final int listType = 1;

    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    public static RemindFragment newInstance(String title) {
        RemindFragment fragment = new RemindFragment();
        Bundle args = new Bundle();
        // Stored under "pageName" and read back into title in onCreate, which passes it to the
        // adapter.
        args.putString("pageName", title);
        fragment.setArguments(args);
        return fragment;
    }


    CTSwipeRefreshLayout.RefreshListener refreshListener = new CTSwipeRefreshLayout.RefreshListener() {
        @Override
        public void onRefresh() {
            // A pull marks tab 1 as active in the host before reloading.
            host.onMessageTabSelected(1);
            loadMessages(true);
        }
    };

    private void sendReplyWithImage(final String replyContent, final String imagePath) {
        // The comment is posted only after compression finishes, inside the callback.
        ImageUtil.compressImage(getActivity(), imagePath, new ImageUtil.CompressCallback() {
            @Override
            public void onCompressed(File imageFile) {
                // If the reply text is blank and there is no image path, a toast is shown and
                // nothing is sent.
                if (StringUtils.isBlank(replyContent) && TextUtils.isEmpty(imagePath)) {
                    ToastUtils.showActivityToast(getActivity(), R.string.toast_content_not_empty);
                    return;
                }
                // Sends the compressed file's path rather than imagePath, with request code 2 so
                // the success toast for a posted comment appears.
                commentApi.postComment(2, selectedMessage.getLinkId(), null, replyContent, imageFile.getAbsolutePath(), selectedMessage.getCommentsId());
            }
        });
    }

    GetMoreAdapter.OnLoadMoreListener loadMoreListener = () -> loadMessages(false);


    public void loadMessages(boolean isRefresh) {
        RemindAdapter remindAdapter = this.adapter;

        String sinceId = "0";
        // This only passes when the adapter exists and is not handling a click, so
        // setLoadingEnabled(true) blocks paging and refreshes.
        if (remindAdapter != null && (remindAdapter == null || !remindAdapter.isHandlingClick())) {
            if (isRefresh) {
                messageApi.fetchAdvices(0, sinceId, false);
            } else {
                if (this.messages.size() > 0) {
                    // The next page starts after the last shown message; for example, if that
                    // message's id is "42", the request is fetchAdvices(1, "42", true).
                    sinceId = ((RemindMessage) this.messages.get(this.messages.size() - 1)).getMessageId();
                }
                this.messageApi.fetchAdvices(1, sinceId, true);
            }
        }
    }

    /**
     * Toggles the adapter's click-handling flag, which loadMessages and onLazyLoad both check
     * before loading.
     */
    public void setLoadingEnabled(boolean isLoading) {
        RemindAdapter remindAdapter = this.adapter;
        if (remindAdapter != null) {
            remindAdapter.setHandlingClick(isLoading);
        }
    }

    @Override
    public void onAction(RemindMessage message) {
        selectedMessage = message;
        host.openReply(message);
    }

    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnSucceedResult(int requestCode, ApiResponse messageResult) {
            // The spinner is stopped for every successful result, including comment posts.
            swipeRefresh.stopRefreshing();
            int size = 0;
            if (requestCode == 0) {
                ArrayList<RemindMessage> recievedList = (ArrayList<RemindMessage>) messageResult.getList();
                if (recievedList != null) {
                    messages.clear();
                    messages.addAll(0, recievedList);
                }
                adapter.notifyDataSetChanged();
                if (messages.size() > 0) {
                    // After a refresh with items, the list scrolls back to the top.
                    recyclerView.smoothScrollToPosition(0);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 1) {
                ArrayList<RemindMessage> recievedList = (ArrayList<RemindMessage>) messageResult.getList();
                // An empty or null page counts as size 0, which removes the footer; a page with
                // items calls resetState instead.
                if (recievedList != null && recievedList.size() > 0) {
                    size = recievedList.size();
                    messages.addAll(recievedList);
                }
                swipeRefresh.stopRefreshing();
                if (size <= 0) {
                    adapter.removeFooter();
                } else {
                    adapter.resetState();
                }
                adapter.notifyDataSetChanged();
            } else if (requestCode == 2) {
                ToastUtils.showActivityToast(getActivity(), R.string.post_comment_success);
            } else if (requestCode == 3) {
                // Code 3 reports a deleted comment with a plain toast instead of an activity
                // toast.
                ToastUtils.showToast(getActivity(), R.string.delete_comment_success);
            }
        }

        @Override
        public void onReturnFailResult(int requestCode, ApiResponse errorResult) {
            swipeRefresh.stopRefreshing();
            int code = errorResult.getTotal();
            // When checkPermission returns false, three cases follow. 401 logs out, and 30002 or
            // 30003 show the option popup. Both return early and skip the per-request cleanup
            // below; any other code shows a toast and continues.
            if (!checkPermission(code)) {
                if (code == 401) {
                    UserApi.logout(getActivity());
                    return;
                } else {
                    if (code == 30002 || code == 30003) {
                        // The popup is created at the end of onInitData; before that these codes
                        // are dropped silently.
                        if (errorPopup == null) {
                            return;
                        }
                        errorPopup.setOption(code, errorResult.getMessage());
                        // 17 is Gravity.CENTER, so the popup is centred over the activity's
                        // window.
                        errorPopup.showAtLocation(getActivity().getWindow().getDecorView(), 17, 0, 0);
                        return;
                    } else {
                        ToastUtils.showActivityMessage(getActivity(), errorResult.getMessage());
                    }
                }
            }
            // After a failed refresh, the empty placeholder reflects whatever is still listed; a
            // failed page load calls resetState on the adapter.
            if (requestCode == 0) {
                swipeRefresh.stopRefreshing();
                if (messages.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 1) {
                adapter.resetState();
            }
        }
    };

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        if (TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            // Only the list is cleared when no token is stored, and only once both the list and
            // the adapter exist.
            if (messages == null || adapter == null) {
                return;
            }
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        EventLogger.logEvent("13");
        // Called once with the activity and again below with the application context; only the
        // second result is used.
        NotifyApi.getCommentsCount(getActivity());
        if (!TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            RemindAdapter remindAdapter = this.adapter;
            // A null adapter passes this check, so the token branch can run before onInitData has
            // built the list.
            if (remindAdapter == null || !remindAdapter.isHandlingClick()) {
                int commentsCount = NotifyApi.getCommentsCount(EvneNiaApp.appContext);
                // If comments are counted, the host is told to select tab 1.
                if (commentsCount > 0) {
                    host.onMessageTabSelected(1);
                }
                // The refresh spinner starts when a message badge is pending or the list is empty.
                if (PushMessageHandler.getInstance().getMsgBadge() || messages.size() == 0) {
                    swipeRefresh.startRefreshing();

                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        // Only a successful result for request code 1 is handled; its extras carry "replyContent"
        // and "imgCommentPath".
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String replyContent = data.getExtras().getString("replyContent");
            String imagePath = data.getExtras().getString("imgCommentPath");
            // The reply goes out at once with an empty image path if the link disallows pictures
            // or no image was picked; otherwise the image is compressed first.
            if (!selectedMessage.getLinks().isCommentHavePicture() || TextUtils.isEmpty(imagePath)) {
                commentApi.postComment(2, selectedMessage.getLinkId(), null, replyContent, "", selectedMessage.getCommentsId());
            } else {
                sendReplyWithImage(replyContent, imagePath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (RefreshController) context;
        } catch (ClassCastException e) {
            // do nothing
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.title = getArguments().getString("pageName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // The view is inflated once and reused when the view is recreated.
            rootView = inflater.inflate(R.layout.fragment_astrict, container, false);
            swipeRefresh = (CTSwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the list with 25 and clears the app-wide reply and link-comment drafts each time
        // the fragment stops.
        messageApi.saveReminds(messages, 25);
        EvneNiaApp.replyDrafts.clear();
        EvneNiaApp.linkCommentDrafts.clear();
    }


    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        messageApi = new NotifyApi(getActivity());
        messageApi.setListener(apiCallback);
        // Built with the app's current activity and given the same callback as messageApi, which
        // is why the request codes must not overlap.
        commentApi = new CommentApi(EvneNiaApp.getCurrentActivity());
        commentApi.setListener(apiCallback);


        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RemindAdapter(getActivity(), messages, recyclerView, title);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(refreshListener);
        adapter.setLoadMoreListener(loadMoreListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.updateHasMore(true);
                } else {
                    adapter.updateHasMore(false);
                }
            }
        });
        adapter.setListener(this);
        // Unlike the notice list, the first page is requested here right after setup.
        loadMessages(true);
        adapter.notifyDataSetChanged();
        // Whichever option is picked, the popup opens ApplyNoticeActivity.
        errorPopup = new OptionPopupWindow(getActivity(), new OptionPopupWindow.OptionSelectListener() {
            public void onOptionSelected(int i) {
                ApplyNoticeActivity.Companion.start(getActivity());
            }
        });
    }
}
