/*
 * Opens a single category screen described by an OperationInfo passed in the intent under
 * "operation". Without that extra, only the layout is set. initViews reports a channel, sets the
 * title and chooses a fragment by category id: 201 gives NewHotFragment with the HOT type, 202
 * gives TopicFragment with the TOPIC type, and other ids add nothing. A fragment already
 * registered under the computed tag is reused, and in that case no new fragment is added or asked
 * to load.
 */
package com.belvinia.evnenia.mine;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.frament.NewHotFragment;
import com.belvinia.evnenia.frament.TopicFragment;
import com.belvinia.evnenia.mine.view.TitleView;

public class OperationActivity extends BaseActivity
{
    private TitleView titleView;
    private FragmentManager fragmentManager;
    public BaseFrament currentFragment;
    private OperationInfo operationInfo;

    private void initViews()
    {
        // Called for every id, so id 201 calls it with "5" twice and id 202 calls it with "5" and
        // then "14".
        new AccountHelper(this).reportChannel(
                "5");
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(operationInfo.getName());
        titleView.setType(TitleView.Type.ONLYBACK);
        titleView.backButton.setOnClickListener(new OperationBackListener(this));
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = null;
        CategoryInfo item = new CategoryInfo();
        item.setTitle(operationInfo.getName());
        item.setId(operationInfo.getCateTypeId());
        item.setIsSubject(false);
        // The tag depends only on the category name; for example, a name of "news" gives
        // "main_tab_category_news".
        String tabInfoTag = "main_tab_category_" + operationInfo.getCateTypeName();
        currentFragment = (BaseFrament) fragmentManager.findFragmentByTag(tabInfoTag);
        if (operationInfo.getCateTypeId() == 201)
        {
            // 最新
            item.setCateType(CategoryInfo.CateType.HOT);
            new AccountHelper(this).reportChannel(
                    "5");
            // A fragment found by tag, for example after the activity is recreated, ends the
            // method here, after the channel report but before any transaction or loadData call.
            if (currentFragment != null)
                return;
            currentFragment = NewHotFragment.newInstance(item);
        }
        else if (operationInfo.getCateTypeId() == 202)
        {
            // 专题
            item.setCateType(CategoryInfo.CateType.TOPIC);
            new AccountHelper(this).reportChannel(
                    "14");
            if (currentFragment != null)
                return;
            currentFragment = TopicFragment.newInstance();
        }
        else
        {
            // For ids other than 201 and 202, the title is set but no fragment is added.
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.fragment_container, currentFragment,
                tabInfoTag);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but it
        // only schedules the transaction.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentTransaction.show(currentFragment);
        // Only a newly created fragment is asked to load here.
        currentFragment.loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operation_activity);
        operationInfo = (OperationInfo) getIntent().getParcelableExtra("operation");
        // If the extra is missing, initViews is never run, so the title and fragment stay unset.
        if (operationInfo == null){
            return;
        }
        initViews();
    }
}
