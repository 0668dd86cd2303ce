/*
 * Lets the user turn scheduled offline download times on or off and add new times. The times are
 * listed in a ListView below a header that holds the switch row and the add button. The times come
 * from BootHelper, are sorted with OfflineTimeComparator and are shown by OfflineTimeAdapter.
 * updateTimeList reloads and re-sorts them when the switch is on, and empties them when it is off.
 * The add button opens a 24-hour TimePickerDialog whose choice goes to TimeSetListener.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.manager.BootHelper;
import com.belvinia.evnenia.view.customfont.Button;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 离线下载设置
 */
public class OfflineSettingActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private ListView listView;
	private CheckBox timeSwitch;
	private RelativeLayout timeSwitchLayout;
	private Button addButton;
	/**
	 * When the switch is on, updateTimeList replaces this list with a new object. When it is off,
	 * the list is cleared in place.
	 */
	ArrayList timeList;
	/**
	 * Built at field initialisation with this activity, before any view exists.
	 */
	BaseAdapter timeAdapter = new OfflineTimeAdapter(this);
    
	@Override
	protected final void applyStatusBarTint(FrameLayout main, int inset) {
		super.applyStatusBarTint(main, inset);
		View titleBar = this.findViewById(R.id.layout_title_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar
				.getLayoutParams();
		params.height += inset;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop()
				+ inset, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		titleBar.setLayoutParams(params);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		statusBarTint = true;
		setContentView(R.layout.offline_setting);

		//初始化时间列表
		timeList = BootHelper.getTimeList(this);
		
		sortTimeList();
		
        listView = (ListView) findViewById(R.id.listview);
        
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.offline_setting_heared, null);
        timeSwitch = (CheckBox) headerView.findViewById(R.id.check_time_switch);
        timeSwitchLayout = (RelativeLayout) headerView.findViewById(R.id.btn_time_switch);
        addButton = (Button) headerView.findViewById(R.id.btn_add);
        // The header is added before setAdapter, because older Android versions throw if a header
        // is added after the adapter. The header also takes list position 0.
        listView.addHeaderView(headerView);
        boolean isOn = BootHelper.isTimeSwitchOn(this);
        timeSwitch.setChecked(isOn);
        timeSwitchLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        
        // The listener is attached after setChecked(isOn), so setting the stored state does not
        // fire it.
        timeSwitch.setOnCheckedChangeListener(new TimeSwitchListener(this));
        
        listView.setAdapter(timeAdapter);
		
		// Applies the starting state. When the switch is off, the list just loaded is emptied and
		// the add button is hidden.
		updateTimeList(isOn);
	}

	final void updateTimeList(boolean switchOn){
		if(switchOn){
			addButton.setVisibility(View.VISIBLE);
			timeList = BootHelper.getTimeList(this);
			sortTimeList();
		}else{
			// INVISIBLE keeps the button's space in the header, so the row does not shift when it
			// is toggled.
			addButton.setVisibility(View.INVISIBLE);
			if(timeList != null){
				timeList.clear();
			}
		}
		// Both branches change the data, so the adapter is notified in either case.
		timeAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_time_switch:
			// Tapping the row toggles the box, which goes through TimeSwitchListener just like
			// tapping the box itself.
			timeSwitch.setChecked(!timeSwitch.isChecked());
			break;
		case R.id.btn_add:
			// showDialog keeps managed dialogs, so onCreateDialog builds id 1 once and later taps
			// reuse it.
			showDialog(1);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch (id) {
	    case 1:
			  dialog = new TimePickerDialog(this,
					  new TimeSetListener(this), 12, 0, true);
	      break;
	    default:
	    	dialog = super.onCreateDialog(id);
	      break;
	    }
		return dialog;
	}
	
	final void sortTimeList(){
		if(timeList != null){
			// Sorts in place. It does nothing when no list is loaded.
			Collections.sort(timeList, new OfflineTimeComparator(this));
		}
	}
	


	
}
