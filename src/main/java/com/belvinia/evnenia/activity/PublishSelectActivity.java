/*
 * Lets the user pick what to publish and hands off to the matching screen. Each pub method builds
 * an intent with a publish_type value, adds the topic extras this screen received, starts the
 * screen and finishes this chooser. The image path needs both storage permissions first, asking
 * through PermissionUtil and launching from its callback once they are granted.
 */
package com.belvinia.evnenia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.PermissionUtil;
import com.belvinia.evnenia.util.TypeUtil;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 发布类型选择
 */
public class PublishSelectActivity extends BaseActivity {
    private Intent intent;
    private String topicId;
    private String topicName;

    /**
     * Copies topic id and name only when an id was given; the same intent is changed and returned.
     */
    private Intent appendTopicExtras(Intent intent) {
        if (topicId != null) {
            intent.putExtra("topicId", topicId);
            intent.putExtra("topicName", topicName);
        }
        return intent;
    }

    private RelativeLayout cancelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId = getIntent().getStringExtra("topicId");
        topicName = getIntent().getStringExtra("topicName");
        setContentView(R.layout.pop_window_pub_layout);
        final PublishSelectActivity activity = this;
        cancelLayout = (RelativeLayout) this.findViewById(R.id.popwindow_cancel);
        // The cancel area just closes the chooser.
        cancelLayout.setOnClickListener(view -> activity.finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    public void pubLink(View view) {
        intent = new Intent(this, PublishLinkActivity.class);
        intent.putExtra("publish_type", TypeUtil.PublishType.LINK);
        appendTopicExtras(intent);
        startActivity(intent);
        finish();
    }

    public void pubPic(View view) {
        String[] permArray = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both permissions already granted, the image screen opens at once.
        if (EasyPermissions.hasPermissions(activity, permArray)) {
            intent = new Intent(this, PublishImageActivity.class);
            intent.putExtra("publish_type", TypeUtil.PublishType.IMAGE);
            appendTopicExtras(intent);
            startActivity(intent);
            finish();

        } else {
            // The callback repeats the same launch steps after the permissions are granted.
            PermissionUtil.instance.request(activity, permArray, () -> {
                //允许了，跳转
                intent = new Intent(this, PublishImageActivity.class);
                intent.putExtra("publish_type", TypeUtil.PublishType.IMAGE);
                appendTopicExtras(intent);
                startActivity(intent);
                finish();
                return null;
            });
        }

    }

    /**
     * Text publishing uses PublishLinkAndText, the same screen the link flow reaches after a title
     * fetch.
     */
    public void pubText(View view) {
        intent = new Intent(this, PublishLinkAndText.class);
        intent.putExtra("publish_type", TypeUtil.PublishType.TEXT);
        appendTopicExtras(intent);
        startActivity(intent);
        finish();
    }
}
