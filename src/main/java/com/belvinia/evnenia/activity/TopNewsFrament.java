/*
 * Shows a pull-to-refresh list of Subject items for one hot channel, held in the subjects list
 * that the adapter displays and OfflineManager loads and saves under hotKey. initListView wires
 * the list view, adapter, cache listener and scroll listener, and creates subjectCache.
 * refreshData and onStop both use subjectCache, so they expect initListView to have run.
 * refreshData loads cached subjects, redraws and, when the list exists, posts RefreshDelayTask
 * after 300 ms, while onStop saves the current subjects.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.SubjectListAdapter;
import com.belvinia.evnenia.manager.MessageCallback;
import com.belvinia.evnenia.manager.OfflineManager;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.view.PullRefreshListView;

import java.util.ArrayList;

public class TopNewsFrament extends BaseFrament{
	
	/**
	 * Joined with hotKey to make the list's last-update key, e.g. "preloadtime_hot_24hr".
	 */
	static String cachePrefix = "preloadtime_";
	String channel = "24hr";//默认为24小时热度最高
	String hotKey = "hot_24hr";//默认为24小时热度最高
	OfflineManager subjectCache;
	PullRefreshListView listView;
	/**
	 * This one list is given to the adapter and is filled and saved by subjectCache.
	 */
	ArrayList subjects = new ArrayList();
	
	View rootView;
	/**
	 * hotKey is built from the channel, e.g. "24hr" gives "hot_24hr". It is used both as the cache
	 * key and in the last-update key. The channel is kept in the arguments, so a page re-created
	 * through the no-argument constructor after a rotation reads it back in onCreate.
	 */
	public TopNewsFrament(){
	}

	public TopNewsFrament(String channel){
		Bundle args = new Bundle();
		args.putString("channel", channel);
		setArguments(args);
		this.channel = channel;
		this.hotKey = "hot_"+channel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments override the field defaults. With no arguments the page keeps "24hr".
		if(getArguments() != null){
			channel = getArguments().getString("channel");
			hotKey = "hot_"+channel;
		}
	}
	
	final void refreshAdapter(){
		if(listView != null){
			BaseAdapter listAdapter = listView.getAdapter();
			// The list may not have an adapter yet, for example before initListView has set one.
			if(listAdapter != null){
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout params on the layout's root element are not applied.
		rootView =  inflater.inflate(R.layout.top_news_frament, null);
		return rootView;
	}
	
	@Override
	public void onStop() {
		subjectCache.saveSubjects(subjects,hotKey);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		refreshAdapter();
		super.onResume();
	}
	
	@Override
	protected final void refreshData() {
		super.refreshData();
		subjectCache.loadSubjects(subjects, hotKey);
		refreshAdapter();
		if(listView != null){
			// The task holds this fragment and runs on the main thread 300 ms after the cached
			// data is shown.
			new Handler().postDelayed(new RefreshDelayTask(this), 300);
		}
	}
	/**
	 * Built with the fragment, so the listener exists before initListView hands it to
	 * subjectCache.
	 */
	private MessageCallback cacheListener = new SubjectCacheListener(this);
	@Override
	protected final void initListView(Bundle savedInstanceState) {
		super.initListView(savedInstanceState);
		listView = (PullRefreshListView) rootView.findViewById(R.id.listview);
		subjectCache = new OfflineManager(getActivity());
		subjectCache.setListener(cacheListener);
		Subject subject = new Subject();
		// This default Subject is passed to the adapter along with the list data.
		subject.initDefaults();
		listView.setLastUpdateKey(cachePrefix + hotKey);
		SubjectListAdapter listAdapter = new SubjectListAdapter(getActivity(),listView);
		listAdapter.setData(subjects);
		listAdapter.setSubject(subject);
		listView.setAdapter(listAdapter);
		
		listView.setScrollListener(new SubjectScrollListener(this));
	}

	
	
	
}
