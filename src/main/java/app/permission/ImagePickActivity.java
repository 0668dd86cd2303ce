/*
 * onCreate reads the limits from its intent and sends a single picker request, wrapped in a
 * chooser with a camera option when asked. onActivityResult passes the returned intent to collect
 * on a background thread. collect turns each returned Uri into a local path through toFile and
 * falls back to a camera thumbnail. Back on the UI thread the result is set and the screen
 * finishes. maxCount is set in onCreate and read by collect, and every copy is named by newFile.
 */
package app.permission;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen without a view of its own behind ImagePicker: it opens the system picker (and, when
 * asked, the camera), copies what was chosen into files of the app's cache and returns their
 * paths under ImagePicker.SELECT_RESULT. Nothing chosen returns RESULT_CANCELED.
 */
public class ImagePickActivity extends Activity {

    /**
     * Extra keys that ImagePicker fills in when it starts this screen.
     */
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SHOW_CAMERA = "show_camera";

    /**
     * This is the only request the screen starts; results for any other code are ignored.
     */
    private static final int REQUEST_PICK = 1;

    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean single = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        // A single pick forces 1; otherwise an absent extra means 9.
        maxCount = single ? 1 : getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        // A count of zero or less ends at once with RESULT_CANCELED, without opening any picker.
        if (maxCount <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // After recreation, such as a rotation, the picker request is already out and its result
        // still comes to onActivityResult. Returning here avoids opening a second picker, while
        // maxCount above is recomputed because it is not saved.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is only requested when more than one image may be kept; collect still
        // caps the count.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        Intent request = pick;
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            // The chooser offers the camera capture intent as an extra first choice beside the
            // pickers.
            request = Intent.createChooser(pick, null);
            request.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        try {
            startActivityForResult(request, REQUEST_PICK);
        } catch (android.content.ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // Backing out, or a result without data, ends as cancelled.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Intent result = data;
        // Copying the content may be slow, so it runs off the main thread; the result is set and
        // finish is called back on the UI thread.
        new Thread(() -> {
            final ArrayList<String> paths = collect(result);
            runOnUiThread(() -> {
                if (paths.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.SELECT_RESULT, paths));
                }
                finish();
            });
        }).start();
    }

    /** Paths of the chosen images, at most maxCount. */
    ArrayList<String> collect(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // A multiple selection arrives as ClipData. The single Uri in getData is used only when
        // the clip yields none.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // The cap counts paths that were actually made, so failed copies do not use up a slot.
            // For example, with 12 Uris, a maxCount of 9 and one failed copy, 10 Uris are tried.
            if (paths.size() >= maxCount) {
                break;
            }
            String path = toFile(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        // The camera without an output file hands back a small bitmap.
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        // The thumbnail is only used when no Uri produced a path.
        if (paths.isEmpty() && thumbnail instanceof Bitmap) {
            File file = newFile(".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                paths.add(file.getAbsolutePath());
            } catch (IOException ignored) {
                // nothing to return
            }
        }
        return paths;
    }

    private String toFile(Uri uri) {
        // A file Uri with a path is returned as is, without copying.
        if ("file".equals(uri.getScheme()) && !TextUtils.isEmpty(uri.getPath())) {
            return uri.getPath();
        }
        String type = getContentResolver().getType(uri);
        // The suffix is taken from the MIME subtype, so "image/png" gives ".png". An unknown or
        // non-image type gives ".jpg".
        String suffix = type != null && type.startsWith("image/") ? "." + type.substring(6) : ".jpg";
        File file = newFile(suffix);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Without a stream there is nothing to copy, so the Uri yields no path.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read stops returning data.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            // A partly written copy is deleted so no broken file is left in the cache.
            file.delete();
            return null;
        }
    }

    private File newFile(String suffix) {
        // Copies go to a "picked" folder in the internal cache, each named by System.nanoTime.
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        return new File(dir, System.nanoTime() + suffix);
    }
}
