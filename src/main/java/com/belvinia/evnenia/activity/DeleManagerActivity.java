/*
 * Shows a two-tab pager for one topic, with the topic id taken from the extra that start() writes.
 * The first tab holds DeleteFragment in mode 0 under the publish title, and the second holds mode
 * 1 under the comment title. Tabs load lazily: the first loads on creation, and each other one
 * loads when its page is selected.
 */
package com.belvinia.evnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.databinding.ActivityDeleManagerBinding;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.frament.DeleteFragment;
import com.belvinia.evnenia.view.tablayout.SliderLayout;

import java.util.ArrayList;

/**
 * A topic manager's list of the topic's deleted links and deleted comments, each of which can be
 * recovered (DeleteFragment mode 0 and 1).
 */
public class DeleManagerActivity extends BaseActivity {
    private static final String EXTRA_TOPIC_ID = "topicId";

    private ActivityDeleManagerBinding binding;
    /**
     * Indexed by page position; the page listener casts each entry to BaseFragment to load it.
     */
    private final ArrayList fragments = new ArrayList();

    public static void start(Activity activity, String topicId) {
        Intent intent = new Intent(activity, DeleManagerActivity.class);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDeleManagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String topicId = getIntent().getStringExtra(EXTRA_TOPIC_ID);

        binding.titleText.setText(R.string.atn_deleted);
        binding.imageView.setOnClickListener(v -> finish());

        // The add order sets the tab order: index 0 is mode 0 and index 1 is mode 1, matching the
        // titles below.
        fragments.add(DeleteFragment.Companion.newInstance(topicId, 0));
        fragments.add(DeleteFragment.Companion.newInstance(topicId, 1));
        ArrayList titles = new ArrayList();
        titles.add(getString(R.string.person_center_title_publish));
        titles.add(getString(R.string.person_center_title_comment));
        binding.viewPager.setAdapter(new ListFragmentAdapter(getSupportFragmentManager(), fragments, titles));
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // Moves the slider under the tabs as pages change; it is registered after the loading
        // listener.
        SliderLayout.SliderOnPageChangeListener slider = new SliderLayout.SliderOnPageChangeListener(binding.tabLayout, binding.sliderLayout);
        binding.viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) fragments.get(position)).load();
            }
        });
        binding.viewPager.addOnPageChangeListener(slider);
        ((BaseFragment) fragments.get(0)).load();
    }
}
