/*
 * Shows the link list of one subject from the OperationInfo passed in the intent, titled with its
 * name. initViews picks a fragment class by subject id, adds it under a tag built from the subject
 * name and starts its load. If a fragment with that tag already exists, it leaves everything as
 * is. The operation extra must be read before initViews, which uses it throughout.
 */
package com.belvinia.evnenia.mine;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.frament.AreaFragment;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.frament.LinkFragment;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.mine.view.TitleView;

public class SubjectActivity extends BaseActivity{
    private OperationInfo operationInfo;

    private FragmentManager fragmentManager;
    public BaseFrament currentFragment;

    private TitleView titleView;

    private void initViews() {
        new AccountHelper(this).setSource("11");
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setType(TitleView.Type.ONLYBACK);
        titleView.setTitle(operationInfo.getName());
        titleView.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        CategoryInfo info=new CategoryInfo(206, CategoryInfo.CateType.SUBJECT, operationInfo.getSubject());

        fragmentManager = getSupportFragmentManager();

        String tag="main_tab_subject_" + info.getSubject().getName();
        // A fragment already present under this tag is kept, and each branch below then returns
        // before adding or loading again.
        currentFragment = (LinkFragment) fragmentManager.findFragmentByTag(tag);
        // Subject id 0 gets MainLinkFragment, 1 gets AreaFragment, and any other id gets the plain
        // LinkFragment.
        switch (info.getSubject().getId()) {
            case 0:
                if (currentFragment == null)
                    currentFragment = MainLinkFragment.newInstance(info);
                else
                    return;
                break;
            case 1:
                if (currentFragment == null)
                    currentFragment = AreaFragment.newInstance(info);
                else
                    return;
                break;
            default:
                if (currentFragment == null)
                    currentFragment = LinkFragment.newInstance(info);
                else return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(R.id.frame_main, currentFragment,tag);
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, at the cost of that change being lost on restore.
        transaction.commitAllowingStateLoss();
        transaction.show(currentFragment);
        // Loading is started directly on the new fragment rather than waiting on its own
        // lifecycle.
        currentFragment.loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        operationInfo= (OperationInfo) getIntent().getParcelableExtra("operation");
        initViews();
    }
}
