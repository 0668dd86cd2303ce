/*
 * Shows one list of the signed-in user's own actions (published, favorites, upvoted or commented),
 * chosen by the "type" extra. onCreate reads the type, and initViews sets the matching title and
 * installs a MyActionFrament set up for the user's own centre with the stored user. The fragment
 * loads its data only on first focus.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiRequest;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.MyActionFrament;
import com.belvinia.evnenia.view.footer.FragmentCallback;
import com.belvinia.evnenia.view.customfont.TextView;

public class MyActionActivity extends BaseActivity  {
	
	private FragmentCallback adapter;
	/**
	 * Overwritten in onCreate by the intent's "type" extra before initViews reads it; if the extra
	 * is absent the cast yields null and no title is set.
	 */
	MyActionFrament.TabType actionType = MyActionFrament.TabType.FAVORITES;
	MyActionFrament fragment;
	
	private void initViews() {
		adapter = new FragmentCallback(this);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		if (actionType == MyActionFrament.TabType.PUBLISH) {
			titleText.setText(R.string.person_center_title_publish);
		} else if (actionType == MyActionFrament.TabType.FAVORITES) {
			titleText.setText(R.string.person_center_title_favorites);
		} else if (actionType == MyActionFrament.TabType.UP) {
			titleText.setText(R.string.person_center_title_up);
		} else if (actionType == MyActionFrament.TabType.COMMENT) {
			titleText.setText(R.string.person_center_title_comment);
		}
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment = new MyActionFrament();
		fragment.setTabType(actionType);
		fragment.setSelfCenter(true);
		User user = new User();
		// Fills a new User through loadUser and hands it to the fragment.
		new ApiRequest(activity).loadUser(user);
		fragment.setUser(user);
		fragment.setCallback(adapter);
		transaction.replace(R.id.fragment, fragment);
		// Commits allowing state loss, so the transaction still commits if the activity's state
		// has already been saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void applyStatusBarTint(FrameLayout layout, int heightOfStatusBar) {
		super.applyStatusBarTint(layout, heightOfStatusBar);
		View titleBar = findViewById(R.id.title_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
		params.height += heightOfStatusBar;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + heightOfStatusBar
				, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		titleBar.setLayoutParams(params);
	}
	
	@Override
	protected void onFirstFocus() {
		// Data loading is deferred until the window first gains focus, after the fragment was
		// added in onCreate.
		fragment.loadData();
	}
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarTint = true;
        
        setContentView(R.layout.my_action_activity);
        // This assignment must come before initViews, which picks the title and the fragment's tab
        // from actionType.
        actionType = (MyActionFrament.TabType) getIntent().getSerializableExtra("type");
        initViews();
    }

}
