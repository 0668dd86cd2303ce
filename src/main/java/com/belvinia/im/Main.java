/*
 * Activity that shows the about layout and starts the IM services through IMPush with the
 * application context; a click on the view whose id matches the case closes it.
 */
package com.belvinia.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvinia.evnenia.R;

public class Main extends Activity implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.array.publish_select_img_source:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		IMPush.getInstance(getApplicationContext()).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
