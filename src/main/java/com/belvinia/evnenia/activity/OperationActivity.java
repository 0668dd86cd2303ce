/*
 * Shows one operation entry, read from the "operation" intent extra, as a titled page holding a
 * single list fragment. initContent turns the entry into a CategoryInfo. Depending on its category
 * type id, it then either reuses the fragment already registered under a tag or adds a new
 * hot-list or topic fragment and loads it. onResume and onPause report the page as opened and
 * closed through openUrl, but only while an entry is present.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.frament.HotTabFragment;
import com.belvinia.evnenia.frament.TopicFragment;
import com.belvinia.evnenia.view.TitleView;

import app.analytics.EventLogger;

public class OperationActivity extends BaseActivity {
    private TitleView titleView;

    private FragmentManager fragmentManager;

    public BaseFragment currentFragment;
    private OperationInfo operationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_dialog);
        // A missing extra yields null: the layout stays empty, initContent is skipped, and both
        // lifecycle reports are skipped as well.
        operationInfo = (OperationInfo) getIntent().getSerializableExtra("operation");
        if(operationInfo==null){
            return;
        }
        initContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page key is the class name, a hyphen, and the category type id, for example
        // "com.belvinia.evnenia.activity.OperationActivity-201". It is sent with true on resume and
        // false on pause.
        if(operationInfo!=null){
            openUrl(OperationActivity.this,false,OperationActivity.class.getName()+"-"+operationInfo.getCateTypeId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(operationInfo!=null){
            openUrl(OperationActivity.this,true,OperationActivity.class.getName()+"-"+operationInfo.getCateTypeId());
        }
    }

    private void initContent(){
        titleView = (TitleView)findViewById(R.id.titleView);
        titleView.setTitle(operationInfo.getName());
        titleView.getLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fragmentManager = this.getSupportFragmentManager();
        CategoryInfo categoryInfo = new CategoryInfo();
        categoryInfo.setTitle(operationInfo.getName());
        categoryInfo.setId(operationInfo.getCateTypeId());
        // The tag depends on the category type name; for example, a name of "hot" gives
        // "main_tab_category_hot". A fragment already registered under that tag is reused as it
        // is, with no new transaction or load call.
        String tag = "main_tab_category_" + operationInfo.getCateTypeName();
        currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = null;
        // Only ids 201 and 202 get a fragment; any other id leaves just the title set.
        if (operationInfo.getCateTypeId() == 201) {
            categoryInfo.setCateType(CategoryInfo.CateType.HOT);

            // The event is logged on every initContent for this type, whether the fragment is new
            // or reused.
            EventLogger.logEvent("5");

            if (currentFragment == null)
            {
                categoryInfo.setPageName("最热榜");
                currentFragment = HotTabFragment.newInstance(categoryInfo);

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.add(R.id.fragment_content, currentFragment, tag);
                // Unlike commit, commitAllowingStateLoss does not throw when the activity's state
                // has already been saved.
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction.show(currentFragment);
                // load is called only for a newly created fragment, right after the transaction is
                // committed.
                currentFragment.load();
            }
        }else if(operationInfo.getCateTypeId() == 202){
            categoryInfo.setCateType(CategoryInfo.CateType.TOPIC);

            // As with type 201, this event is logged even when the fragment is reused.
            EventLogger.logEvent("14");

            if (currentFragment == null)
            {
                currentFragment = TopicFragment.newInstance("发现话题-推荐话题");

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.add(R.id.fragment_content, currentFragment, tag);
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction.show(currentFragment);
                currentFragment.load();
            }
        }
    }
}
