package app.permission;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Opens the image picker (ImagePickActivity, over the system's own picker). The chosen images
 * come back to onActivityResult of the caller as file paths, in the string list extra
 * SELECT_RESULT ("select_result").
 */
public class ImagePicker {

    public static final String SELECT_RESULT = "select_result";

    private boolean showCamera;
    private boolean single;
    private int maxCount = 9;

    /** A picker for up to 9 images, without camera; change it with the setters. */
    public static ImagePicker getInstance() {
        return new ImagePicker();
    }

    public static ImagePicker create() {
        return new ImagePicker();
    }

    /** Offers taking a photo besides picking one. */
    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** Only one image may be chosen. */
    public ImagePicker single(boolean single) {
        this.single = single;
        return this;
    }

    public ImagePicker setSingleType(boolean single) {
        return single(single);
    }

    public ImagePicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    private Intent intent(Activity activity) {
        Intent intent = new Intent(activity, ImagePickActivity.class);
        intent.putExtra(ImagePickActivity.EXTRA_SINGLE, single);
        intent.putExtra(ImagePickActivity.EXTRA_MAX_COUNT, single ? 1 : maxCount);
        intent.putExtra(ImagePickActivity.EXTRA_SHOW_CAMERA, showCamera);
        return intent;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    /** The result goes to the fragment's onActivityResult. */
    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireActivity()), requestCode);
    }

    public void start(Activity activity, Fragment fragment, int requestCode) {
        if (fragment != null) {
            start(fragment, requestCode);
        } else {
            start(activity, requestCode);
        }
    }

    /**
     * Picks up to maxCount images (one when single). The system picker cannot show the paths
     * already chosen, so selected is not passed on.
     */
    public static void open(Activity activity, int requestCode, boolean single, int maxCount, ArrayList<String> selected) {
        create().single(single).maxCount(maxCount).start(activity, requestCode);
    }

    public static void show(Activity activity, int requestCode, boolean single, int maxCount, ArrayList<String> selected) {
        open(activity, requestCode, single, maxCount, selected);
    }
}
