/*
 * Shows a single subject's content under a title bar, inside one fragment chosen by the subject's
 * id. start() wraps a Subject in an OperationInfo and launches the screen. onCreate reads that
 * OperationInfo back and, when present, builds the title and adds the fragment. onResume and
 * onPause pass a key built from the subject id to openUrl, with true and false respectively.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.frament.AreaFragment;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.frament.LinkFragment;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.view.TitleView;

import app.analytics.EventLogger;

public class SubjectActivity extends BaseActivity {
    public BaseFragment fragment;
    private FragmentManager fragmentManager;
    private OperationInfo operation;
    private TitleView titleView;

    private void initContent() {
        EventLogger.logPage("11");
        titleView=findViewById(R.id.activity_title);
        titleView.setTitle(operation.getName());
        titleView.getLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The subject from the intent is wrapped with a fixed id and the SUBJECT type; the
        // fragment receives this CategoryInfo.
        CategoryInfo categoryInfo = new CategoryInfo(206, CategoryInfo.CateType.SUBJECT, operation.getSubject());
        fragmentManager = getSupportFragmentManager();
        // The tag is keyed by subject name, so a fragment already restored by the FragmentManager
        // is found and not added twice.
        String tag = "main_tab_subject_" + categoryInfo.getSubject().getName();
        fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        int cateId = categoryInfo.getSubject().getId();
        // Id 0 gets MainLinkFragment, id 1 gets AreaFragment, and any other id gets LinkFragment;
        // all three branches add the fragment the same way.
        if (cateId != 0) {
            if (cateId == 1) {
                if (fragment == null) {
                    fragment = AreaFragment.newInstance(categoryInfo);

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(R.id.activity_subject_fragment_lay, fragment, tag);
                    ft.commitAllowingStateLoss();
                    // The show and load calls run only when a new fragment was created; a restored
                    // fragment is left as it is.
                    ft.show(fragment);
                    fragment.load();
                }
            } else {
                if (fragment == null) {
                    fragment = LinkFragment.newInstance(categoryInfo);

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(R.id.activity_subject_fragment_lay, fragment, tag);
                    ft.commitAllowingStateLoss();
                    ft.show(fragment);
                    fragment.load();
                }
            }
        } else {
            if (fragment == null) {
                fragment = MainLinkFragment.newInstance(categoryInfo);

                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(R.id.activity_subject_fragment_lay, fragment, tag);
                ft.commitAllowingStateLoss();
                ft.show(fragment);
                fragment.load();
            }
        }

    }

    /**
     * The subject's getName_cn value becomes the title that initContent shows later.
     */
    public static void start(Context context, Subject subject) {
        OperationInfo operationInfo = new OperationInfo(subject.getName_cn(), subject);
        Intent intent = new Intent(context, SubjectActivity.class);
        intent.putExtra("operation", operationInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        operation = (OperationInfo) getIntent().getSerializableExtra("operation");
        // Without an operation the screen stays with its bare layout; onPause and onResume check
        // the same null and skip their calls.
        if (operation == null){
            return;
        }
        initContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (operation == null) {
            return;
        }
        // The key is the class name plus the subject id, for example "...SubjectActivity-5";
        // onResume passes the same key with true.
        openUrl(this, false, SubjectActivity.class.getName() + "-" + operation.getSubject().getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (operation == null) {
            return;
        }
        openUrl(this, true, SubjectActivity.class.getName() + "-" + operation.getSubject().getId());
    }
}
