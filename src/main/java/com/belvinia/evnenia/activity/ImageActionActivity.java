/*
 * Receives a title and a list of ImageBoxBean through launch, then shows the list in a
 * RecyclerView with a count. Rows can be dragged up or down to reorder them. Each drag swaps
 * entries in the images field itself. Every exit through onBackPressed puts that list into the
 * result with RESULT_OK, so the caller gets the new order. The title bar's back icon also goes
 * through onBackPressed.
 */
package com.belvinia.evnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.activity.adapter.ImageActionAdapter;
import com.belvinia.evnenia.databinding.ActivityImageActionBinding;
import com.belvinia.evnenia.view.img.ImageBoxBean;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;

/**
 * Shows the images of a post being written, under its title, and lets the user reorder them by
 * dragging each row's handle. Leaving the screen hands the list back under "ImageList".
 */
public class ImageActionActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_IMAGES = "ImageList";

    private ActivityImageActionBinding binding;
    private ArrayList<ImageBoxBean> images;

    /**
     * Starts the screen for a result; the caller receives the reordered list in onActivityResult
     * under requestCode.
     */
    public static void launch(Activity activity, int requestCode, String title, ArrayList<ImageBoxBean> images) {
        Intent intent = new Intent(activity, ImageActionActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityImageActionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A missing extra gives an empty list, so the count shows 0 and the screen still opens.
        images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        binding.titleView.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        binding.titleView.setLeftImagClick(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        binding.countText.setText(String.valueOf(images.size()));

        // Rows move only through the drag handle, which the adapter hands to startDrag.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                int fromPos = from.getAdapterPosition();
                int toPos = to.getAdapterPosition();
                // The data swap goes together with notifyItemMoved so the list and the rows stay
                // in step, and returning true tells ItemTouchHelper the move happened. Example:
                // dragging row 2 above row 1 swaps entries 2 and 1.
                Collections.swap(images, fromPos, toPos);
                recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(new ImageActionAdapter(this, images, touchHelper));
        touchHelper.attachToRecyclerView(binding.recyclerView);
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // setResult comes before super.onBackPressed because the result has to be set before the
        // activity finishes.
        result.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
