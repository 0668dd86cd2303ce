/*
 * Runs the screen where a user fills in or edits a profile: nickname, signature, sex, province and
 * city, and avatar. onCreate loads the stored user into editingUser and keeps a snapshot in
 * originalUser. The pickers and text fields write into editingUser, and onSaveClick sends it
 * through UserApi only when it differs from the snapshot. UserApi answers through apiCallback,
 * which picks its branch by the requestType constants passed with each call. The "isFirstReg"
 * extra selects first-registration mode, in which the user is fetched from the server first and
 * back is blocked, or update mode. An avatar goes through picker, cropper, compression and upload
 * in that order.
 */
package com.belvinia.evnenia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.District;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.PermissionDialogUtils;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.LoopView;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.dialog.BottomListDialog;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.ConfirmDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.db.UserSettings;
import app.logging.Logger;
import app.permission.ImagePicker;
import pub.devrel.easypermissions.EasyPermissions;
import app.network.CompatAsyncTask;

/**
 * @description: 个人信息修改
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * View references, all bound in initViews; none of them is usable before onCreate has called
     * it.
     */
    View containerView;
    TitleView titleView;
    CTTextView sexView;
    CTTextView districtView;
    Button saveButton;
    EditText nickEdit;
    EditText signEdit;
    ImageView avatarView;

    /**
     * Index 0 is male and index 1 is female; the sex dialog and refreshUserInfo both rely on this
     * order to map to and from the boolean sex flag.
     */
    private String[] sexOptions;
    private String titleText;
    /**
     * True unless the launching intent sets "isFirstReg" to true, so a plain launch opens in
     * update mode.
     */
    private boolean isUpdateInfo;

    /**
     * Request code handed to ImagePicker and matched in onActivityResult; the cropper uses its own
     * library request code instead.
     */
    private final int requestCodePickImage = 1;
    private final int requestCodeDeletePics = 1001;

    /**
     * These values go out with each UserApi call and come back unchanged in apiCallback, where
     * they select the toast or follow-up step; requestTypeLoad is also used as a case label in
     * onActivityResult.
     */
    private final int requestTypeLoad = 2;
    private final int requestTypeAvatar = 3;
    private final int requestTypeReload = 4;
    private final int requestTypeSave = 5;

    private final int sexMaleIndex = 1;
    private final int sexFemaleIndex = 2;

    /**
     * Raw list of District objects, filled once by loadDistrictData; an empty list means the asset
     * has not been read yet, so showDistrictPicker loads it first.
     */
    private ArrayList districtList = new ArrayList();
    /**
     * Wheel positions last preselected or confirmed in the district dialog, reset from the shown
     * text each time the dialog opens.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;

    private UserApi userInfoApi;
    private InputMethodManager inputMethodManager;
    /**
     * Captured in onCreate from the stored avatar URL; it chooses between the "set avatar" and
     * "modify avatar" success toasts.
     */
    private boolean noAvatar;
    /**
     * The last picked or cropped image; it is shown immediately and compressed for upload.
     */
    private File avatarFile;
    private String pickedImagePath;

    /**
     * editingUser collects the user's changes; originalUser is the copy taken in onCreate that
     * onSaveClick compares against to skip an unchanged save.
     */
    private User editingUser, originalUser;

    /**
     * Reads the district asset only on first use, on a background task with a loading dialog; if
     * reading yields no entries the dialog simply never appears.
     */
    private void showDistrictPicker() {
        if (districtList.size() <= 0) {
            new CompatAsyncTask<String, Void, Void>() {

                @Override
                protected Void doInBackground(String... params) {
                    // Runs off the UI thread; it fills districtList, which onPostExecute then
                    // reads on the UI thread.
                    loadDistrictData();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    dismissLoadingDialog();
                    if (districtList.size() > 0) {
                        showDistrictDialog();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadingDialog();
                }
            }.executeCompat("");
        } else {
            showDistrictDialog();
        }
    }

    /**
     * Builds a two-wheel province and city picker inside a ConfirmDialog and preselects it from
     * the text currently shown in districtView. Example: the text "A B" splits into ["A","B"]; "A"
     * is looked up in the province names and "B" in that province's city names, and either falls
     * back to 0 when not found. Text without a space selects only the province, and empty text
     * selects 0 for both. Callers must make sure districtList is non-empty, as showDistrictPicker
     * does.
     */
    private void showDistrictDialog() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundResource(R.color.dialog_bg);

        final LoopView provinceView = new LoopView(this);
        final LoopView cityView = new LoopView(this);

        provinceView.setTextSize(18);
        cityView.setTextSize(18);

        provinceView.setCyclic(false);
        cityView.setCyclic(false);

        ArrayList<String> provinceList = new ArrayList<>();
        for (Object district : districtList) {
            provinceList.add(((District) district).getName());
        }
        provinceView.setValues(provinceList);

        // A placeholder such as the "select city" prompt matches no province, so it also ends at
        // index 0.
        int index = 0;
        String defText = districtView.getText().toString().trim();

        String[] arr = null;
        if (!TextUtils.isEmpty(defText)) {
            if (defText.contains(" ")) {
                arr = defText.split(" ");
            } else {
                arr = new String[] { defText };
            }
        }

        if (arr == null || arr.length == 0) {
            index = 0;
        } else {
            index = provinceList.indexOf(arr[0]);
        }
        index = index < 0 ? 0 : index;
        provinceIndex = index;

        ArrayList<String> cityList = new ArrayList<>();
        // The city list is taken from the province just chosen, so the city index below is
        // searched only within that province.
        final ArrayList<District> childCity = ((District) districtList.get(index)).getChild();
        for (District city : childCity) {
            cityList.add(city.getName());
        }

        if (arr == null || arr.length == 1) {
            index = 0;
        } else {
            index = cityList.indexOf(arr[1]);
        }
        index = index < 0 ? 0 : index;
        cityIndex = index;

        provinceView.setInitIndex(provinceIndex);
        cityView.setValues(cityList);
        cityView.setInitIndex(cityIndex);

        cityView.setMaxTextCount(4);

        container.addView(provinceView);
        container.addView(cityView);

        // Changing the province rebuilds the city wheel from the new province's children and moves
        // it back to the first city, so the old city index never points into the wrong list.
        provinceView
                .setOnChangeListener(
                        (index1, item) -> {
                            final ArrayList<District> newCityDistrict = ((District) districtList.get(index1)).getChild();

                            ArrayList<String> cityList1 = new ArrayList<>();
                            for (District city : newCityDistrict) {
                                cityList1.add(city.getName());
                            }
                            cityView.setValues(cityList1);
                            cityView.setInitIndex(0);
                            cityView.selectIndex(0);
                        });


        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Confirming writes the chosen names both to districtView and to editingUser; the
        // "province city" text with one space is the format the next opening of this dialog parses
        // back.
        ConfirmDialog dialog = new ConfirmDialog(this, container) {
            @Override
            protected void onNegativeClick(ConfirmDialog dialog) {
                dismiss();
                super.onNegativeClick(dialog);
            }

            @Override
            protected void onPositiveClick(ConfirmDialog dialog) {

                provinceIndex = provinceView.getCurrentIndex();
                cityIndex = cityView.getCurrentIndex();

                String selectedProvname = ((District) districtList.get(provinceIndex)).getName();
                // Falls back to the first city when the province has fewer children than
                // cityIndex.
                if (((District) districtList.get(provinceIndex)).getChild().size() < cityIndex) {
                    cityIndex = 0;
                }
                String selectedCityname = ((District) districtList.get(provinceIndex)).getChild().get(cityIndex).getName();
                String showed = selectedProvname + " " + selectedCityname;

                districtView.setText(showed);
                editingUser.setProveName(selectedProvname);
                editingUser.setCityName(selectedCityname);

                dismiss();
                super.onPositiveClick(dialog);
            }
        };

        dialog.setPositiveText(R.string.confirm);
        dialog.setNegativeText(R.string.cancel);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Handler handler = new Handler();
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
            }
        });

        dialog.show();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        containerView = findViewById(R.id.modify_image_info);
        titleView = (TitleView) findViewById(R.id.title_view);
        sexView = (CTTextView) findViewById(R.id.modify_image_et_sex);
        districtView = (CTTextView) findViewById(R.id.modify_image_et_area);
        saveButton = (Button) findViewById(R.id.modify_image_btn_ok);
        nickEdit = (EditText) findViewById(R.id.modify_image_et_name);
        signEdit = (EditText) findViewById(R.id.modify_image_et_slogan);
        avatarView = (ImageView) findViewById(R.id.modify_image_mrl_logo);

        sexOptions = new String[] { getString(R.string.male), getString(R.string.female) };
        titleText = getString(isUpdateInfo ? R.string.user_profile : R.string.open_account);

        titleView.getLeftImg().setOnClickListener(view -> EditUserInfoActivity.this.finish());
        titleView.setTitle(titleText);
        if (!isUpdateInfo) {
            // Show type 8 is used for first registration and 3 for update mode; the meaning of
            // these values lies in TitleView.
            titleView.setShowType(8);
        } else {
            titleView.setShowType(3);
        }
        titleView.getLeftImg().setOnClickListener(view -> EditUserInfoActivity.this.finish());

        saveButton.setText(R.string.save);

        // In first-registration mode the save button starts with the disabled-looking background
        // until a nickname is typed; only the background changes, and clicks still reach
        // onSaveClick.
        if (!isUpdateInfo) {
            saveButton.setBackgroundResource(R.drawable.btn_dbldisable_bg);
        } else {
            saveButton.setBackgroundResource(R.drawable.btn_primary_bg);
        }

        // Focus listeners open the same pickers as the click listeners, so reaching these fields
        // by focus also brings up the dialog.
        sexView.setOnFocusChangeListener(this);
        districtView.setOnFocusChangeListener(this);
        // The nickname is measured in GBK bytes, not characters. In first-registration mode the
        // watcher also switches the save button background according to whether the text is empty.
        nickEdit.addTextChangedListener(
                new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        byte[] buf = null;
                        try {
                            buf = s.toString().getBytes("GBK");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (!isUpdateInfo) {
                            if (buf.length > 0) {
                                saveButton.setBackgroundResource(R.drawable.btn_primary_bg);
                            } else {
                                saveButton.setBackgroundResource(R.drawable.btn_dbldisable_bg);
                            }
                        }

                        // limit the nickname to 20 GBK bytes
                        if (buf.length > 20) {
                            // Example: 12 characters at 2 GBK bytes each make 24 bytes, so the
                            // kept prefix is 10 characters and the last 2 are deleted; the delete
                            // fires afterTextChanged again with 20 bytes, which changes nothing
                            // further.
                            String kept = StringUtils.decodeTruncated(buf, 20, "GBK");
                            if (s.length() > kept.length()) {
                                s.delete(kept.length(), s.length());
                            }
                        }
                    }
                });

        avatarView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        districtView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Parses every entry of the "citys" array in the bundled district JSON into a District and
     * appends it to districtList. Any exception is only printed, so the list keeps whatever
     * entries were added before the failure and may stay empty.
     */
    private void loadDistrictData() {
        try {
            JSONObject root = StringUtils.readJsonObject(getAssets().open("json/district.json"));
            if (root != null && !root.isNull("citys")) {
                JSONArray mainArr = root.optJSONArray("citys");
                if (mainArr != null && mainArr.length() > 0) {
                    final int len = mainArr.length();
                    for (int i = 0; i < len; i++) {
                        District district = new District();
                        district.parseJson((JSONObject) mainArr.opt(i));
                        districtList.add(district);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keyboard is hidden first so the picker dialog is not drawn behind it.
     */
    void onDistrictClick() {
        inputMethodManager.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
        showDistrictPicker();
    }

    void onSexClick() {
        inputMethodManager.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
        // Dialog id 1 is the sex list built in onCreateDialog; dialogs shown with showDialog are
        // created once by the Activity and reused afterwards.
        showDialog(1);
    }

    /**
     * Receives every UserApi result for this screen. Both branches dismiss the loading dialog
     * shown before the request.
     */
    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnFailResult(int requestType, ApiResponse response) {
            dismissLoadingDialog();
            // The response's total field carries the error code given to handleSpecialCode; a
            // toast appears only when that call returns false.
            int code = response.getTotal();

            switch (requestType) {
                case requestTypeReload:
                    if (!handleSpecialCode(EditUserInfoActivity.this, code)) {
                        ToastUtils.showActivityToastWithDetail(EditUserInfoActivity.this,
                                                               R.string.get_userinfo_fail, response.getMessage());
                    }
                    break;
                case requestTypeAvatar:
                    if (!handleSpecialCode(EditUserInfoActivity.this, code)) {
                        ToastUtils.showActivityToastWithDetail(EditUserInfoActivity.this,
                                                               R.string.avatar_fail, response.getMessage());
                    }
                    break;
                case requestTypeSave:
                    if (!handleSpecialCode(EditUserInfoActivity.this, code)) {
                        // A save failure with no server message falls back to the generic HTTP
                        // error string.
                        if (TextUtils.isEmpty(response.getMessage())) {
                            ToastUtils.showActivityToast(EditUserInfoActivity.this,
                                                         R.string.error_http);
                        } else {
                            ToastUtils.showToastText(EditUserInfoActivity.this, response.getMessage());
                        }

                    }
                    break;
            }

        }

        @Override
        public void onReturnSucceedResult(int requestType, ApiResponse response) {
            dismissLoadingDialog();

            // Read for every request type, but the reload branch ignores it and refreshUserInfo
            // reads the stored user instead.
            User user = (User) response.getSerializable("userInfo");
            switch (requestType) {
                case requestTypeReload:
                    refreshUserInfo();

                    return;
                case requestTypeAvatar:
                    // With no user in the response, neither a toast nor a refresh happens.
                    if (user != null) {
                        String imgUrl = user.getImg_url();
                        if (StringUtils.isNotBlank(imgUrl)) {
                            user.setImg_url(imgUrl);
                            if (noAvatar) {
                                // The application context is used so the toast does not depend on
                                // this activity staying alive.
                                ToastUtils.showCachedToast(EvneNiaApp.appContext,
                                                           R.string.setavatar_success);
                            } else {
                                ToastUtils.showCachedToast(EvneNiaApp.appContext,
                                                           R.string.modifyavatar_success);
                            }
                        }
                        // refreshUserInfo replaces editingUser with the stored user and resets the
                        // fields to its values.
                        refreshUserInfo();
                    }
                    return;
                case requestTypeSave:
                    // The returned user is stored before the activity finishes with RESULT_OK, so
                    // the caller can read the updated profile from UserSettings.
                    UserSettings.Companion.getInstanceLazy().saveUser(user);
                    Intent modifiedIntent = new Intent();

                    setResult(RESULT_OK, modifiedIntent);
                    finish();
                    return;
            }
        }
    };

    /**
     * In first-registration mode this shows a hint and fetches the user from the server; the
     * reload success then fills the views. Update mode fills them straight from the stored user.
     */
    @Override
    protected void onFirstFocus() {
        if (!isUpdateInfo) {
            ToastUtils.showActivityToast(EditUserInfoActivity.this, R.string.need_care);
        }

        if (!isUpdateInfo) {
            showLoadingDialog();
            userInfoApi.fetchUserInfo(requestTypeReload, false);
        } else {
            refreshUserInfo();
        }

        super.onFirstFocus();
    }

    /**
     * Handles two stages of the avatar flow. A picker result starts the cropper, and the cropper's
     * result comes back here with its own request code, where the cropped file is shown,
     * compressed and uploaded. The loading dialog shown before compression is dismissed by
     * apiCallback once the upload answers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped output replaces the picked file in avatarFile, which is why
                // onDestroy can tell the two apart through pickedImagePath.
                avatarFile = new File(resultUri.getPath());
                manager.loadImageFromFileOrUrl(avatarFile, null, avatarView);
                showLoadingDialog();
                ImageUtil.compressImage(
                        this,
                        avatarFile.getAbsolutePath(),
                        new ImageUtil.CompressCallback() {
                            @Override
                            public void onCompressed(File file) {
                                // The upload starts only from the compression callback, using the
                                // compressed file rather than the crop output.
                                userInfoApi.uploadAvatar(requestTypeAvatar, file.getAbsolutePath());
                            }
                        });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Logger.d("裁剪头像出错", error);
                dismissLoadingDialog();
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodePickImage:
                    if (data != null) {
                        ArrayList<String> images;
                        images = data.getStringArrayListExtra(
                                "select_result");
                        if (images.size() == 0) {
                            return;
                        }
                        // Only the first selected image is used; pickedImagePath keeps its path so
                        // onDestroy leaves the original file in place.
                        pickedImagePath = images.get(0);
                        avatarFile = new File(pickedImagePath);
                        if (avatarFile.exists()) {
                            // If the picked file does not exist, no crop starts and the avatar
                            // stays unchanged.
                            CropImage.activity(Uri.fromFile(avatarFile))
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .start(this);
                        }
                        break;
                    }
                    // falls through
                case requestTypeLoad:
                    Bitmap bm = data.getParcelableExtra("data");
                    if (bm == null) {
                        Uri uri = Uri.fromFile(avatarFile);
                        try {
                            BitmapFactory.decodeStream(
                                    getContentResolver().openInputStream(uri));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Shows avatarFile and starts the same compress-then-upload sequence as the
                    // crop branch.
                    manager.loadImageFromFileOrUrl(avatarFile, null, avatarView);
                    showLoadingDialog();
                    ImageUtil.compressImage(
                            this,
                            avatarFile.getAbsolutePath(),
                            new ImageUtil.CompressCallback() {


                                @Override
                                public void onCompressed(File file) {
                                    userInfoApi.uploadAvatar(requestTypeAvatar, file.getAbsolutePath());
                                }
                            });
                    break;
                // When the result reports deleted pictures, the avatar falls back to the default
                // image and editingUser's URL is cleared, so the next save sends an empty avatar.
                case requestCodeDeletePics:
                    ArrayList<String> dels = data.getStringArrayListExtra("delList");
                    if (dels != null)
                        if (dels.size() > 0) {
                            avatarView.setImageResource(R.drawable.user);
                            editingUser.setImg_url("");
                        }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // A new account cannot leave with back; setSwipeBackEnabled(false) in onCreate covers the same
        // mode. In update mode back always reports RESULT_OK, whether or not anything was saved.
        if (!isUpdateInfo) {
            return;
        }

        Intent modifiedIntent = new Intent();

        setResult(RESULT_OK, modifiedIntent);

        super.onBackPressed();
    }

    /**
     * Listener of the ActivityButtons
     */
    @Override
    public void onClick(View v) {
        // Routes clicks for the avatar, sex, district and save views.
        switch (v.getId()) {
            case R.id.modify_image_mrl_logo:
                String[] perms1 = new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA };
                // Picking an avatar needs storage and camera permissions; without them the
                // permission dialog is shown, and its callback starts the same single-image
                // picker.
                if (EasyPermissions.hasPermissions(activity, perms1)) {
                    ImagePicker.getInstance()
                            .showCamera(true)
                            .setSingleType(true)
                            .start(this, requestCodePickImage);
                } else {
                    PermissionDialogUtils.INSTANCE.showPermissionDialog(activity, perms1, () -> {
                        ImagePicker.getInstance()
                                .showCamera(true)
                                .setSingleType(true)
                                .start(activity, requestCodePickImage);
                        // The callback must return a value, so null is returned.
                        return null;
                    });
                }

                break;
            case R.id.modify_image_et_sex:
                onSexClick();
                break;
            case R.id.modify_image_et_area:
                onDistrictClick();
                break;
            case R.id.modify_image_btn_ok:
                onSaveClick();
                break;
        }
    }

    /**
     * Validates the nickname, then the sex and then the district, stopping at the first failure
     * and moving focus to that field. Sex and district count as unset while their views still show
     * the placeholder strings. Sex and district are already in editingUser from their dialogs, so
     * only nickname and signature are copied here before the comparison.
     */
    void onSaveClick() {
        String nick = nickEdit.getText().toString().trim();
        String sex = sexView.getText().toString();
        String area = districtView.getText().toString();

        if (!InputValidator.checkNickname(EditUserInfoActivity.this, nick)) {
            nickEdit.requestFocus();
            return;
        }
        if (getString(R.string.select_sex).equals(sex)) {
            ToastUtils.showActivityToast(EditUserInfoActivity.this, R.string.account_err_sex);
            sexView.requestFocus();
            return;
        }

        if (getString(R.string.account_select_city).equals(area)) {
            ToastUtils.showActivityToast(EditUserInfoActivity.this, R.string.account_err_city);
            districtView.requestFocus();
            return;
        }

        editingUser.setNick(nick);
        editingUser.setSign(signEdit.getText().toString().trim());

        // An unchanged profile finishes without setResult, so the caller receives RESULT_CANCELED
        // rather than RESULT_OK.
        if (editingUser.equalsInfo(originalUser)) {
            finish();
            return;
        }

        showLoadingDialog();
        userInfoApi.updateProfile(requestTypeSave, editingUser);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                BottomListDialog bottomListDialog = new BottomListDialog(this);
                bottomListDialog.setItems(sexOptions);
                bottomListDialog.setOnItemSelectListener(new BottomListDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(final int which) {
                        // Choice 0 (male) maps to true, matching the order of sexOptions.
                        editingUser.setSex(which == 0);
                        sexView.setText(sexOptions[which]);
                    }
                });

                return bottomListDialog;

            case 2:
                // The positive button sets RESULT_OK and calls the base onBackPressed, which skips
                // this class's override that blocks back in first-registration mode.
                CheckConfirmDialog checkDialog = new CheckConfirmDialog(this) {
                    @Override
                    protected void onNegativeClick(CheckConfirmDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    protected void onPositiveClick(CheckConfirmDialog dialog) {
                        dialog.dismiss();
                        Intent modifiedIntent = new Intent();

                        setResult(RESULT_OK, modifiedIntent);
                        EditUserInfoActivity.super.onBackPressed();
                    }
                };

                checkDialog.setTitle(R.string.sure_unlogin);
                checkDialog.setMessage(R.string.cant_get_access);

                checkDialog.setPositiveText(R.string.wait);
                checkDialog.setNegativeText(R.string.i_want_exit);

                return checkDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Reloads editingUser from UserSettings and copies its values into the views, so anything not
     * yet saved is replaced by the stored values.
     */
    public void refreshUserInfo() {
        editingUser = UserSettings.Companion.getInstanceLazy().getUserOrDefault();

        nickEdit.setText(editingUser.getNick());
        signEdit.setText(editingUser.getSign());

        // getSex() true shows sexOptions[0], the same mapping the sex dialog uses when it writes
        // the choice. An incomplete profile has no sex chosen yet and keeps the placeholder.
        if (editingUser.getComplateReg() != 0) sexView.setText(editingUser.getSex() ? sexOptions[0] : sexOptions[1]);

        if (!TextUtils.isEmpty(editingUser.getNick())) {
            // Places the cursor after the restored nickname.
            nickEdit.setSelection(editingUser.getNick().length());
        }

        // Without a stored province, districtView keeps its placeholder, which onSaveClick treats
        // as no city chosen.
        if (StringUtils.isNotBlank(editingUser.getProveName())) {
            districtView.setText(editingUser.getProveName() + " " + editingUser.getCityName());
        }
        // Passes both the local avatar file, null until one is picked, and the stored URL to the
        // image loader.
        manager.loadImageFromFileOrUrl(avatarFile, editingUser.getImg_url(), avatarView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_image);
        isUpdateInfo = !getIntent().getBooleanExtra("isFirstReg", false);
        userInfoApi = new UserApi(this);
        userInfoApi.setListener(apiCallback);
        // Reading the stored user here gives onSaveClick a baseline even before onFirstFocus
        // refreshes the views.
        editingUser = UserSettings.Companion.getInstanceLazy().getUserOrDefault();
        noAvatar = TextUtils.isEmpty(editingUser.getImg_url());
        originalUser = editingUser.infoCopy();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        if (!isUpdateInfo) {
            // Swipe-back is turned off only for first registration, matching the back-key block in
            // onBackPressed.
            setSwipeBackEnabled(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.modify_image_et_area:
                if (hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
                    showDistrictPicker();
                }
                break;
            case R.id.modify_image_et_sex:
                if (hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
                    showDialog(1);
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        // Hides the soft keyboard both by window token and by input-method token before the screen
        // leaves the foreground.
        inputMethodManager.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromInputMethod(nickEdit.getWindowToken(), 0);
        super.onPause();
        // Pairs with the call in onResume, passing false on pause and true on resume with the same
        // title text.
        openUrl(this, false, titleText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openUrl(this, true, titleText);
    }


    @Override
    protected void onDestroy() {
        // avatarFile points at the last picked or cropped image. A cropped file is deleted when the
        // activity is destroyed; the picked original is kept.
        if (avatarFile != null && (pickedImagePath == null || !avatarFile.equals(new File(pickedImagePath)))) {
            if (avatarFile.exists()) {
                avatarFile.delete();
            }
        }
        super.onDestroy();
    }
}
