/*
 * Builds a post from a title, a description, a rich editor holding text and images, and an
 * optional survey, then publishes it under the topic passed to start. Publishing takes two passes
 * through submitPublish. The first pass compresses every image item, and the handler starts one
 * upload once all compressions have reported in. The handler then counts upload messages and calls
 * submitPublish again when that count equals the editor's image total. On that second pass
 * loadedImageCount is non-zero, so the image branch is skipped and the post is sent. The title is
 * capped at 300 GBK bytes, and the counter shows half the remaining bytes.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.Format;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SectionApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.SurveyItem;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.section.EditItem;
import com.belvinia.evnenia.view.section.SectionSurveyView;
import com.belvinia.evnenia.view.section.XCRichEditor;

import app.config.LinkConfig;
import app.evnenia.notify.ImageUploader;
import app.permission.ImageFileUtil;
import app.permission.ImagePicker2;
import com.belvinia.evnenia.util.KeyboardWatcher;
import app.logging.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class SectionPublishActivity extends BaseActivity {

    SPEditText titleEdit;
    TextView wordCountView;
    SPEditText contentEdit;
    TextView addImageButton;
    XCRichEditor richEditor;
    TextView surveyButton;
    SectionSurveyView surveyView;
    ImageView imageButton;
    LinearLayout bottomBar;

    private Topic topic;
    private SectionApi publisher;

    /**
     * Request code handed to ImagePicker2 and matched again in onActivityResult.
     */
    private final int REQUEST_SELECT_IMAGE = 2;
    private final int SELECT_MODE = 1;

    /**
     * MSG_COMPRESS_DONE is sent after each successful compression; MSG_RESET_UPLOAD is sent when a
     * compressed image is rejected.
     */
    public final int MSG_COMPRESS_DONE = 1024;
    public final int MSG_RESET_UPLOAD = 1280;

    /**
     * Counts the 801 messages from the uploader. While it is zero, submitPublish takes the
     * compress-and-upload branch; publishCallback sets it back to zero on failure.
     */
    private int loadedImageCount;
    private int compressedCount;
    /**
     * Maps each original image path to its compressed path, with "" until that image is
     * compressed, so its size is the number of images queued in this submit.
     */
    private HashMap compressedPaths = new HashMap();

    /**
     * Snapshot of the editor items taken in submitPublish; the same list is uploaded, then turned
     * into markdown and an image list.
     */
    private List<EditItem> mediaItems;


    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_COMPRESS_DONE: {
                    // The upload starts only after every queued path has compressed. For example,
                    // three images queue three keys, and only the third MSG_COMPRESS_DONE sees
                    // size 3 equal to count 3. Setting the count back to zero stops any later
                    // message from starting a second upload.
                    if (compressedPaths.size() > 0
                            && compressedPaths.size() == compressedCount) {
                        // 图片压缩完成
                        compressedCount = 0;
                        // 提交图片
                        ImageUploader imageUploader = new ImageUploader((short) 3);
                        // The uploader is given this handler, so its per-image messages come back
                        // into this switch as case 801.
                        imageUploader.setSource(LinkConfig.getApiBaseUrl() + "upload.json").setHandler(uiHandler).uploadItems(mediaItems);
                    }
                    break;
                }
                // Clears the queued paths so that compression callbacks still running are ignored
                // and the next submit starts clean; it also hides the dialog that submitPublish
                // showed.
                case MSG_RESET_UPLOAD: {
                    compressedPaths.clear();
                    compressedCount = 0;
                    dismissLoadingDialog();
                    break;
                }
                // one image has finished uploading
                case 801: {
                    Bundle b = message.getData();
                    if(b != null) {
                        EditItem item = (EditItem) b.getSerializable("EditItem");
                        Logger.debug("", richEditor.getmDatas() + "");
                        loadedImageCount++;
                        // With two images, the second 801 message makes the count 2 and equal to
                        // the image total, so submitPublish runs its publishing pass.
                        if(loadedImageCount == richEditor.getImageSize()){
                            // 图片上传成功
                            submitPublish();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Shared by the image, add-image and survey buttons and routed by view id; showing the survey
     * hides the floating image button.
     */
    View.OnClickListener clickListener = v -> {
        int id = v.getId();
        switch (id) {
            case R.id.upload_image_btn:
                openImageSelector();
                break;
            case R.id.add_image_btn:
                richEditor.setVisibility(View.VISIBLE);
                richEditor.requestEditorFocus();
                break;
            case R.id.add_survey_btn:
                imageButton.setVisibility(View.GONE);
                surveyView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    };

    /**
     * Must run after initViews, because it attaches listeners to the bound views. The editor
     * actions move focus from the title to the description and then to the rich editor, and
     * returning true consumes each action.
     */
    private void initData() {
        publisher = new SectionApi(this);
        publisher.setListener(publishCallback);

        // Computed as for an empty title: 300 bytes left, halved, shows 150, the same halving that
        // updateWordCount uses.
        String wordCount = String.format(getResources().getString(R.string.section_publish_word_count), (300 - 0) / 2);
        wordCountView.setText(wordCount);

        titleEdit.addTextChangedListener(titleWatcher);
        // When the keyboard opens, the floating image button is hidden and the survey's items are
        // saved.
        KeyboardWatcher.with(this).setListener(new KeyboardWatcher.OnKeyboardListener() {
            @Override
            public void onKeyboardHide() {
            }

            @Override
            public void onKeyboardShow() {
                imageButton.setVisibility(View.GONE);
                surveyView.saveItems();
            }
        });
        titleEdit.setOnEditorActionListener((v, actionId, event) -> {
            contentEdit.setFocusable(true);
            contentEdit.requestFocus();
            return true;
        });
        contentEdit.setOnEditorActionListener((v, actionId, event) -> {
            richEditor.requestEditorFocus();
            return true;
        });
    }

    /**
     * Binds the layout views and their focus and click listeners; onCreate calls it before
     * initData, which needs these fields.
     */
    private void initViews() {
        titleEdit = (SPEditText) findViewById(R.id.title_et);
        wordCountView = (TextView) findViewById(R.id.word_count_tv);
        contentEdit = (SPEditText) findViewById(R.id.content_et);
        addImageButton = (TextView) findViewById(R.id.add_image_btn);
        richEditor = (XCRichEditor) findViewById(R.id.rich_text_view);
        surveyButton = (TextView) findViewById(R.id.add_survey_btn);
        surveyView = (SectionSurveyView) findViewById(R.id.survey_view);
        imageButton = (ImageView) findViewById(R.id.upload_image_btn);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);


        titleEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                imageButton.setVisibility(View.GONE);
                surveyView.setAutoFocus(false);
            }
        });
        // While the description has focus, its icon and hint are removed; they are restored when
        // focus leaves.
        contentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                imageButton.setVisibility(View.GONE);
                contentEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                contentEdit.setHint("");
                surveyView.setAutoFocus(false);
            } else {
                contentEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_editor_edit, 0, 0, 0);
                String hint = getResources().getString(R.string.section_publish_hint);
                contentEdit.setHint(hint);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(v -> SectionPublishActivity.this.finish());
        findViewById(R.id.publish).setOnClickListener(v -> SectionPublishActivity.this.submitPublish());
        imageButton.setOnClickListener(clickListener);
        addImageButton.setOnClickListener(clickListener);
        surveyButton.setOnClickListener(clickListener);
    }

    /**
     * Counts the text in GBK bytes, where an ASCII character takes one byte and a Chinese
     * character takes two. For example, "ab中" is 4 bytes, leaving 296, which is shown as 148. Over
     * 300 bytes the count goes negative: 302 bytes shows -1. The method returns the encoded bytes,
     * or an empty array if the encoding throws.
     */
    private byte[] updateWordCount(CharSequence s) {
        byte[] bytes = new byte[0];
        try {
            bytes = s.toString().getBytes("GBK");
            int leftCnt = 300 - bytes.length;
            String wordCount = String.format(getResources().getString(R.string.section_publish_word_count), leftCnt / 2);
            wordCountView.setText(wordCount);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            updateWordCount(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateWordCount(s);
        }

        // Once the text is past 300 bytes, the length of the string that decodeTruncated returns
        // for that limit decides how much text is kept, and everything after it is deleted. The
        // delete fires this watcher again, which refreshes the counter.
        @Override
        public void afterTextChanged(Editable s) {
            byte[] bytes = updateWordCount(s);
            if (bytes.length > 300) {
                String text = StringUtils.decodeTruncated(bytes, 300, "GBK");
                if (s.length() > text.length()) {
                    s.delete(text.length(), s.length());
                }
            }
        }
    };

    /**
     * The topic travels as a serializable extra named "topic", which onCreate reads back.
     */
    public static void start(Context context, Topic topic) {
        Intent intent = new Intent();
        intent.setClass(context, SectionPublishActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Every close, whether by the back button or after a successful publish, hides the soft
     * keyboard first.
     */
    @Override
    public void finish() {
        hideSoftKeyboard();
        super.finish();
    }

    /**
     * Each path in "select_result" becomes an EditItem of type 1 (an image), with the path stored
     * as both path and content. If the editor is hidden, clicking the add-image button shows it
     * and focuses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                if (data != null) {
                    ArrayList<String> superImage = data.getStringArrayListExtra("select_result");
                    List<EditItem> list = new ArrayList<>();
                    if (superImage != null && superImage.size() != 0) {
                        for (int i = 0; i < superImage.size(); i++) {
                            EditItem editItem = new EditItem();
                            editItem.setPath(superImage.get(i));
                            editItem.setType(1);
                            editItem.setContent(superImage.get(i));
                            list.add(editItem);
                        }
                        richEditor.addItems(list);
                        if (richEditor.getVisibility() == View.GONE) {
                            addImageButton.performClick();
                        }
                    }
                }
                break;
        }
    }


    /**
     * EventBus is registered only if this instance is not already registered. The topic is read
     * before the views are set up, and initViews runs before initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_publish);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        topic = (Topic) getIntent().getSerializableExtra("topic");
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The payload is cast to Boolean, and it shows or hides the floating image button.
     */
    @Subscribe
    public void onEvent(MyEvent myEvent) {
        if (myEvent.type == MyEvent.EventType.PUBLISH_SECTION_ADD_IMAGE) {
            boolean enable = (Boolean) myEvent.data;
            if (enable) {
                imageButton.setVisibility(View.VISIBLE);
            } else {
                imageButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * Runs the checks first. A title is required. A survey with a name needs at least two items,
     * and survey items without a name are rejected. Every check that fails returns before the
     * loading dialog appears.
     */
    public void submitPublish() {
        String title = StringUtils.getTextOrEmpty(titleEdit);
        String description = StringUtils.getTextOrEmpty(contentEdit);
        List<SurveyItem> surveyItems = surveyView.getSurveyItems();

        mediaItems = richEditor.getmDatas();
        String surveyName = surveyView.getSurveyTitle();

        // check params
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(SectionPublishActivity.this, R.string.section_publish_empty_title);
            return;
        } else if (!TextUtils.isEmpty(surveyName)) {
            if (surveyItems.size() < 2) {
                ToastUtils.show(this, getResources().getString(R.string.section_publish_min_survey_count));
                return;
            }
        } else if (surveyItems.size() > 0) {
            ToastUtils.show(this, getResources().getString(R.string.section_publish_empty_survey_name));
            return;
        }
        showLoadingDialog();
        // This is the first pass when images exist: each item whose type is not 0 and that has a
        // path is queued and compressed, and the method returns. Publishing then goes on through
        // the handler.
        if (richEditor.getImageSize() > 0 && loadedImageCount == 0) {
            compressedPaths.clear();
            for (int i = 0; i < mediaItems.size(); i++) {
                EditItem item = mediaItems.get(i);
                if (item.getType() != 0 && !TextUtils.isEmpty(item.getPath())) {
                    compressedPaths.put(item.getPath(), "");
                    ImageUtil.compressImage(this, item.getPath(), new ImageUtil.CompressCallback() {
                        @Override
                        public void onCompressed(File path) {
                            // An unknown format, or a GIF larger than 10 * 1024 * 1024 = 10485760
                            // bytes, shows an error and posts MSG_RESET_UPLOAD, which ends the
                            // batch.
                            if (Format.UNKNOWN == ImageFileUtil.getFormat(path)) {
                                ToastUtils.show(SectionPublishActivity.this, R.string.error_image_invalid);
                                uiHandler.sendEmptyMessage(MSG_RESET_UPLOAD);
                                return;
                            } else if (Format.GIF == ImageFileUtil.getFormat(path) && path.length() > 10 * 1024 * 1024) {
                                ToastUtils.show(SectionPublishActivity.this, R.string.error_image_gif_too_large);
                                uiHandler.sendEmptyMessage(MSG_RESET_UPLOAD);
                                return;
                            }
                            // After a reset the map is empty, so a callback still running for the
                            // cancelled batch finds no key and is not counted toward an upload.
                            if (!compressedPaths.containsKey(item.getPath())) {
                                return;
                            }
                            item.setCompressPath(path.getAbsolutePath());
                            compressedPaths.put(item.getPath(), path.getAbsolutePath());
                            compressedCount++;
                            uiHandler.sendEmptyMessage(MSG_COMPRESS_DONE);
                        }
                    });
                }
            }
            return;
        }

        // This is the publishing pass. The editor items become markdown content and an image list,
        // and the survey becomes JSON. The request is sent with code 1, the code that
        // publishCallback checks.
        String content = StringUtils.toMarkdown(mediaItems);
        String lst = StringUtils.toJson2(surveyItems);
        String images = StringUtils.joinImageUrls(mediaItems);
        publisher.publishTopic(1, title, String.valueOf(topic.getId()), content, images, description,
                surveyView.getSurveyTitle(), lst, surveyView.getSurveyType());
    }

    public void openImageSelector() {
        hideSoftKeyboard();
        // The picker allows at most 20 minus the images already in the editor.
        ImagePicker2.open(this, REQUEST_SELECT_IMAGE, false, 20 - richEditor.getImageSize(), new ArrayList<>());
    }

    /**
     * A failure resets loadedImageCount, so the next submit compresses and uploads the images
     * again; the server message is shown only when it is not empty.
     */
    ResultCallback publishCallback = new ResultCallback() {
        @Override
        public void onReturnFailResult(int requestCode, ApiResponse response) {
            loadedImageCount = 0;
            SectionPublishActivity.this.dismissLoadingDialog();
            if (!TextUtils.isEmpty(response.getMessage())) {
                ToastUtils.show(SectionPublishActivity.this, response.getMessage());
            }
        }

        @Override
        public void onReturnSucceedResult(int requestCode, ApiResponse response) {
            // Only request code 1 is handled. The first returned Link becomes the app-wide current
            // link, and CommentActivity opens only while the app is running. If the list is empty,
            // the dialog closes but the activity stays open.
            if (requestCode == 1) {
                SectionPublishActivity.this.dismissLoadingDialog();
                ArrayList<Link> lst = (ArrayList<Link>) response.getList();
                if (lst != null && lst.size() > 0) {
                    EvneNiaApp.currentLink = lst.get(0);
                    Intent intent = new Intent(SectionPublishActivity.this, CommentActivity.class);
                    if (EvneNiaApp.isAppRunning(SectionPublishActivity.this)) {
                        SectionPublishActivity.this.startActivity(intent);
                    }
                    SectionPublishActivity.this.finish();
                }
            }
        }
    };
}
