/*
 * Shared flow for feedback-style forms: a subclass supplies the layout and reacts through hook
 * methods, while this class owns the content field, the image box and the PublishPresenter.
 * onCreate sets the layout and calls initCommonViews, which builds the presenter and connects
 * image picking, preview and removal to imagePaths. submitFeedback either sends the text alone
 * through onSubmitData(null), or checks each image's format and size, shows an upload progress
 * dialog and asks the presenter to upload. The presenter's callback then calls onSubmitData with
 * the uploaded items, and onLinkResult or showError ends the flow through onSubmitFinished.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.donkingliang.imageselector.utils.Format;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.dialog.ProgressDialogBase;
import com.belvinia.evnenia.view.img.ImageBoxView;
import com.belvinia.evnenia.view.section.EditItem;

import app.permission.ImageFileUtil;
import app.permission.ImagePicker2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.comment.PublishPresenter;

import callback.FeedbackCallback;

public abstract class FeedbackBaseActivity extends BaseActivity {
    SPEditText contentEdit;
    ImageBoxView imageBox;

    /**
     * Ids for showDialog: onCreateDialog builds a LoadingDialog for SUBMIT_DIALOG_ID and an upload
     * progress dialog for PROGRESS_DIALOG_ID.
     */
    public final int SUBMIT_DIALOG_ID = 1;
    public final int PROGRESS_DIALOG_ID = 20;
    public final int REQUEST_SELECT_IMAGE = 2;
    public final int REQUEST_PREVIEW_IMAGE = 1001;

    /**
     * 0 selects the feedback prompts in checkContact and checkContent; any other value selects the
     * cooperation prompts.
     */
    int feedbackType;
    HashMap<String, Object> extraMap = new HashMap<>();
    /**
     * Paths of the picked images; after every change the image box is refreshed from this list.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    LoadingDialog submitDialog;
    ProgressDialogBase progressDialog;
    int clickedImagePosition;

    PublishPresenter presenter;

    abstract int getLayoutId();

    void resetSubmitState(){}

    /**
     * Collects the URL of each uploaded item, in order, under "data": for example two items give
     * {"data":["u1","u2"]}, and null gives {"data":[]}.
     */
    String buildImageJson(List editItems) {
        JSONArray urls = new JSONArray();
        String strJson;

        if(editItems!=null){
            for (int i = 0; i < editItems.size(); i++) {
                EditItem item = (EditItem) editItems.get(i);
                urls.put(item.getUrl());
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        strJson = json.toString();
        return strJson;
    }

    public void initCommonViews() {
        // The presenter reports back through feedbackCallback; cancelFeedback is called right
        // after construction, before anything else uses the presenter.
        presenter = new PublishPresenter(this, feedbackCallback);
        presenter.cancelFeedback();

        contentEdit = findViewById(R.id.content_edit_text);
        contentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                //loseFocus
                String content = contentEdit.getText().toString().trim();
                checkContent(content);
            }
        });

        imageBox = findViewById(R.id.imageBoxView);
        // The box marks its add slot with the path "noImage": tapping that slot opens the
        // selector, and tapping a real image previews it. clickedImagePosition keeps the tapped
        // index.
        imageBox.setImageEvent((bean, position, view) -> {
            clickedImagePosition = position;
            if (!TextUtils.isEmpty(bean.getPath()) && bean.getPath().equals("noImage")) {
                openImageSelector();
            } else {
                previewImage(position);
            }
        });
        imageBox.setOnSizeChangeEvent(new ImageBoxView.OnImageRemoveListener() {
            @Override
            public void onImageRemoved(String path, int position) {
                // A removal in the box also drops the path from imagePaths and pushes the list
                // back, so both stay in step.
                imagePaths.remove(path);
                imageBox.setImgList(imagePaths);
            }
        });
    }

    public void openImageSelector() {
        ArrayList<String> defData = new ArrayList<>();
        // The selector is asked for 4 minus the current count, so with 1 image picked there is
        // room for 3; defData is empty, so nothing is preselected.
        ImagePicker2.openSelector(this, REQUEST_SELECT_IMAGE, false, 4 - imagePaths.size(), defData);
    }

    /**
     * The preview gets only real paths, without the "noImage" slot, and the tapped position is
     * passed on unchanged.
     */
    public void previewImage(int position) {
        ArrayList<String> previewImgList = new ArrayList<>();
        for (int n = 0; n < imageBox.getImgList().size(); n++) {
            if (!imageBox.getImgList().get(n).equals("noImage")) {
                previewImgList.add(imageBox.getImgList().get(n));
            }
        }
        manager.previewImages(previewImgList, position, REQUEST_PREVIEW_IMAGE, true, false);
    }

    void onSubmitFinished(boolean isOK) {}

    void onTypesLoaded(List feedbackTypes) {
    }

    public void onSubmitData(List editItems) {}

    /**
     * The local imagePaths is the box's list, which can include the "noImage" slot, while
     * this.imagePaths holds only picked paths; the loop below walks the box list up to the size of
     * the field.
     */
    public void submitFeedback(String contentTxt) {
        ArrayList<String> imagePaths = imageBox.getImgList();
        // With no images, the text is submitted at once: the loading dialog shows and
        // onSubmitData(null) runs. If the content is blank, checkContent shows a toast and nothing
        // else happens, because the else branch acts only when images exist.
        if (this.imagePaths.size() == 0 && checkContent(contentTxt)) {
            showDialog(SUBMIT_DIALOG_ID);
            onSubmitData(null);
        } else {
            if (this.imagePaths.size() > 0) {
                for (int i = 0; i < this.imagePaths.size(); i++) {
                    if (!imagePaths.get(i).equals("noImage")) {
                        File imgFile = new File(imagePaths.get(i));
                        // Each picked file is checked before upload: an unknown format, or a GIF
                        // over 10 * 1024 * 1024 = 10,485,760 bytes, stops the submit, reports
                        // failure to the subclass and shows a toast. The loop stops at the
                        // "noImage" slot.
                        if (Format.UNKNOWN == ImageFileUtil.getFormat(imgFile)) {
                            onSubmitFinished(false);
                            ToastUtils.showActivityToast(this, R.string.upload_file_type_invalid_prompt_text);
                            return;
                        } else if (Format.GIF == ImageFileUtil.getFormat(imgFile) && imgFile.length() > 10 * 1024 * 1024) {
                            onSubmitFinished(false);
                            ToastUtils.showActivityToast(this, R.string.upload_gif_size_invalid_prompt_text);
                            return;
                        } else {
                            continue;
                        }
                    } else {
                        break;
                    }
                }
                // All files passed, so the progress dialog shows and the presenter uploads them;
                // onImagesUploaded then calls onSubmitData with the uploaded items.
                showDialog(PROGRESS_DIALOG_ID);
                presenter.loadImageUrls(this.imagePaths);
            }
        }
    }

    /**
     * Presenter results: onLinkResult closes both dialogs, reports success and finishes the
     * screen; showError closes them and reports failure; onFeedbackLoaded passes the types to
     * onTypesLoaded.
     */
    FeedbackCallback feedbackCallback = new FeedbackCallback() {
        @Override
        public void onLinkResult(Link link) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (submitDialog != null) {
                submitDialog.cancel();
            }
            onSubmitFinished(true);
            finish();
        }

        @Override
        public void onImagesUploaded(List editItems) {
            onSubmitData(editItems);
        }

        @Override
        public void onGroupTopicsLoaded() {

        }

        @Override
        public void onFeedbackLoaded(List list) {
            onTypesLoaded(list);
        }

        @Override
        public void showError(String s) {
            dismissLoadingDialog();
            onSubmitFinished(false);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (submitDialog != null) {
                submitDialog.cancel();
            }
        }

        @Override
        public void onLinkTitleFetched(Link link) {

        }
    };

    /**
     * A blank value gets a prompt that depends on feedbackType, and a value that is not an e-mail
     * gets the invalid-contact prompt; each failure shows a toast and returns false.
     */
    boolean checkContact(String value) {
        if (StringUtils.isBlank(value)) {
            ToastUtils.showActivityToast(this, feedbackType == 0 ? R.string.feedback_constact_prompt_text : R.string.cooperation_constact_prompt_text);
            return false;
        } else if (!InputValidator.isValidEmail(value)) {
            ToastUtils.showActivityToast(this, R.string.feedback_constact_invalid_prompt_text);
            return false;
        }
        return true;
    }

    boolean checkContent(String value) {
        if (StringUtils.isBlank(value)) {
            ToastUtils.showActivityToast(this, feedbackType == 0 ? R.string.feedback_content_prompt_text : R.string.cooperation_content_prompt_text);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                if (data != null) {
                    // New picks are merged without duplicates: with [a, b] already picked and a
                    // result of [b, c], tempPaths becomes [a, b, c]. A null or empty result leaves
                    // the list as it was.
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");

                    ArrayList<String> tempPaths = new ArrayList<>();
                    tempPaths.addAll(imagePaths);

                    if (images == null || images.size() == 0) {
                        return;
                    }
                    if (imagePaths.size() == 0) {
                        imagePaths.addAll(images);
                    } else {
                        for (String path : images) {
                            boolean exists = false;
                            for (int n = 0; n < imagePaths.size(); n++) {
                                if (imagePaths.get(n).equals(path)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                tempPaths.add(path);
                            }
                        }
                        imagePaths.clear();
                        imagePaths.addAll(tempPaths);
                    }
                    imageBox.setImgList(imagePaths);
                }
                break;
            case REQUEST_PREVIEW_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Paths the user deleted in the preview are removed from imagePaths, and the
                    // box is redrawn.
                    ArrayList<String> delList = data.getStringArrayListExtra("delList");
                    if (delList != null && delList.size() > 0) {
                        for (String path : delList) {
                            imagePaths.remove(path);
                        }
                        imageBox.setImgList(imagePaths);
                        imageBox.notifyAdapterChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initCommonViews, which looks up its views.
        setContentView(getLayoutId());
        initCommonViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case SUBMIT_DIALOG_ID:
                // Cancelable, so the user can dismiss the loading dialog.
                submitDialog = new LoadingDialog((this));
                submitDialog.setCancelable(true);
                return submitDialog;
            case PROGRESS_DIALOG_ID:
                progressDialog = new ProgressDialogBase(this) {
                    @Override
                    public void onConfirmClick(ProgressDialogBase dialog) {
                        // Confirming the progress dialog sets its progress to -1 and lets the
                        // subclass enable submitting again.
                        dialog.setProgress(-1);
                        resetSubmitState();
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // When the upload dialog finishes, the loading dialog takes over until
                        // onLinkResult or showError cancels it.
                        showDialog(SUBMIT_DIALOG_ID);
                        if (submitDialog != null) {
                            submitDialog.setCancelable(true);
                        }
                    }
                };
                // Back presses and outside taps do not dismiss the upload dialog.
                progressDialog.setCancelable(false);
                progressDialog.setTitle(R.string.up_picture_text);
                progressDialog.setMessage(R.string.up_picture_msg_hint);
                dialog = progressDialog;
                return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // The keyboard for the content field is hidden before the activity is destroyed.
        hideSoftKeyboardFor(contentEdit);
        super.onDestroy();
    }
}
