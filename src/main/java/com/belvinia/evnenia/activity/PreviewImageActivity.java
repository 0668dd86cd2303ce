/*
 * Shows the image at the "filePath" extra and reports how the screen was left: the send button
 * returns isSend with the decoded bitmap's width and height, while back returns the "reqCode"
 * extra (-1 if absent), both with RESULT_OK.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.ImageUtil;

public class PreviewImageActivity extends BaseActivity {

    private String filePath;
    private int reqCode;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Echoes the request code so the caller can match this back result.
        intent.putExtra("reqCode", this.reqCode);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filePath");
        reqCode = getIntent().getIntExtra("reqCode", -1);
        setContentView(R.layout.activity_preview_image);
        ImageView imgView = (ImageView) findViewById(R.id.image);
        //解码图片，获得宽高
        Bitmap bitmap = ImageUtil.decodeSampledFile(filePath, null);
        // These are the decoded bitmap's dimensions, which the send result carries back.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        imgView.setImageBitmap(bitmap);
        final PreviewImageActivity activity = this;
        findViewById(R.id.send_button).setOnClickListener((v -> {
            Intent intent = new Intent();
            intent.putExtra("isSend", true);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }));


    }
}
