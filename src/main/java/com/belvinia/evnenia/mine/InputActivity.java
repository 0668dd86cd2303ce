/*
 * Comment and reply input screen with an optional attached image. The launching intent's extras
 * choose the mode, the hint, whether the image row and the action panel show, and the id that keys
 * the saved draft. The draft text and image are reloaded when the screen opens and saved on every
 * onPause. Sending returns the trimmed text and the image path to the caller through setResult.
 * The action panel posts report, manage and share events on the default EventBus, copies the
 * comment text, or toggles favourite through CommentApi. Picker and preview results come back
 * through onActivityResult.
 */
package com.belvinia.evnenia.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.imageselector.utils.Format;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.entity.Comment;
import app.logging.Logger;
import com.belvinia.evnenia.mine.util.MyEvent;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.ImageLoader;
import com.belvinia.evnenia.util.ImageUrlUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.KeyboardListenerLinearLayout;
import com.belvinia.evnenia.view.customfont.CheckBox;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class InputActivity extends BaseActivity {
    @BindView(R.id.tvReplyTitle)
    TextView tvReplyTitle;
    @BindView(R.id.etCommentContent)
    EditText etCommentContent;
    InputMethodManager inputMethodManager;
    @BindView(R.id.ivSend)
    ImageView ivSend;
    @BindView(R.id.ivReplyImage)
    ImageView ivReplyImage;
    @BindView(R.id.tvCommentCountTips)
    TextView tvCommentCountTips;
    @BindView(R.id.imgSelect)
    ImageView imgSelect;
    @BindView(R.id.btnImgSelect)
    ImageView btnImgSelect;
    @BindView(R.id.imgSelectLayout)
    LinearLayout imgSelectLayout;
    @BindView(R.id.keyboardListenerLinearLayout)
    KeyboardListenerLinearLayout keyboardListenerLinearLayout;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.mainView)
    LinearLayout mainView;
    @BindView(R.id.maskView)
    View maskView;
    /**
     * Passed as the operation code to operateComment by onClickFavorite: 4 when the comment is
     * already marked, 3 otherwise.
     */
    final int typeManage = 3;
    final int typeReport = 4;
    @BindView(R.id.noLayout)
    LinearLayout noLayout;
    @BindView(R.id.managerLayout)
    LinearLayout managerLayout;
    @BindView(R.id.replyLayout)
    LinearLayout replyLayout;
    @BindView(R.id.reporyLayout)
    LinearLayout reporyLayout;
    @BindView(R.id.shareLayout)
    LinearLayout shareLayout;
    @BindView(R.id.copyLayout)
    LinearLayout copyLayout;
    @BindView(R.id.actionLayout)
    LinearLayout actionLayout;
    @BindView(R.id.ckFavorite)
    CheckBox ckFavorite;
    /**
     * Request codes for the image picker (17) and the image preview with delete (18).
     * onActivityResult tells the two results apart by these codes.
     */
    final int requestSelectImage = 17;
    final int requestDeleteImage = 18;

    private int commentType;
    private int linkId;
    private int commentId;
    private String nick;
    private String content;
    private String imgUrl;
    private String pictureUrl;
    private String imgPath;
    private String hintText;
    private boolean hasPicture;
    private int roleLevel;

    Comment comment;

    private String TAG = "InputActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputview);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Missing extras fall back to 0, null or false. FavouriteActivity sends type 1 with a
        // commentId but no linkId, so linkId stays 0 in that case.
        commentType = intent.getIntExtra("type", 0);
        hintType = intent.getIntExtra("hintType", 0);
        linkId = intent.getIntExtra("linkId", 0);
        commentId = intent.getIntExtra("commentId", 0);
        nick = intent.getStringExtra("nick");
        imgUrl = intent.getStringExtra("imgUrl");
        content = intent.getStringExtra("content");
        pictureUrl = intent.getStringExtra("pictureUrl");
        roleLevel = intent.getIntExtra("roleLevel", 0);
        comment = intent.getParcelableExtra("comment");
        hasPicture = intent.getBooleanExtra("commentHavePicture", false);

        initViews();

        etCommentContent.setFocusable(true);
        etCommentContent.setFocusableInTouchMode(true);
        etCommentContent.requestFocus();
        // inputMethodManager is assigned in initViews before the type-0 return. Flag 1 is
        // SHOW_IMPLICIT.
        inputMethodManager.showSoftInput(etCommentContent, 1);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    EventBus eventBus;

    private void initViews() {

        eventBus = EventBus.getDefault();
        commentApi = new CommentApi(this);
        commentApi.setCallback(apiCallback);
        // Without a parcelled comment the action panel is hidden, which keeps the copy, share,
        // report and favourite handlers from reaching the null comment.
        if (comment == null) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            ckFavorite.setChecked(comment.isSelfStatus());
        }

        // Users with a role level of 10 or more get the manager rows; everyone below sees neither.
        if (roleLevel < 10) {
            noLayout.setVisibility(View.GONE);
            managerLayout.setVisibility(View.GONE);
        } else {
            noLayout.setVisibility(View.VISIBLE);
            managerLayout.setVisibility(View.VISIBLE);
        }

        // The image row appears only when the caller allows a picture. Inside it, imgSelect shows
        // for types 1 and 2, or type 3 with hintType 1; otherwise only btnImgSelect is visible.
        if (hasPicture) {
            imgSelectLayout.setVisibility(View.VISIBLE);
            if (commentType == 2 || commentType == 1 || (commentType == 3 && hintType == 1)) {
                imgSelect.setVisibility(View.VISIBLE);
            } else {
                imgSelect.setVisibility(View.GONE);
            }
        } else {
            imgSelectLayout.setVisibility(View.GONE);
            imgSelect.setVisibility(View.GONE);
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Type 0 stops here, so no draft, hint, text watcher, send listener, avatar or mask
        // listener is set up. onPause still saves a draft for it under linkId.
        if (commentType == 0) {
            return;
        }

        int curId;
        // Type 3 keys by commentId and quotes the nick, the content and a picture marker in a
        // single-line, end-ellipsized hint. Type 2 keys by linkId and uses a fixed hint. Any other
        // type keys by commentId and shows the quoted content in the title.
        if (commentType == 3) {
            curId = commentId;
            if (hintType == 1) {
                actionLayout.setVisibility(View.GONE);
            } else {
                actionLayout.setVisibility(View.VISIBLE);
            }
            replyLayout.setVisibility(View.GONE);

            draftText = EvneNiaApp.getDraft(commentType, String.valueOf(commentId));
            hintText = getString(R.string.reply_to) + " " + nick + ":" + content + (TextUtils.isEmpty(pictureUrl) ? "" : getResources().getString(R.string.miaoshu_str));
            etCommentContent.setHint(hintText);
            etCommentContent.setSingleLine(true);
            etCommentContent.setEllipsize(TextUtils.TruncateAt.END);
        } else if (commentType == 2) {
            curId = linkId;
            draftText = EvneNiaApp.getDraft(commentType, String.valueOf(linkId));

            replyLayout.setVisibility(View.GONE);

            hintText = "";
            etCommentContent.setHint(R.string.hint_comment_article);
        } else {
            curId = commentId;
            draftText = EvneNiaApp.getDraft(commentType, String.valueOf(commentId));

            tvReplyTitle.setText(content + (TextUtils.isEmpty(pictureUrl) ? "" : getResources().getString(R.string.miaoshu_str)));
            hintText = getString(R.string.reply_to) + " " + nick + ":";
            etCommentContent.setHint(hintText);
        }

        // The draft image is looked up with the same id as the draft text, but without the comment
        // type.
        loadImagePath(String.valueOf(curId));

        // A restored draft updates the counter right away. With no draft, the counter starts at
        // the full 150.
        if (!TextUtils.isEmpty(draftText)) {
            etCommentContent.setText(draftText);
            countGbkBytes(draftText);
        } else {
            tvCommentCountTips.setText("150");
        }

        keyboardListenerLinearLayout.setKeyboardListener(new KeyboardStateListener(this));
        etCommentContent.addTextChangedListener(textWatcher);
        ivSend.setOnClickListener(new SendClickListener(this));

        boolean noImage = SettingApi.isNoImageMode(this);
        // The avatar loads only if a URL was passed, no-image mode is off and the activity is not
        // destroyed. It is requested as a 30dp square and cropped to a circle, with the default
        // logo as placeholder and on error.
        if (!TextUtils.isEmpty(imgUrl) && !noImage && !ImageLoader.isDestroyed(this)) {
            String url = ImageUrlUtils.toSquareUrl(imgUrl, UiUtils.dpToPxWithApp(30.0F));
            Glide.with(this).load(url).
                    apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.cht_default_account_logo).
                            error(R.drawable.cht_default_account_logo)).
                    into(ivReplyImage);
        }
        maskView.setOnClickListener(new MaskClickListener(this));
    }

    @OnClick({R.id.imgSelect, R.id.btnImgSelect})
    public void onClickImgSelect() {
        // With no image chosen yet, it opens a single-choice picker with a camera option. With an
        // image already chosen, it opens a preview of it that allows deletion. Both replies come
        // back through onActivityResult.
        if (TextUtils.isEmpty(imgPath)) {
            app.permission.ImagePicker selector = app.permission.ImagePicker.create();
            selector.showCamera(true);
            selector.single(true);
            selector.start(InputActivity.this, requestSelectImage);
        } else {
            ArrayList<String> list = new ArrayList<>();
            list.add(imgPath);
            ImageLoader.preview(InputActivity.this, list, 0, requestDeleteImage, true, false);
        }
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        waitForSelectImage = true;
    }

    @OnClick(R.id.reporyLayout)
    public void onClickReport() {
        MyEvent myEvent = new MyEvent();
        myEvent.type = MyEvent.EventType.COMMENT_REPORT;
        myEvent.data = comment;
        eventBus.post(myEvent);
        finish();
    }

    @OnClick(R.id.managerLayout)
    public void onClickManager() {
        MyEvent myEvent = new MyEvent();
        myEvent.type = MyEvent.EventType.COMMENT_MANAGER;
        myEvent.data = comment;
        eventBus.post(myEvent);
        finish();
    }

    @OnClick(R.id.shareLayout)
    public void onClickShare() {
        MyEvent myEvent = new MyEvent();
        myEvent.type = MyEvent.EventType.COMMENT_SHARE;
        myEvent.data = comment;
        eventBus.post(myEvent);
        finish();
    }

    @OnClick(R.id.copyLayout)
    public void onClickCopy() {
        // Empty comment text shows a failure toast and leaves the screen open. Only a successful
        // copy closes it.
        if (TextUtils.isEmpty(comment.getContent())) {
            ToastUtils.show(this, R.string.copy_failed);
            return;
        }
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = new ClipData(null, new String[]{"text/plain"}, new ClipData.Item(comment.getContent()));
        manager.setPrimaryClip(clipData);
        ToastUtils.show(this, R.string.copy_success);
        finish();
    }


    @OnClick(R.id.ckFavorite)
    public void onClickFavorite() {
        // The code sent depends on the comment's current self status, so each tap asks the server
        // for the opposite state.
        if (comment.isSelfStatus()) {
            commentApi.operateComment(typeReport, comment);
        } else {
            commentApi.operateComment(typeManage, comment);
        }
    }

    CommentApi commentApi;

    ApiCallback apiCallback = new CommentApiCallbackImpl(this);

    TextWatcher textWatcher = new CommentTextWatcher(this);


    @Override
    public void finish() {
        // The soft keyboard is hidden before finishing, so it does not stay on screen over the
        // previous activity.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        overridePendingTransition(R.anim.top_to_bottom_out, 0);
        super.finish();
    }

    // Remaining characters out of 150: the text is measured in GBK bytes, two bytes per character
    private byte[] countGbkBytes(CharSequence str) {
        // Worked example: "hello" is 5 GBK bytes, giving (300 - 5) / 2 = 147. Ten Chinese
        // characters are 20 bytes, giving 140. At 310 bytes, integer division gives -5, so an
        // over-long text shows a negative count.
        byte[] bytes = new byte[0];
        try {
            bytes = str.toString().getBytes("GBK");
            int len = bytes.length;
            tvCommentCountTips.setText("" + ((300 - len) / 2));
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, e);
        }
        return bytes;
    }

    @Override
    public void onBackPressed() {
        finish();
        // This call comes after the one inside finish() and replaces it, so back uses the
        // slide_bottom_out exit animation.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the keyboard is open, a touch above the layout's bottom only hides the keyboard.
        // Returning false stops the event from reaching any child view, so that tap does nothing
        // else.
        if (keyboardListenerLinearLayout != null
                && keyboardListenerLinearLayout.isKeyboardShown() && ev.getY() < keyboardListenerLinearLayout.getBottom()) {

            waitForSelectImage = false;
            inputMethodManager.hideSoftInputFromWindow(etCommentContent.getWindowToken(), 0);
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    final void submitComment() {
        // && binds tighter than ||, so the check is "text non-empty, or an image chosen". The
        // trimmed text is tested, so whitespace-only input counts as empty.
        if (etCommentContent.getText() != null && !TextUtils.isEmpty(etCommentContent.getText().toString().trim())
                || !TextUtils.isEmpty(imgPath)) {

            // The text is trimmed before it is returned, so leading and trailing spaces are never
            // sent; image-only replies return an empty string.
            String replyContent = etCommentContent.getText().toString().trim();

            Intent intent = new Intent();
            intent.putExtra("imgCommentPath", imgPath);
            intent.putExtra("replyContent", replyContent);
            // FavouriteActivity reads "replyContent" and "imgCommentPath" from this intent to send
            // the reply.
            setResult(RESULT_OK, intent);
            finish();

        } else {
            ToastUtils.show(InputActivity.this, R.string.no_comment_content);
        }
    }

    boolean waitForSelectImage;
    boolean initialFlag = true;
    private int hintType;
    private String draftText = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == requestSelectImage) {
            if (intent != null) {
                ArrayList<String> images = intent.getStringArrayListExtra("select_result");
                if (images != null && images.size() > 0) {
                    String path = images.get(0);
                    Format format = app.permission.ImageFileUtil.getFormat(new File(path));
                    // An animated GIF or GIF-flagged WebP is not accepted. imgPath stays as it
                    // was, and message 2 is posted to the handler after 500 ms.
                    if (format == Format.GIF || format == Format.WEBHP_GIF) {
                        Message message = new Message();
                        message.what = 2;
                        mHandler.sendMessageDelayed(message, 500);
                        resultReceived = true;
                        return;
                    }
                    // Only the first selected path is used, because the picker was started in
                    // single mode.
                    imgPath = images.get(0);
                    Bitmap bitmap = com.belvinia.evnenia.util.ImageUtil.decodeSampledFile(imgPath, null);
                    // The thumbnail goes on whichever select button is visible, matching the
                    // visibility rules set in initViews.
                    if (imgSelect.getVisibility() == View.VISIBLE) {
                        imgSelect.setImageBitmap(bitmap);
                    } else {
                        btnImgSelect.setImageBitmap(bitmap);
                    }
                }

            }
        } else if (requestCode == requestDeleteImage) {
            if (intent != null) {
                ArrayList<String> images = intent.getStringArrayListExtra("delList");
                if (images != null && images.size() > 0) {
                    // A non-empty delete list clears the image and resets both buttons to the
                    // default picture. Message 1 is posted either way once a result intent
                    // arrives.
                    imgPath = "";
                    imgSelect.setImageResource(R.drawable.cht_selectpic_def);
                    btnImgSelect.setImageResource(R.drawable.cht_selectpic_def);
                }
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessageDelayed(message, 500);
            }
        }
        // Set for every result, including canceled ones; the GIF branch sets it before its early
        // return.
        resultReceived = true;
    }

    private Handler mHandler = new GifDelayHandler(this);

    boolean resultReceived;

    boolean imgSelectPending;

    private void loadImagePath(String id) {
        imgPath = EvneNiaApp.getDraftImage(id);
        if (!TextUtils.isEmpty(imgPath)) {
            Bitmap bmp = com.belvinia.evnenia.util.ImageUtil.decodeSampledFile(imgPath, null);
            // If the draft file cannot be decoded, imgPath keeps the path but neither button shows
            // a preview.
            if (bmp == null) {
                return;
            }
            imgSelect.setImageBitmap(bmp);
            btnImgSelect.setImageBitmap(bmp);
        } else {
            imgSelect.setImageResource(R.drawable.cht_selectpic_def);
            btnImgSelect.setImageResource(R.drawable.cht_selectpic_def);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The draft is saved on every pause, including just before finish, so sent text is also
        // stored as a draft.
        String replyContent = etCommentContent.getText().toString().trim();
        // The draft id is commentId for types 1 and 3 and linkId for every other type, including 0
        // and 2.
        int id = (commentType == 1 || commentType == 3) ? commentId : linkId;
        EvneNiaApp.saveDraft(commentType, String.valueOf(id), replyContent, imgPath);
    }
}
