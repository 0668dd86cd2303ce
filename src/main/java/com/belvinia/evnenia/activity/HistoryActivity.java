/*
 * Shows the browse-history list: one list fragment sits in the fragment container under a title
 * bar whose back icon closes the screen. Analytics are reported on resume and on pause. The
 * fragment is looked up by tag before a new one is built, so a fragment the manager already holds
 * is reused rather than duplicated.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.frament.HotLinksFragment;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.view.TitleView;

public class HistoryActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	private BaseFragment fragment;
	
	private TitleView titleView;
	private CategoryInfo categoryInfo;
	
	private void initContent() {
		name = "最近浏览";
		categoryInfo = new CategoryInfo();
		categoryInfo.setTitle(getString(R.string.browse_history));
		categoryInfo.setCateType(CategoryInfo.CateType.HISTORY);
		
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(categoryInfo.getTitle());
		titleView.getLeftImg().setOnClickListener(v -> finish());
		
		fragmentManager = getSupportFragmentManager();
		// The tag includes the HISTORY type name, and the lookup below depends on it matching the
		// tag used when the fragment was added.
		String mTag = "person_center_" + categoryInfo.getCateType().getTypeName();

		fragment = (BaseFragment) fragmentManager.findFragmentByTag(mTag);
		// A null result means no fragment with this tag exists yet, for example on a first launch
		// rather than a restore, so a new list is created.
		if(fragment == null) {
			fragment = HotLinksFragment.newInstance("0", "最近浏览");
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The add and the first load happen only for a fragment not yet attached; a restored
		// fragment that is already added is left as it is.
		if(!fragment.isAdded()) {
			transaction.add(R.id.fragment_container, fragment, mTag);
			transaction.commitAllowingStateLoss();
			transaction.show(fragment);
			fragment.load();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_main);
		
		initContent();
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
}
