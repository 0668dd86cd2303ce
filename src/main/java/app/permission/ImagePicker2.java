/*
 * Each static method forwards its arguments unchanged to ImagePicker.open, so they differ only in
 * name. pickImages passes null for the already-selected list, which ImagePicker.open does not use.
 */
package app.permission;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The static forms of ImagePicker used by the publish, feedback and chat screens. Results come
 * back as paths under ImagePicker.SELECT_RESULT.
 */
public final class ImagePicker2 {

    /**
     * The private constructor means the class is only used through its static methods.
     */
    private ImagePicker2() {
    }

    public static void open(Activity activity, int requestCode, boolean single, int maxCount, ArrayList<String> selected) {
        ImagePicker.open(activity, requestCode, single, maxCount, selected);
    }

    public static void openSelector(Activity activity, int requestCode, boolean single, int maxCount, ArrayList<String> selected) {
        ImagePicker.open(activity, requestCode, single, maxCount, selected);
    }

    public static void pick(Activity activity, int requestCode, boolean single, int maxCount, ArrayList<String> selected) {
        ImagePicker.open(activity, requestCode, single, maxCount, selected);
    }

    public static void pickImages(Activity activity, int requestCode, boolean single, int maxCount) {
        ImagePicker.open(activity, requestCode, single, maxCount, null);
    }
}
