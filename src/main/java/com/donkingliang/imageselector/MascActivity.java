/*
 * Lets the user paint a tiled mask pattern over one picked image and saves the result as a JPEG.
 * start stores the first image in a static field and launches the screen with request code 18.
 * onCreate then loads that image into MascView through initViews. Clicks on the mask thumbnails,
 * pen icons and rubber change MascView's shader, stroke width or erase mode, and padding and icon
 * swaps mark the current choice. The finish button writes the composite to a file named by the
 * time, and finish() returns that file's path to the caller.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.donkingliang.imageselector.entry.Image;
import com.donkingliang.imageselector.view.MascView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.belvinia.evnenia.util.UiUtils;
import android.graphics.BitmapFactory;

public class MascActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so start can hand the image to the instance that onCreate builds; start sets it
     * before launch and initViews reads it.
     */
    private static Image selectedImage;
    private ImageView closeView;
    private MascView mascView;
    private ImageView selectedMascView;// 选中的图形
    private ImageView selectedPaintView;// 选中的笔迹
    private int selectedMascResId;// 选中的遮罩资源id
    private ImageView masc1View;
    private ImageView masc2View;
    private ImageView masc3View;
    private ImageView masc4View;
    private ImageView rubberView;
    private TextView overView;
    private ImageView paint1View;
    private ImageView paint2View;
    private ImageView paint3View;
    /**
     * True while the rubber has put MascView in CLEAR mode; each rubber click flips it, and
     * choosing a mask resets it.
     */
    private boolean eraserOn;
    /**
     * Non-null only after a successful export, and finish() adds the result extras only then.
     */
    private File outputFile;

    /**
     * Only the first entry is used, so the list must not be empty; request code 18 matches the
     * result code that finish() sets.
     */
    public static void start(Activity activity, ArrayList<Image> images) {
        selectedImage = images.get(0);
        Intent intent = new Intent(activity, MascActivity.class);
        activity.startActivityForResult(intent, 18);
    }

    /**
     * Must run after setContentView. The initial selection matches MascView's defaults: mask 1
     * highlighted with 7 px padding, and the middle pen, whose 18 dp width equals the width
     * MascView.init sets.
     */
    private void initViews() {
        closeView = findViewById(R.id.close);
        mascView = findViewById(R.id.mascview);
        mascView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The image is decoded at full size; MascView fits it to the view while measuring.
        mascView.setBitmap(BitmapFactory.decodeFile(selectedImage.getPath()));
        masc1View = findViewById(R.id.img_masc1);
        masc2View = findViewById(R.id.img_masc2);
        masc3View = findViewById(R.id.img_masc3);
        masc4View = findViewById(R.id.img_masc4);
        rubberView = findViewById(R.id.img_rubber);
        overView = findViewById(R.id.over);
        paint1View = findViewById(R.id.paint1);
        paint2View = findViewById(R.id.paint2);
        paint3View = findViewById(R.id.paint3);

        masc1View.setPadding(7, 7, 7, 7);

        // The unselected pens start with no image and show paint_un only after being selected and
        // then left.
        paint1View.setImageResource(0);
        paint3View.setImageResource(0);

        selectedMascView = masc1View;
        selectedPaintView = paint2View;

        paint2View.setImageResource(R.drawable.paint2);
        selectedMascResId = R.drawable.masc_img1;

        closeView.setOnClickListener(this);
        masc1View.setOnClickListener(this);
        masc2View.setOnClickListener(this);
        masc3View.setOnClickListener(this);
        masc4View.setOnClickListener(this);
        paint1View.setOnClickListener(this);
        paint2View.setOnClickListener(this);
        paint3View.setOnClickListener(this);
        rubberView.setOnClickListener(this);
        overView.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // The result code is always 18, even on close; a saved mask is marked by the is_masc
        // extra.
        Intent intent = new Intent();
        if (outputFile != null) {
            intent.putExtra("masc_bitmap_path",
                    outputFile.getAbsolutePath());
            intent.putExtra("is_masc", true);
        }
        setResult(18, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.img_masc1) {
            // Each mask branch moves the 7 px highlight to the new thumbnail. setMaskResource also
            // puts MascView back in SRC mode, so the rubber icon and flag are reset to match.
            selectedMascView.setPadding(0, 0, 0, 0);
            masc1View.setPadding(7, 7, 7, 7);
            selectedMascView = masc1View;
            selectedMascResId = R.drawable.masc_img1;
            mascView.setMaskResource(R.drawable.masc_img1);
            rubberView.setImageResource(R.drawable.masc_eraser);
            eraserOn = false;
        } else if (id == R.id.img_masc2) {
            selectedMascView.setPadding(0, 0, 0, 0);
            masc2View.setPadding(7, 7, 7, 7);
            selectedMascView = masc2View;
            selectedMascResId = R.drawable.masc_img2;
            mascView.setMaskResource(R.drawable.masc_img2);
            rubberView.setImageResource(R.drawable.masc_eraser);
            eraserOn = false;
        } else if (id == R.id.img_masc3) {
            selectedMascView.setPadding(0, 0, 0, 0);
            masc3View.setPadding(7, 7, 7, 7);
            selectedMascView = masc3View;
            selectedMascResId = R.drawable.masc_img3;
            mascView.setMaskResource(R.drawable.masc_img3);
            rubberView.setImageResource(R.drawable.masc_eraser);
            eraserOn = false;
        } else if (id == R.id.img_masc4) {
            selectedMascView.setPadding(0, 0, 0, 0);
            masc4View.setPadding(7, 7, 7, 7);
            selectedMascView = masc4View;
            selectedMascResId = R.drawable.masc_img4;
            mascView.setMaskResource(R.drawable.masc_img4);
            rubberView.setImageResource(R.drawable.masc_eraser);
            eraserOn = false;
        } else if (id == R.id.paint1) {
            // Each pen branch sets the stroke width from UiUtils.dpToPx of 12, 18 or 24 and swaps
            // icons: the old pen gets paint_un and the new pen gets its own drawable.
            mascView.setPaintSize(UiUtils.dpToPx(this, 12.0F));
            selectedPaintView.setImageResource(R.drawable.paint_un);
            paint1View.setImageResource(R.drawable.paint);
            selectedPaintView = paint1View;
        } else if (id == R.id.paint2) {
            mascView.setPaintSize(UiUtils.dpToPx(this, 18.0F));
            selectedPaintView.setImageResource(R.drawable.paint_un);
            paint2View.setImageResource(R.drawable.paint2);
            selectedPaintView = paint2View;
        } else if (id == R.id.paint3) {
            mascView.setPaintSize(UiUtils.dpToPx(this, 24.0F));
            selectedPaintView.setImageResource(R.drawable.paint_un);
            paint3View.setImageResource(R.drawable.paint3);
            selectedPaintView = paint3View;
        } else if (id == R.id.img_rubber) {
            // Leaving erase mode reapplies the remembered mask, which also restores SRC mode;
            // entering erase mode removes the thumbnail highlight so no mask looks active.
            if (eraserOn) {
                rubberView.setImageResource(R.drawable.masc_eraser);
                mascView.setMaskResource(selectedMascResId);
                eraserOn = false;
            } else {
                selectedMascView.setPadding(0, 0, 0, 0);
                rubberView.setImageResource(R.drawable.masc_eraser_forc);
                mascView.eraseMode();
                eraserOn = true;
            }
        } else if (id == R.id.over) {
            // The name is the current time in milliseconds plus .jpg, in the app's external
            // Pictures directory.
            outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            mascView.invalidate();
            // exportBitmap builds its own bitmap, and the drawing cache is not read here.
            mascView.setDrawingCacheEnabled(true);
            if (!outputFile.exists()) {
                try {
                    // A failure here is only logged; FileOutputStream creates the file itself when
                    // it can.
                    outputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Export and finish happen only if the stream opens and closes; an IOException keeps
            // the activity open.
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                // Quality 100; the image takes the size of MascView's stored source bitmap, not
                // the view's size.
                mascView.exportBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                // Cleared so that a later close does not report a file that was never written.
                outputFile = null;
                return;
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_masc);
        initViews();
    }

}
