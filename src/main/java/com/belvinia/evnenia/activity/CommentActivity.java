/*
 * Builds the comment page around a CommentPresenter, which holds the link and runs every request,
 * while the activity wires the header, the bottom bar and the list to it. Taps go to presenter
 * methods after login checks. Results return through the CommentEventListener callbacks:
 * onLoadFinished, onRequestDone, onSucceeded and onFailed each close the loading dialog, and all
 * but a handled failure redraw through bindLink. Text written in the input screen comes back
 * through onActivityResult and is submitted from there. bindLink is the one place the header and
 * the bar are drawn from the link's state.
 */
package com.belvinia.evnenia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.CommentAdapter;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.databinding.CommentBinding;
import com.belvinia.evnenia.databinding.DetailBottomBinding;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.LinkShareDialog;

import java.util.ArrayList;

import app.chat.db.UserSettings;
import app.comment.CommentPresenter;
import view.CommentEventListener;

/**
 * A link's comment page: the link's title and source, its comment tree, and a bottom bar to
 * comment, vote, save and share. Comments are voted, replied to and deleted from their rows.
 * Opened with the link in EvneNiaApp.currentLink, or with a "linksId" or a "pushLink" extra.
 */
public class CommentActivity extends BaseActivity implements CommentEventListener, CommentAdapter.CommentCallback {

    private CommentBinding binding;
    private DetailBottomBinding bottomBinding;
    /**
     * Created first in onCreate; the other members reach the link and the comments only through
     * it.
     */
    private CommentPresenter presenter;
    private CommentAdapter adapter;
    /**
     * Header views made in createHeader and filled by bindLink.
     */
    private TextView headerTitle;
    private TextView headerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CommentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        presenter = new CommentPresenter(this, this);
        // The presenter has to read the intent before anything calls getLink(). If it yields no
        // link, the page closes and the rest of setup is skipped, because every step below
        // dereferences the link.
        presenter.loadFromIntent(getIntent());
        if (presenter.getLink() == null) {
            finish();
            return;
        }

        binding.titleView.setTitle(presenter.getTitle());
        binding.titleView.getLeftImg().setOnClickListener(v -> onBackPressed());

        // Inflated against contentLayout without attaching, so it takes that parent's layout
        // params, then added as its last child.
        bottomBinding = DetailBottomBinding.bind(getLayoutInflater().inflate(R.layout.detail_bottom, binding.contentLayout, false));
        binding.contentLayout.addView(bottomBinding.getRoot());
        // A null target means a comment on the link itself, not a reply.
        bottomBinding.commentText.setOnClickListener(v -> writeComment(null));
        bottomBinding.iconImage.setOnClickListener(v -> voteLink());
        // The box toggles itself before this listener runs, so saveLink reads the new state.
        bottomBinding.checkBox.setOnClickListener(v -> saveLink());
        bottomBinding.shareImage.setOnClickListener(v -> new LinkShareDialog(this, presenter.getLink()).show());
        bottomBinding.closeButton.setOnClickListener(v -> onBackPressed());

        binding.commentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the presenter and is redrawn with reload() whenever the presenter
        // reports a change.
        adapter = new CommentAdapter(this, binding.commentList, presenter);
        adapter.setCallback(this);
        adapter.setHeaderView(createHeader());
        binding.commentList.setAdapter(adapter);

        // Runs only once the header, the bar and the adapter exist, because bindLink writes to all
        // three.
        bindLink();
        presenter.loadSectionIfMissing();
        if (TextUtils.isEmpty(presenter.getLink().getTitle())) {
            // Opened with an id only: the link's details come first.
            presenter.loadRelatedLinks();
        }
        // The dialog stays up until one of the callbacks below closes it.
        showLoadingDialog();
        presenter.refreshComments(false);
    }

    private View createHeader() {
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        // 12 dp converted to pixels for this screen's density and used on all four sides.
        int pad = UiUtils.dpToPx(this, 12);
        header.setPadding(pad, pad, pad, pad);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerTitle = new TextView(this);
        headerTitle.setTextSize(18);
        headerInfo = new TextView(this);
        headerInfo.setTextSize(12);
        header.addView(headerTitle);
        header.addView(headerInfo);
        return header;
    }

    /** Shows the link's title, source and counts. */
    private void bindLink() {
        Link link = presenter.getLink();
        // With no title yet, as when the page is opened by id, the header is left as it is;
        // onLinkDetailLoaded calls this again when the details arrive.
        if (!TextUtils.isEmpty(link.getTitle())) {
            headerTitle.setText(presenter.buildTitleSpan());
            // The time label is used only for a positive created_time. With 0 and a domain "d",
            // info becomes "  d", keeping the two separating spaces in front.
            String info = link.getCreated_time() > 0 ? presenter.buildTimeSubjectLabel() : "";
            if (!TextUtils.isEmpty(presenter.getDomainName())) {
                info = info + "  " + presenter.getDomainName();
            }
            headerInfo.setText(info);
        }
        bottomBinding.titleBottom.setText(StringUtils.formatCount(link.getComments_count()));
        bottomBinding.iconImage.setSelected(link.isHas_uped());
        bottomBinding.checkBox.setChecked(link.isHas_saved());
        // The empty text shows only while the adapter holds no comments.
        binding.emptyText.setVisibility(adapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void writeComment(Comment replyTo) {
        // Stops when checkLogin or checkBanned returns true, or when checkLoggedIn returns false.
        if (UserApi.checkLogin(this) || UserApi.checkBanned(this) || !UserApi.checkLoggedIn(this)) {
            return;
        }
        presenter.openInput(replyTo);
    }

    private void voteLink() {
        if (UserApi.checkLogin(this)) {
            return;
        }
        // Asks for the opposite of the current up state, then redraws the bar from the link as the
        // presenter leaves it.
        presenter.upvoteLink(!presenter.getLink().isHas_uped());
        bindLink();
    }

    private void saveLink() {
        if (UserApi.checkLogin(this)) {
            // Blocked: the box, already toggled by the tap, is set back to the link's saved state.
            bottomBinding.checkBox.setChecked(presenter.getLink().isHas_saved());
            return;
        }
        // Hands the box's new checked state to the presenter.
        presenter.voteLink(bottomBinding.checkBox.isChecked());
    }

    private boolean isMine(Comment comment) {
        // False when the comment has no user or the user has no jid; otherwise the jid must equal
        // the signed-in username.
        return comment.getUser() != null && comment.getUser().getJid() != null
                && comment.getUser().getJid().equals(UserSettings.Companion.getInstanceLazy().getUsername());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: a reply to presenter.getReplyTo(), 2: a new comment on the link.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK && data != null) {
            // The input screen's text and image path go to the presenter before submitComment
            // reads them.
            presenter.setFilterKey(data.getStringExtra("replyContent"));
            presenter.setFilterValue(data.getStringExtra("imgCommentPath"));
            // A new comment empties the reply prefix, so it posts on the link rather than as a
            // reply.
            if (requestCode == 2) {
                presenter.setReplyPrefix("");
            }
            showLoadingDialog();
            presenter.submitComment();
        }
    }

    @Override
    public void onBackPressed() {
        // The main screen is started before super.onBackPressed() closes this one.
        if (presenter != null && presenter.isBackToMain()) {
            // Opened right after publishing: the publish screens are gone, so go back to the main screen.
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void resetView() {
        binding.emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFinished() {
        dismissLoadingDialog();
        // The adapter redraws, and the header and bar follow the link's current state.
        adapter.reload();
        bindLink();
    }

    @Override
    public void onRequestDone(int type) {
        dismissLoadingDialog();
        adapter.reload();
        // When a comment id is fixed (above 0), its branch is expanded first, then its position is
        // looked up. A negative position means no row was found, and nothing scrolls.
        if (presenter.getFixedCommentId() > 0) {
            adapter.expandToComment(presenter.getFixedCommentId());
            int position = adapter.getPositionOf(presenter.getFixedCommentId());
            if (position >= 0) {
                binding.commentList.scrollToPosition(position);
            }
        }
        bindLink();
    }

    @Override
    public void onLinkDetailLoaded() {
        bindLink();
    }

    @Override
    public void onSucceeded(int type, Object data) {
        dismissLoadingDialog();
        if (data instanceof ArrayList) {
            // A comment or reply was posted: the tree already holds it.
            adapter.reload();
        } else if (type == 405) {
            // A comment was deleted: load the tree again.
            presenter.refreshComments(true);
        } else {
            // Any other success, such as a vote, only redraws the rows.
            adapter.notifyDataSetChanged();
        }
        bindLink();
    }

    @Override
    public void onCommentUpdated(int type, Comment comment, boolean success) {
        // Redraws whether or not the update succeeded.
        adapter.reload();
    }

    @Override
    public void onReportResult(boolean success) {
        dismissLoadingDialog();
    }

    @Override
    public void onFailed(int type, int code, String msg) {
        dismissLoadingDialog();
        // Codes that handleSpecialCode deals with end here. Otherwise a non-empty message is
        // toasted and the bar is redrawn from the link's state.
        if (handleSpecialCode(this, code)) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToastText(this, msg);
        }
        bindLink();
    }

    @Override
    public void onItemAction(Comment comment) {
        // Only the signed-in user's comments are deleted; taps on any other comment are ignored.
        if (isMine(comment)) {
            showLoadingDialog();
            presenter.deleteComment(comment);
        }
    }

    @Override
    public void onReplyRequested(Comment comment, int position) {
        // Other people's comments go straight to the reply input. One's own get a two-item choice,
        // where item 0 replies and item 1 deletes.
        if (!isMine(comment)) {
            writeComment(comment);
            return;
        }
        // One's own comment can also be deleted.
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.str_reply), getString(R.string.str_delete)}, (dialog, which) -> {
                    if (which == 0) {
                        writeComment(comment);
                    } else {
                        onItemAction(comment);
                    }
                })
                .show();
    }

    @Override
    public void onMentionsSelected(ArrayList options) {
        // Links found in a comment: the chosen one opens in the browser.
        if (options == null || options.isEmpty()) {
            return;
        }
        // Each option is shown as its String.valueOf text, and the tapped one becomes the "url"
        // extra of BrowserActivity.
        CharSequence[] urls = new CharSequence[options.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = String.valueOf(options.get(i));
        }
        new AlertDialog.Builder(this)
                .setItems(urls, (dialog, which) -> {
                    Intent intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("url", urls[which].toString());
                    startActivity(intent);
                })
                .show();
    }
}
