/*
 * Shows a menu of three publish kinds: each choice opens the matching screen and closes this one,
 * and tapping the background layout closes it without a choice. Text and image go straight to
 * PublishActivity, while a link first goes to PublishLinkActivity, which forwards the topic extras
 * itself.
 */
package com.belvinia.evnenia.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;

public class PublishSelectActivity extends BaseActivity {
    private RelativeLayout publishLayout;
    private Intent intent;
    private String topicId,topicName;


    /**
     * Adds the topic only when topicId is set; topicName is then copied even if it is null. The
     * same intent is returned so calls can be chained.
     */
    private Intent attachTopic(Intent intent) {
        if (topicId != null) {
            intent.putExtra("topicId", topicId);
            intent.putExtra("topicName", topicName);
        }
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId=getIntent().getStringExtra("topicId");
        topicName=getIntent().getStringExtra("topicName");
        setContentView(R.layout.activity_pub);

        publishLayout = (RelativeLayout) findViewById(R.id.rl_main);
        publishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void pubText(View view) {
        intent = new Intent(this, PublishActivity.class);
        intent.putExtra("publish_type", PublishActivity.Type.TEXT);
        attachTopic(intent);

        startActivity(intent);
        finish();
    }
    public void pubPic(View view) {
        intent = new Intent(this, PublishActivity.class);
        intent.putExtra("publish_type", PublishActivity.Type.IMAGE);
        attachTopic(intent);

        startActivity(intent);
        finish();
    }

    public void pubLink(View view) {
        intent = new Intent(this, PublishLinkActivity.class);
        // This publish_type extra goes along to PublishLinkActivity, whose onCreate reads only the
        // topic extras.
        intent.putExtra("publish_type", PublishActivity.Type.LINK);
        attachTopic(intent);

        startActivity(intent);
        finish();
    }
}
