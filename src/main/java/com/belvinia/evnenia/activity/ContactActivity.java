/*
 * Shows the contact list with a search box placed in the list header. Contacts are reloaded from
 * ContactDao on every resume, and ContactManager is asked to fetch them once on create, with
 * results going to ContactSearchCallback. filterContacts narrows the shared users list in place,
 * matching the keyword against the nickname, then its full pinyin, then its pinyin initials, and
 * gives each hit highlight ranges for UserListAdapter. Dialog id 1 offers a delete item bound per
 * show to a User, and deleteUser hands that user to ContactManager.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.UserListAdapter;
import com.belvinia.evnenia.dao.ContactDao;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.manager.ContactManager;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.PinyinUtils;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.view.ListCallback;
import com.belvinia.evnenia.view.ListDialog;
import com.belvinia.evnenia.view.PullDownListView;
import com.belvinia.evnenia.view.customfont.MyEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 联系人页面
 */
public class ContactActivity extends BaseActivity{
	
	InputMethodManager inputMethodManager;
	// 联系人管理类
	ContactManager contactManager;
	PullDownListView listView;
	UserListAdapter adapter;
	MyEditText searchEdit;
	/**
	 * Trimmed, lower-cased keyword set by filterContacts and read by the three add*Match helpers,
	 * so it must be set before they run.
	 */
	String searchKeyword;
	//存放联系人及搜索的结果
	ArrayList<User> users = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarTint = true;
		setContentView(R.layout.contact);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The callback is attached before requestContacts runs at the end of onCreate, so fetched
		// results reach ContactSearchCallback.
		contactManager = new ContactManager(activity);
		contactManager.setCallback(new ContactSearchCallback(this));
		listView = (PullDownListView) findViewById(R.id.listview);
		//搜索
		ViewGroup head = (ViewGroup) getLayoutInflater().inflate(R.layout.contact_head, null);
		searchEdit = (MyEditText) head.findViewById(R.id.edit_search);
		listView.addHeaderView(head);
		//点击顶部使搜索框获取焦点
		head.setOnClickListener(new ContactHeadClickListener(this));
		searchEdit = (MyEditText) findViewById(R.id.edit_search);
		searchEdit.setOnFocusChangeListener(new SearchFocusListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		// The adapter holds this same users instance, so clearing and refilling users changes what
		// the list shows once the adapter is notified.
		adapter = new UserListAdapter(activity, users);
		listView.setAdapter(adapter);
		//点击/拖动 隐藏软键盘
		listView.setScrollListener(new ContactScrollListener(this));
		//下拉操作
		listView.setRefreshListener(new ContactRefreshListener(this));
		adapter.setItemClickListener(new ContactItemClickListener(this));
		adapter.setItemLongClickListener(new ContactItemLongClickListener(this));
		contactManager.requestContacts();
	}
	
	
	@Override
	protected void onResume() {
		// Also runs right after the first onCreate, so the locally stored contacts show before
		// requestContacts answers.
		reloadContacts();
		super.onResume();
	}

	final void reloadContacts(){
		// Clear then addAll keeps the list instance the adapter holds; it also drops any earlier
		// filter result.
		users.clear();
		ArrayList<User> tlist = ContactDao.getContacts(activity);
		users.addAll(tlist);
		adapter.notifyDataSetChanged();
		// The hint count follows users.size() after the reload; 12 contacts give a hint built from
		// StringUtils.formatCount(12).
		updateSearchHint();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// 列表弹窗
		case 1:
			// Managed dialogs are created once per id, so this one-item dialog is reused and the
			// pressed user is bound later in onPrepareDialog.
			dialog = new ListDialog(this);
			((ListDialog) dialog).setItems(new String[]{getString(R.string.str_delete)});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 1:
			ListDialog ldialog = (ListDialog) dialog;
			// args must carry a Serializable User under "item"; a null args would throw here.
			final User item = (User) args.getSerializable("item");
			ldialog.setItemListener(new ContactDeleteListener(this, item));
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	
	final  void updateSearchHint() {
		searchEdit.setHint(getString(R.string.contact_search_hint, StringUtils.formatCount(users.size())));
	}

	
	@Override
	protected final void applyStatusBarTint(FrameLayout container, int statusBarHeight) {
		super.applyStatusBarTint(container, statusBarHeight);
		View v = findViewById(R.id.title_bar);
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
		// Height and top padding both grow by the status bar height, so the bar's content keeps
		// its original size below the tinted status bar.
		layoutParams.height += statusBarHeight;
		v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + statusBarHeight, v.getPaddingRight(), v.getPaddingBottom());
		v.setLayoutParams(layoutParams);
		// Dark status bar icons are requested only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarUtil.setActivityStatusBarDark(this, true);
		}
	}



	/**
	 * An empty keyword returns without touching users. Each user is tried against the name, then
	 * the full pinyin, then the initials, and the first success adds it once.
	 */
	protected final void filterContacts(String keyword) {
		if(StringUtils.isEmpty(keyword)){
			return;
		}
		keyword = keyword.toLowerCase();
		searchKeyword = StringUtils.trimWhitespace(keyword).toLowerCase();
		ArrayList<User> tempArray = new ArrayList<User>();
		for (User user : users) {
			boolean contained = false;
			String name = user.getNick();
			name = name.toLowerCase();
			// The helpers treat each pair's name as a slice of the displayed nickname and its
			// value as the text the keyword is compared with.
			ArrayList<NameValuePair> nvs = PinyinUtils.toPairs(name);
			String allname = PinyinUtils.getFullPinyin(nvs);//拼音名称
			String headname = PinyinUtils.getInitials(nvs);//拼音首字母
			String name1 = StringUtils.trimWhitespace(name).toLowerCase();//名字
			if (name1.contains(searchKeyword)) {
				contained = addNameMatch(tempArray, user, name1);
				if (contained) {
					continue;
				}
			}
			if (!contained) {
				contained = addSubstringMatch(tempArray, user, nvs, allname);
				if (contained) {
					continue;
				}
			}
			if (!contained) {
				contained = addPinyinMatch(tempArray, user, nvs, headname);
			}
		}
		// users is replaced in place with the matches; the adapter is not notified here.
		users.clear();
		users.addAll(tempArray);
	}

	/**
	 * Add 首字母匹配
	 */
	private boolean addPinyinMatch(ArrayList<User> tempArray, User user, ArrayList<NameValuePair> nvs,
			String headname) {
		boolean isMatched = false;
		// Assumes one initial per pair, so the index in headname is a pair index. With
		// one-character names and initials "zsf", keyword "sf" gives index 1, start 1, and ranges
		// [1,2] and [2,3].
		if(headname.contains(searchKeyword)){
			int index = headname.indexOf(searchKeyword);
			int findAllDisplayPosition = 0;
			for (int j = 0; j < nvs.size(); j++) {
				NameValuePair nv = nvs.get(j);
				if(j<index){
					findAllDisplayPosition += nv.getName().length();
				}
			}
			int keywordlen = searchKeyword.length();
			ArrayList hightlights = new ArrayList();
			for (int j = 0; j < keywordlen; j++) {
				NameValuePair nv = nvs.get(j);
				hightlights.add(new int[]{findAllDisplayPosition,findAllDisplayPosition+1});
				findAllDisplayPosition+= nv.getName().length();
			}
			
			user.setHighlights(hightlights);
			tempArray.add(user);
			isMatched = true;
		}
		return isMatched;
	}

	/**
	 * Add 全拼匹配
	 */
	private boolean addSubstringMatch(ArrayList<User> tempArray, User user, ArrayList<NameValuePair> nvs, String allname) {
		boolean isMatched = false;
		// A hit in allname only counts if some pair's value starts the keyword or is started by
		// it; otherwise false is returned and the initials test runs next.
		if (allname.contains(searchKeyword)) {
			int sepIndex = -1;
			int findAllDisplayPosition = 0;
			for (int j = 0; j < nvs.size(); j++) {
				NameValuePair nv = nvs.get(j);
				String name = nv.getName();
				String value = nv.getValue();
				if(searchKeyword.startsWith(value) || value.startsWith(searchKeyword)){
					sepIndex = j;
					break;
				}else{
					findAllDisplayPosition += name.length();
				}
			}
			if(sepIndex>=0){
				int keywordlen = searchKeyword.length();
				ArrayList hightlights = new ArrayList();
				int havehighlighted = 0;
				int restlen = keywordlen;
				// Each covered pair uses up its value length from the keyword. Fully covered pairs
				// add their whole name length, and the last partial one adds at most restlen.
				// Values "zhang","san" with one-character names and keyword "zhangs" give the
				// range [0,2].
				for (int j = 0; j < nvs.size(); j++) {
					if(j>=sepIndex){
						NameValuePair nv = nvs.get(j);
						String name = nv.getName();
						int valuelen = nv.getValue().length();
						int namelen = name.length();
						if(keywordlen < valuelen){
							if(keywordlen>0){
								if(namelen>=restlen){
									havehighlighted += restlen;
								}else{
									havehighlighted += namelen;
								}
							}else{
								break;
							}
						}else{
							havehighlighted += namelen;
						}
						restlen = keywordlen - valuelen;
						keywordlen -= valuelen;
					}
				}
				hightlights.add(new int[]{findAllDisplayPosition,findAllDisplayPosition+havehighlighted});
				user.setHighlights(hightlights);
				tempArray.add(user);
				isMatched = true;
			}
		}
		return isMatched;
	}

	/**
	 * Add 姓名匹配成功
	 * @param tempArray 匹配结果
	 * @param user 联系人
	 * @param name1 处理后的名字
	 */
	private boolean addNameMatch(ArrayList<User> tempArray, User user,
			String name1) {
		boolean isMatched = false;
		// Highlights only the first occurrence, in the trimmed name: name1 "abcd" with keyword
		// "bc" gives [1,3].
		if (name1.contains(searchKeyword)) {
			ArrayList hightlights = new ArrayList();
			int index = name1.indexOf(searchKeyword);
			int best = index;
			hightlights.add(new int[]{best,best+searchKeyword.length()});
			user.setHighlights(hightlights);
			tempArray.add(user);
			isMatched = true;
		}
		return isMatched;
	}

	
	/**
	 * Shows the loading dialog and then asks ContactManager to delete; the local users list is not
	 * changed here.
	 */
	protected final void deleteUser(User user) {
		showLoadingDialog();
		contactManager.deleteContact(user);
	}

}
