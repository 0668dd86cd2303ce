/*
 * Runs the compose screen for a text, image or link post, chosen by the "publish_type" extra.
 * onCreate reads the extras and gives a PublishLinkPresenter the topic id, a URL map and the
 * shared topicList before asking it to load topics. It then copies subjects from the app cache and
 * lets initViews lay out the screen for the post type. Tag chips let the user pick a subject or
 * topic, and switchTab uses layoutState to decide which panel shows. Publishing checks the title
 * and subject, disables the publish button and hands off to the presenter, which answers through
 * onPublishSuccess or onPublishFailed; images are first uploaded one task per picture, and
 * onImageUploaded publishes once every picture has a URL.
 */
package com.belvinia.evnenia.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.donkingliang.imageselector.utils.Format;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.contract.PublishLinkView;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.Topic;
import app.logging.Logger;
import com.belvinia.evnenia.mvp.presenter.PublishLinkPresenter;
import com.belvinia.evnenia.util.ImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.MessageDialog;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.callback.PublishCallback;
import com.belvinia.evnenia.view.customfont.PublishTextView;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.img.ImageBoxView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PublishActivity extends BaseActivity implements View.OnClickListener, PublishLinkView, PublishCallback {
    private TextView titleView;
    private ImageView backButton;
    ImageView publishButton;
    private SPEditText titleEdit;
    private TextView wordCountView;
    private SPEditText summaryEdit;
    private RelativeLayout linkLayout;
    TextView subjectView;
    TextView topicView;
    private MessageDialog progressDialog;
    LoadingDialog uploadDialog;
    FrameLayout subjectFrame;
    private RelativeLayout imageLayout;
    private RelativeLayout textLayout;
    ImageView toggleButton;
    private TextView imageCountView;
    PublishTextView selectedView;
    private RelativeLayout keywordLayout;
    ImageBoxView imageBox;
    private TextView hintView;
    private AutoLinefeedLayout tagLayout;
    int selectIndex;
    /**
     * Parallel to subjectIds by index; both are filled by loadSubjects, so index i names and
     * identifies the same subject.
     */
    private String[] subjectNames;
    private String[] subjectIds;
    /**
     * Parallel to topicIds by index, both rebuilt by onTopicsLoaded; createTagView reads both at
     * the same index for topic chips.
     */
    private String[] topicNames;
    private String[] topicIds;
    Type publishType;
    Subject selectedSubject;
    PublishLinkPresenter presenter;
    private Link link;
    String topicId;
    private String topicName;
    /**
     * Request code for the image preview screen; onActivityResult uses it to tell a preview result
     * (deleted pictures) from a picker result (request 2).
     */
    final int previewRequestCode = 1001;
    /**
     * Handed to the presenter in onCreate before any upload starts.
     */
    private HashMap<String, String> uploadedUrls = new HashMap();
    public SparseArray<Subject> subjectMap;
    /**
     * Shared with the presenter in onCreate; onTopicsLoaded reads it to build the topic name and
     * id arrays.
     */
    public ArrayList<Topic> topicList;
    /**
     * Gets message 500 from onCreate for image posts and message 2 from onResume, 100 ms delayed.
     */
    private Handler mHandler;
    TextWatcher textWatcher;
    /**
     * Panel state for switchTab: -2 before any switch, -1 all panels collapsed, 0 image panel
     * open, 1 subject tags selected, 2 topic tags selected.
     */
    int layoutState;
    /**
     * Matches the literal 2 passed to ImagePicker.open and checked in onActivityResult.
     */
    final int selectRequestCode;
    /**
     * Picture paths the user has picked, with no duplicates after merging; openImageSelector caps
     * the total at four.
     */
    ArrayList<String> selectedImages;

    public PublishActivity() {
        this.subjectMap = new SparseArray(5);
        this.topicList = new ArrayList();
        this.mHandler = new PublishHandler(this);
        this.textWatcher = new TitleWatcher(this);
        this.layoutState = -2;
        this.selectRequestCode = 2;
        this.selectedImages = new ArrayList();
    }

    /**
     * Rebuilds the chip row with one chip per subject, skipping empty names and the literal "视频".
     * The chip whose name equals the subject label's current text starts out selected.
     */
    private void showSubjectTags() {
        this.hintView.setText(this.getString(R.string.subject1));
        this.tagLayout.removeAllViews();
        int i = 0;

        // Runs over every index so chip positions keep matching subjectIds, even though some
        // indexes are skipped.
        while(i < this.subjectNames.length) {
            if (!TextUtils.isEmpty(this.subjectNames[i]) && !this.subjectNames[i].equals("视频")) {
                View view = this.createTagView(i, this.subjectView.getText().toString(), 1);
                this.tagLayout.addView(view);
            }

            ++i;
        }

    }

    /**
     * Rebuilds the chip row from topicNames; with no topics loaded the row is just cleared and
     * left empty.
     */
    private void showTopicTags() {
        this.hintView.setText(this.getString(R.string.default_topic));
        this.tagLayout.removeAllViews();
        if (this.topicNames != null && this.topicNames.length != 0) {
            int i = 0;

            while(i < this.topicNames.length) {
                // A label of three or more characters drops its first and last character before
                // being compared with topic names, so a five-character label compares by its
                // middle three; a shorter label is compared whole.
                String selectedName = this.topicView.getText().toString().length() < 3 ? this.topicView.getText().toString() : this.topicView.getText().toString().substring(1, this.topicView.getText().toString().length() - 1);
                View view = this.createTagView(i, selectedName, 2);
                this.tagLayout.addView(view);
                ++i;
            }

        }
    }

    /**
     * Copies the app-wide subject cache so the removal below leaves the cache itself alone.
     */
    private void loadSubjects() {
        this.subjectMap = EvneNiaApp.sparseCache.clone();
        // Key 0 is left out, so it never shows as a chip and findSubject cannot return it.
        this.subjectMap.remove(0);
        int i = this.subjectMap.size();
        this.subjectNames = new String[i];
        this.subjectIds = new String[i];
        int j = 0;

        // valueAt walks the SparseArray in ascending key order, so the arrays follow key order:
        // for keys 1, 3, 7 index 0 holds key 1 and index 2 holds key 7.
        while(j < this.subjectMap.size()) {
            Subject subject = this.subjectMap.valueAt(j);
            this.subjectNames[j] = subject.getName_cn();
            this.subjectIds[j] = String.valueOf(subject.getId());
            ++j;
        }

    }

    /**
     * Sets the toggle button and the image box's picture and size events; only image posts call
     * this.
     */
    private void initImageListeners() {
        this.toggleButton.setOnClickListener(this);
        this.imageBox.setPublishImg(true);
        this.imageBox.setImageEvent(new PublishImageEvent(this));
        this.imageBox.setOnSizeChangeEvent(new PublishSizeChangeEvent(this));
    }

    /**
     * Must run after loadSubjects, because findSubject and showSubjectTags read subjectMap and
     * subjectNames.
     */
    private void initViews() {
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.backButton = (ImageView) this.findViewById(R.id.back_btn);
        this.publishButton = (ImageView) this.findViewById(R.id.publish);
        this.backButton.setOnClickListener(this);
        this.publishButton.setOnClickListener(this);
        this.titleEdit = (SPEditText) this.findViewById(R.id.et_title);
        this.wordCountView = (TextView) this.findViewById(R.id.word_count);
        // An empty title costs 0 bytes, so the counter starts at (300 - 0) / 2 = 150.
        this.countBytes("");
        this.titleEdit.addTextChangedListener(this.textWatcher);
        this.subjectFrame = (FrameLayout) this.findViewById(R.id.subject_frame);
        this.imageLayout = (RelativeLayout) this.findViewById(R.id.image_layout);
        this.textLayout = (RelativeLayout) this.findViewById(R.id.text_layout);
        this.toggleButton = (ImageView) this.findViewById(R.id.toggle_btn);
        this.imageCountView = (TextView) this.findViewById(R.id.image_count);
        this.keywordLayout = (RelativeLayout) this.findViewById(R.id.keyword_layout);
        this.keywordLayout = (RelativeLayout) this.findViewById(R.id.keyword_layout);
        this.imageBox = (ImageBoxView) this.findViewById(R.id.imageBox);
        this.summaryEdit = (SPEditText) this.findViewById(R.id.et_summary);
        this.linkLayout = (RelativeLayout) this.findViewById(R.id.link_layout);
        this.subjectView = (TextView) this.findViewById(R.id.subject);
        this.subjectView.setOnClickListener(this);
        this.topicView = (TextView) this.findViewById(R.id.tag_topic);
        this.topicView.setOnClickListener(this);
        // A topic passed in the intent is shown on the topic label through the publis_type_topic
        // format.
        if (!TextUtils.isEmpty(this.topicName)) {
            this.topicView.setText(String.format(this.getResources().getString(R.string.publis_type_topic), this.topicName));
        }

        this.hintView = (TextView) this.findViewById(R.id.hint);
        this.tagLayout = (AutoLinefeedLayout) this.findViewById(R.id.tag_layout);
        this.tagLayout.setOnClickListener(this);
        // This literal is the "no subject yet" label that updateHint checks for; every post type
        // below overwrites it.
        this.subjectView.setText("分类");
        // Image posts open the image panel: from the initial state -2, switchTab(0) shows the
        // panel and sets layoutState to 0.
        if (this.publishType == Type.IMAGE) {
            this.initImageListeners();
            this.linkLayout.setVisibility(View.GONE);
            this.imageLayout.setVisibility(View.VISIBLE);
            this.updateHint();
            this.titleEdit.clearFocus();
            this.subjectView.setText(this.getString(R.string.subject2));
            this.selectedSubject = this.findSubject(this.getString(R.string.subject2));
            this.switchTab(0);
        } else if (this.publishType == Type.TEXT) {
            this.imageLayout.setVisibility(View.GONE);
            this.linkLayout.setVisibility(View.GONE);
            this.titleEdit.setHint(R.string.please_input_your_word);
            (new Handler()).postDelayed(new TextFocusTask(this), 200L);
            this.subjectView.setText(this.getString(R.string.subject5));
            this.selectedSubject = this.findSubject(this.getString(R.string.subject5));
            this.showSubjectTags();
        } else if (this.publishType == Type.LINK) {
            this.imageLayout.setVisibility(View.GONE);
            this.linkLayout.setVisibility(View.GONE);
            // Without a Link the method returns early, so the title click listener below is never
            // attached for that screen.
            if (this.link == null) {
                return;
            }

            this.titleEdit.setText(this.link.getTitle());
            (new Handler()).postDelayed(new LinkFocusTask(this), 200L);
            // The first entry left after key 0 was removed becomes the default subject; if that is
            // null the label falls back to default_subject.
            this.selectedSubject = this.subjectMap.valueAt(0);
            TextView subjectText = this.subjectView;
            String subjectName;
            if (this.selectedSubject != null) {
                subjectName = this.selectedSubject.getName_cn();
            } else {
                Resources resources = this.getResources();
                subjectName = resources.getString(R.string.default_subject);
            }

            subjectText.setText(subjectName);
            this.showSubjectTags();
        }

        this.titleEdit.setOnClickListener(new TitleClickListener(this));
    }

    /**
     * Picks the title hint from the subject label. The placeholder, "other" and "gossip" labels
     * give the image-title format filled with an empty string, subject2 fills it with its own
     * name, subject6 and subject5 get their own prompts, and any other label becomes the hint as
     * it is.
     */
    final void updateHint() {
        String hint = (String)this.subjectView.getText();
        String format = this.getResources().getString(R.string.please_input_your_image_title);
        if (!hint.equals("分类") && !hint.equals(this.getString(R.string.other)) && !hint.equals(this.getString(R.string.gossip))) {
            if (hint.equals(this.getString(R.string.subject2))) {
                hint = String.format(format, hint);
            } else {
                Resources resources;
                int resId;
                if (hint.equals(this.getString(R.string.subject6))) {
                    resources = this.getResources();
                    resId = R.string.please_input_your_ask;
                    hint = resources.getString(resId);
                } else if (hint.equals(this.getString(R.string.subject5))) {
                    resources = this.getResources();
                    resId = R.string.please_input_your_word;
                    hint = resources.getString(resId);
                }
            }
        } else {
            hint = String.format(format, "");
        }

        this.titleEdit.setHint(hint);
    }

    /**
     * Counts entries other than the "noImage" placeholder, so [a, b, noImage] shows "2"; with zero
     * pictures the counter is hidden.
     */
    final void updateImageCount() {
        ArrayList images = new ArrayList();

        for(int i = 0; i < this.imageBox.getImgList().size(); ++i) {
            if (!this.imageBox.getImgList().get(i).equals("noImage")) {
                images.add(this.imageBox.getImgList().get(i));
            }
        }

        if (images.size() == 0) {
            this.imageCountView.setVisibility(View.GONE);
        } else {
            this.imageCountView.setVisibility(View.VISIBLE);
            this.imageCountView.setText("" + images.size());
        }

    }

    /**
     * Text posts are checked only for a blank title and for links in the title; the subject is not
     * checked here, unlike image and link posts.
     */
    private void publishText() {
        String title = this.titleEdit.getText().toString();
        if (StringUtils.isBlank(title)) {
            ToastUtils.show(this, R.string.title_needed);
        } else {
            Set<String> invalidWords;
            if ((invalidWords = StringUtils.extractUrls(title)) != null && invalidWords.size() > 0) {
                ToastUtils.show(this, R.string.publish_title_not_support_link);
            } else {
                // The button stays disabled until onPublishSuccess or onPublishFailed turns it
                // back on, which blocks a second submit.
                this.publishButton.setEnabled(false);
                this.showLoadingDialog();
                this.presenter.publishText(title, this.selectedSubject);
            }
        }
    }

    /**
     * With no picked pictures the loop is skipped and the default publish_image_blank toast shows.
     */
    private void publishImages() {
        ArrayList<String> images = this.imageBox.getImgList();
        int messageId = R.string.publish_image_blank;
        if (this.selectedImages.size() != 0) {
            // Checks every picture up to the "noImage" placeholder (or the end), then validates and uploads.
            for(int i = 0; ; ++i) {
                // Reaching the end or the placeholder means every picture passed the format check.
                // Only then are title, links in the title and subject checked, in that order, each with
                // its own toast.
                if (i >= images.size() || images.get(i).equals("noImage")) {
                    String title = this.titleEdit.getText().toString();
                    if (StringUtils.isBlank(title)) {
                        messageId = R.string.title_needed;
                    } else {
                        Set<String> invalidWords;
                        if ((invalidWords = StringUtils.extractUrls(title)) != null && invalidWords.size() > 0) {
                            messageId = R.string.publish_title_not_support_link;
                        } else if (this.selectedSubject == null) {
                            messageId = R.string.err_link_empty_subject;
                        } else {
                            this.publishButton.setEnabled(false);
                            // Id 20 makes onCreateDialog build the progress dialog and store it in
                            // progressDialog.
                            this.showDialog(20);
                            // uploadDialog is only built for dialog id 3, so it can still be null
                            // here.
                            if (this.uploadDialog != null) {
                                this.uploadDialog.setCancelable(false);
                            }

                            for(int j = 0; j < images.size(); ++j) {
                                String path;
                                if ((path = images.get(j)).equals("noImage")) {
                                    // The placeholder marks the end of real pictures, so nothing
                                    // after it is uploaded.
                                    break;
                                }

                                (new UploadImageTask(this, path)).start(new Integer[]{0});
                            }

                            return;
                        }
                    }

                    ToastUtils.show(this, messageId);
                    return;
                }

                // Only the format the file utility reports is checked; the first UNKNOWN stops the
                // loop and shows the invalid-type toast, and nothing is uploaded.
                File file = new File(images.get(i));
                if (Format.UNKNOWN == app.permission.ImageFileUtil.getFormat(file)) {
                    messageId = R.string.toast_pic_not_validate_image_type;
                    break;
                }
            }

        }

        ToastUtils.show(this, messageId);
    }

    /**
     * Same title checks as publishText, plus a required subject; when no Link came with the
     * intent, nothing happens and no toast shows.
     */
    private void publishLink() {
        String title = this.titleEdit.getText().toString();
        if (StringUtils.isBlank(title)) {
            ToastUtils.show(this, R.string.title_needed);
        } else {
            Set<String> invalidWords;
            if ((invalidWords = StringUtils.extractUrls(title)) != null && invalidWords.size() > 0) {
                ToastUtils.show(this, R.string.publish_title_not_support_link);
            } else if (this.selectedSubject == null) {
                ToastUtils.show(this, R.string.err_link_empty_subject);
            } else if (this.link != null) {
                String summary = this.summaryEdit.getText().toString();
                this.publishButton.setEnabled(false);
                this.showLoadingDialog();
                // The edited title, chosen subject id and summary are written onto the Link from
                // the intent, and that same object goes to the presenter.
                this.link.setTitle(title);
                this.link.setSubject_id(this.selectedSubject.getId());
                this.link.setSummary(summary);
                this.presenter.publishLink(this.link);
            }
        }
    }

    /**
     * selectType 1 builds a subject chip from subjectNames and any other value builds a topic chip
     * from topicNames, storing the topic id as its keyword. If several chips match selectedName,
     * the last one built stays in selectedView.
     */
    private View createTagView(int index, String selectedName, int selectType) {
        PublishTextView tagView = new PublishTextView(this);
        String name;
        if (selectType == 1) {
            name = this.subjectNames[index];
        } else {
            name = this.topicNames[index];
            tagView.setKeyWord(this.topicIds[index]);
        }

        tagView.setCurSelectType(selectType);
        tagView.setText(name);
        if (name.equals(selectedName)) {
            this.selectedView = tagView;
            tagView.applySelectedStyle();
        } else {
            tagView.applyUnselectedStyle();
        }

        tagView.setOnClickListener(new TagClickListener(this, tagView, name));
        return tagView;
    }

    // Lets the title watcher update the remaining word count.
    static byte[] countBytes(PublishActivity activity, CharSequence cs) {
        return activity.countBytes(cs);
    }

    // Counts the title in GBK bytes and shows how many characters are left.
    private byte[] countBytes(CharSequence cs) {
        // On encoding failure the empty array is returned and the counter keeps its old text.
        byte[] bytes = new byte[0];

        try {
            bytes = cs.toString().getBytes("GBK");
            int length = bytes.length;
            // GBK uses one byte per ASCII character and two per Chinese character, so "ab中" is 4
            // bytes and shows (300 - 4) / 2 = 148; integer division rounds toward zero, and 310
            // bytes shows -5.
            this.wordCountView.setText("" + (300 - length) / 2);
        } catch (UnsupportedEncodingException e) {
            Logger.error("PublishActivity", e);
        }

        return bytes;
    }

    // Tab 0 opens the image panel, tabs 1 and 2 highlight the subject or topic tags;
    // choosing the open tab again closes everything. State -2 is the initial one.
    final void switchTab(int tab) {
        // Picking the tab that is already active collapses every panel, resets both labels to the
        // normal style and goes to state -1.
        if (this.layoutState == tab) {
            this.subjectFrame.setVisibility(View.GONE);
            this.keywordLayout.setVisibility(View.GONE);
            this.textLayout.setVisibility(View.GONE);
            this.toggleButton.setImageResource(R.drawable.publish_toggle_expand);
            this.subjectView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
            this.subjectView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
            this.topicView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
            this.topicView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
            this.layoutState = -1;
        } else if (this.layoutState == -2) {
            if (tab == 0) {
                this.subjectFrame.setVisibility(View.VISIBLE);
                this.keywordLayout.setVisibility(View.VISIBLE);
                this.textLayout.setVisibility(View.GONE);
                this.toggleButton.setImageResource(R.drawable.publish_toggle_collapse);
                this.layoutState = 0;
            } else if (tab == 1 || tab == 2) {
                this.subjectFrame.setVisibility(View.GONE);
                this.keywordLayout.setVisibility(View.GONE);
                this.textLayout.setVisibility(View.VISIBLE);
                this.toggleButton.setImageResource(R.drawable.publish_toggle_expand);
                this.layoutState = -1;
            }

            this.subjectView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
            this.subjectView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
            this.topicView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
            this.topicView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
        } else {
            // This first switch undoes the old state: from -1 the subject frame shows again, from
            // 0 the image panel closes, and from 1 or 2 nothing changes. Any other state returns
            // with nothing done.
            switch(this.layoutState) {
            case -1:
                this.subjectFrame.setVisibility(View.VISIBLE);
                break;
            case 0:
                this.keywordLayout.setVisibility(View.GONE);
                this.textLayout.setVisibility(View.VISIBLE);
                this.toggleButton.setImageResource(R.drawable.publish_toggle_expand);
                break;
            case 1:
            case 2:
                break;
            default:
                return;
            }

            // This second switch applies the new tab and its label styles; a tab value other than
            // 0, 1 or 2 leaves layoutState unchanged.
            switch(tab) {
            case 0:
                this.keywordLayout.setVisibility(View.VISIBLE);
                this.textLayout.setVisibility(View.GONE);
                this.toggleButton.setImageResource(R.drawable.publish_toggle_collapse);
                this.subjectView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
                this.subjectView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
                this.topicView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
                this.topicView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
                this.layoutState = 0;
                break;
            case 1:
                this.keywordLayout.setVisibility(View.GONE);
                this.textLayout.setVisibility(View.VISIBLE);
                this.toggleButton.setImageResource(R.drawable.publish_toggle_expand);
                this.subjectView.setBackgroundResource(R.drawable.publish_tag_bg_selected);
                this.subjectView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_selected));
                this.topicView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
                this.topicView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
                this.layoutState = 1;
                break;
            case 2:
                this.keywordLayout.setVisibility(View.GONE);
                this.textLayout.setVisibility(View.VISIBLE);
                this.toggleButton.setImageResource(R.drawable.publish_toggle_expand);
                this.subjectView.setBackgroundResource(R.drawable.publish_tag_bg_normal);
                this.subjectView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_normal));
                // The topic label uses its own drawable and text color when selected, not the
                // subject label's selected style.
                this.topicView.setBackgroundResource(R.drawable.chat_emoji_button);
                this.topicView.setTextColor(this.getResources().getColor(R.color.publish_tag_text_topic));
                this.layoutState = 2;
            }

        }
    }

    /**
     * Both hide calls use the title field's window token; onPause runs the same two calls.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.titleEdit.getWindowToken(), 0);
        inputManager.hideSoftInputFromInputMethod(this.titleEdit.getWindowToken(), 0);
    }

    public void openImageSelector() {
        ArrayList<String> selected = new ArrayList();
        // Uses the same request code 2 that onActivityResult checks, and only allows picking up to
        // the four-picture limit: with one picture chosen, three more can be picked.
        app.permission.ImagePicker.open(this, 2, false, 4 - this.selectedImages.size(), selected);
    }

    @Override
    public void onPublishSuccess(Link link) {
        this.publishButton.setEnabled(true);
        this.dismissLoadingDialog();
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        if (this.uploadDialog != null) {
            this.uploadDialog.cancel();
        }

        ToastUtils.show(this, R.string.publish_success);
        Intent intent;
        (intent = new Intent(this, CommentActivity.class)).putExtra("backToMain", true);
        // CommentActivity opens only while EvneNiaApp.isAppRunning reports true; this activity
        // finishes either way.
        if (EvneNiaApp.isAppRunning(this)) {
            this.startActivity(intent);
        }

        this.finish();
    }

    @Override
    public void onPublishFailed(String message) {
        this.dismissLoadingDialog();
        this.publishButton.setEnabled(true);
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        if (this.uploadDialog != null) {
            this.uploadDialog.cancel();
        }

    }

    @Override
    public void onImageUploaded(boolean success) {
        HashMap<String, String> urls = this.presenter.getUploadedUrls();
        int imageCount = 0;
        int uploadedCount = 0;

        for(int i = 0; i < this.imageBox.getImgList().size(); ++i) {
            if (!this.imageBox.getImgList().get(i).equals("noImage")) {
                ++imageCount;
                if (urls.containsKey(this.imageBox.getImgList().get(i))) {
                    ++uploadedCount;
                }
            }
        }

        if (imageCount == uploadedCount) {
            String title = this.titleEdit.getText().toString();
            this.presenter.publishImages(title, this.selectedSubject, this.imageBox.getImgList());
        }

    }

    /**
     * Returns the subject whose Chinese name equals name, found by a linear scan; with no match it
     * returns the entry at index 1 instead, not null.
     */
    public Subject findSubject(String name) {
        int size = this.subjectMap.size();
        Subject result = this.subjectMap.valueAt(1);

        for(int i = 0; i < size; ++i) {
            Subject subject;
            if ((subject = this.subjectMap.valueAt(i)) != null && name.equals(subject.getName_cn())) {
                result = subject;
                break;
            }
        }

        return result;
    }

    /**
     * The position refers to the filtered list without placeholders, so it must count only real
     * pictures; the result comes back under previewRequestCode.
     */
    public void previewImage(int position) {
        ArrayList images = new ArrayList();

        for(int i = 0; i < this.imageBox.getImgList().size(); ++i) {
            if (!this.imageBox.getImgList().get(i).equals("noImage")) {
                images.add(this.imageBox.getImgList().get(i));
            }
        }

        ImageLoader.preview(this, images, position, previewRequestCode, true, false);
    }

    @Override
    public void onTopicsLoaded() {
        StringBuffer names = new StringBuffer();
        StringBuffer ids = new StringBuffer();

        for (Topic topic : this.topicList) {
            if (!topic.getName().contains("管理公告")) {
                names.append(topic.getName() + ",");
                ids.append(topic.getId() + ",");
            }
        }

        this.topicNames = names.toString().split(",");
        this.topicIds = ids.toString().split(",");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 brings back the pictures chosen in "select_result".
        if (requestCode != previewRequestCode) {
            if (requestCode == 2 && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra("select_result");
                ArrayList merged = new ArrayList();
                merged.addAll(this.selectedImages);
                // An empty pick returns before updateImageCount, so the counter stays as it was.
                if (results == null || results.size() == 0) {
                    return;
                }

                // Paths already chosen are kept and new ones are added after them: chosen [a, b]
                // plus picked [b, c] gives [a, b, c].
                if (this.selectedImages.size() == 0) {
                    this.selectedImages.addAll(results);
                } else {
                    boolean found;

                    nextPath:
                    for (String path : results) {
                        found = false;

                        for(int i = 0; i < this.selectedImages.size(); ++i) {
                            if (this.selectedImages.get(i).equals(path)) {
                                found = true;
                                continue nextPath;
                            }
                        }

                        if (!found) {
                            merged.add(path);
                        }
                    }

                    this.selectedImages.clear();
                    this.selectedImages.addAll(merged);
                }

                this.imageBox.setImgList(this.selectedImages);
            }
        } else if (resultCode == RESULT_OK) {
            ArrayList<String> deleted;
            if ((deleted = data.getStringArrayListExtra("delList")) != null && deleted.size() > 0) {
                for (String path : deleted) {
                    this.selectedImages.remove(path);
                }

                this.imageBox.setImgList(this.selectedImages);
                this.imageBox.notifyAdapterChanged();
            }
        }

        this.updateImageCount();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.back_btn:
            this.finish();
            break;
        case R.id.subject:
            this.hideKeyboard();
            (new Handler()).postDelayed(new SubjectTabTask(this), 200L);
            this.showSubjectTags();
            break;
        case R.id.tag_topic:
            this.hideKeyboard();
            (new Handler()).postDelayed(new TopicTabTask(this), 200L);
            this.showTopicTags();
            break;
        case R.id.toggle_btn:
            this.hideKeyboard();
            (new Handler()).postDelayed(new ToggleTabTask(this), 200L);
            break;
        case R.id.content_layout:
            this.hideKeyboard();
            break;
        case R.id.publish_text:
        case R.id.publish:
            if (this.publishType == Type.IMAGE) {
                this.publishImages();
            } else if (this.publishType == Type.TEXT) {
                this.publishText();
            } else if (this.publishType == Type.LINK) {
                this.publishLink();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_publish);
        this.publishType = (Type)this.getIntent().getSerializableExtra("publish_type");
        this.topicId = this.getIntent().getStringExtra("topicId");
        this.topicName = this.getIntent().getStringExtra("topicName");
        this.link = (Link)this.getIntent().getSerializableExtra("link");
        this.presenter = new PublishLinkPresenter(this, this);
        this.presenter.setTopicId(this.topicId);
        this.presenter.setUploadedUrls(this.uploadedUrls);
        this.presenter.setTopicList(this.topicList);
        this.presenter.loadTopics();
        this.loadSubjects();
        this.initViews();
        if (this.publishType == Type.IMAGE) {
            this.mHandler.sendEmptyMessage(500);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Object dialog;
        if (id != 3) {
            if (id != 20) {
                return super.onCreateDialog(id);
            }

            this.progressDialog = new PublishProgressDialog(this, this);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setTitle(R.string.dialog_publish_img_progress_title);
            this.progressDialog.setMessage(R.string.up_picture_msg_hint);
            dialog = this.progressDialog;
        } else {
            this.uploadDialog = new LoadingDialog(this);
            dialog = this.uploadDialog;
        }

        return (Dialog)dialog;
    }

    @Override
    protected void onPause() {
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.titleEdit.getWindowToken(), 0);
        inputManager.hideSoftInputFromInputMethod(this.titleEdit.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Sends message 2 to the handler 100 ms after each resume.
        this.mHandler.sendEmptyMessageDelayed(2, 100L);
        super.onResume();
    }

    /**
     * Sent as a Serializable in the "publish_type" extra; getValue gives each type's lowercase
     * name string.
     */
    public static enum Type {
        TEXT("text"),
        IMAGE("image"),
        LINK("link");

        String value;

        private Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
