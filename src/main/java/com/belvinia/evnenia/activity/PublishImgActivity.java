/*
 * Lets the user publish the image passed in the "file" intent extra, together with a caption and a
 * subject. Sending checks the file, its image type, the text and whether it contains URLs. It then
 * compresses the image in the background and uploads it through LinkPublisher while a progress
 * dialog is shown. The publish callback (type 1) closes the dialogs and re-enables sending. On
 * success it stores the link, opens CommentActivity and finishes. The dialogs are created through
 * showDialog ids 1 (progress), 2 (subject) and 3 (loading). The image file is deleted in
 * onDestroy.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.LinkPublisher;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.enums.ImageType;
import app.logging.Logger;
import app.network.CompatAsyncTask;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ItemActionDialog;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.SPScrollView;
import com.belvinia.evnenia.view.UploadProgressDialog;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class PublishImgActivity extends BaseActivity implements View.OnClickListener{
	private Button subjectButton;
	private Button sendButton;
	private SPEditText contentEditText;
	private TextView limitCounter;
	private File imageFile;
	private LinkPublisher publisher;
	private UploadProgressDialog progressDialog;
	private LoadingDialog loadingDialog;
	/**
	 * Insertion order is kept, so the subject dialog's item index and the key array index point to
	 * the same subject.
	 */
	private LinkedHashMap<Integer, String> subjectMap = new LinkedHashMap<Integer, String>(); 
	/**
	 * This default stays in effect unless both subjects were found, or the user picks one in the
	 * dialog.
	 */
	private int subjectId = 4;
	/**
	 * Kept so that cancelling the progress dialog can cancel the running upload.
	 */
	private AsyncTask<Object, Integer, ApiResult<Link>> publishTask;
	
	/**
	 * Only type 1 is handled. Both success and failure re-enable the send button and close any
	 * dialog that has been created.
	 */
	ApiCallback publishCallback = new ApiCallback(){
		@Override
		public <T> void onSuccess(int type, ApiResult<T> result) {
			if(type == 1){
				sendButton.setEnabled(true);
				if(progressDialog != null){
					progressDialog.cancel();
				}
				if(loadingDialog != null){
					loadingDialog.cancel();
				}
				ArrayList<T> publishResults = result.getList();
				// A null or empty result list counts as failure: a toast is shown and the screen
				// stays open with sending enabled again.
				if(publishResults != null && publishResults.size() > 0){
					ToastUtils.show(null, R.string.toast_publish_succeed);
					// The published link is handed over through EvneNiaApp.currentLink. This screen
					// finishes even when CommentActivity is not started.
					EvneNiaApp.currentLink = (Link) publishResults.get(0);
					Intent intent = new Intent(PublishImgActivity.this, CommentActivity.class);
					intent.putExtra("backToMain", true);
					intent.putExtra("needLoadLink", true);	
					if(EvneNiaApp.isAppRunning(PublishImgActivity.this)) {
						startActivity(intent);
					}
					PublishImgActivity.this.finish(); 	
										
				}else{
					ToastUtils.show(null, R.string.toast_publish_fail);
				}			
			}			
			
		}

		@Override
		public <T> void onFailure(int type, ApiResult<T> result) {
			if(type == 1){
				sendButton.setEnabled(true);
				if(progressDialog != null){
					progressDialog.cancel();
				}
				if(loadingDialog != null){
					loadingDialog.cancel();
				}
				int retCode = result.getCode();
				// If handleSpecialCode does not consume the code, -1 shows nothing, the listed
				// codes show their own toast, and any other code shows the generic failure text
				// with the server message.
				if(!handleSpecialCode(PublishImgActivity.this, retCode)){
					switch(retCode){
					case -1:
						break;
					case 30005:
						ToastUtils.show(null, R.string.toast_link_publish_over_interval_time);
						break;
					case 30011:
						ToastUtils.show(null, R.string.toast_pic_not_validate_image_type);
						break;
					case 30012:
						ToastUtils.show(null, R.string.toast_pic_upload_image_failure);
						break;
					case 30027:
						ToastUtils.show(null, R.string.toast_publish_title_has_link);
						break;
					case 11001:
						ToastUtils.show(null, R.string.toast_publish_has_sensitive_word);
						break;	
					default:
						ToastUtils.show(null, R.string.toast_publish_fail, result.getMessage());
						break;
					}
				}							
				
			}			
		}		
	};
	/**
	 * The counter shows (300 - byteCount) / 2 using integer division: 11 bytes gives 144, and 304
	 * bytes gives -2. If GBK is unsupported, the counter is left unchanged and an empty array is
	 * returned.
	 */
	private byte[] countGbkBytes(CharSequence s){
		byte[] ret = new byte[0];
		try {
			ret = s.toString().getBytes("GBK");
			int len = ret.length;
			// remaining input, shown in units of two GBK bytes
			limitCounter.setText((300 - len)/2+"");
		} catch (UnsupportedEncodingException e) {
			Logger.error("PublishImgActivity", e);
		}
		return ret;
	}
	
	/**
	 * All three callbacks refresh the counter, but only afterTextChanged trims the text. When the
	 * text is over 300 GBK bytes, everything past the length of the string returned by
	 * decodeTruncated is deleted. That delete fires the watcher again, which counts the shorter
	 * text.
	 */
	TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			byte[] gbkBytes = countGbkBytes(s);
			
			if(gbkBytes.length > 300){
				String temp = StringUtils.decodeTruncated(gbkBytes, 300, "GBK");
				if(s.length() > temp.length()){
					s.delete(temp.length(), s.length());					
				}
			}					
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
			countGbkBytes(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			countGbkBytes(s);	
		}		
	};
	private void initViews(){
		// An id that is missing from EvneNiaApp.sparseCache, or has an empty name, is left out of the
		// subject choices.
		int[] ids = {4,151};		
		for(int i=0;i<ids.length;i++){
			// Any exception while looking up a subject is swallowed, so that id is simply skipped.
			try{
				String name = EvneNiaApp.sparseCache.get(ids[i]).getName();
				if(StringUtils.isNotEmpty(name)){
					subjectMap.put(ids[i], name);
				}
			}catch (Exception e) {
				
			}
			
		}
		SPScrollView scrollView = (SPScrollView) findViewById(R.id.scrollview);
		contentEditText = (SPEditText) findViewById(R.id.edit);
		scrollView.bindEditText(contentEditText);
		limitCounter = (TextView) findViewById(R.id.tv_input_limit);
		// Counting an empty string sets the counter to its starting value of 150 before any text
		// is typed.
		countGbkBytes("");
		contentEditText.addTextChangedListener(textWatcher);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		subjectButton = (Button) findViewById(R.id.btn_subject);
		subjectButton.setOnClickListener(this);
		// Only when both ids were found is the first inserted key, 4, chosen and its name shown.
		// With one or no entries, subjectId stays 4 and the button keeps its layout text.
		if(subjectMap.size() > 1){
			subjectId = subjectMap.keySet().toArray(new Integer[2])[0];
			subjectButton.setText(subjectMap.get(subjectId));
		}
		// The preview needs a file of more than 1 byte and is decoded scaled to a 40 dp by 40 dp
		// bound; if the file is missing or too small, a toast is shown and no preview appears.
		if(imageFile != null && imageFile.exists() && imageFile.length() > 1L){
			ImageView imageView = (ImageView) findViewById(R.id.iv_img);
			Bitmap bitmap = ImageUtil.decodeScaledFile(imageFile.getAbsolutePath(), UiUtils.dpToPx(this, 40F), UiUtils.dpToPx(this, 40F));
			if(bitmap != null){
				imageView.setImageBitmap(bitmap);
			}
		}else{
			ToastUtils.show(this, R.string.toast_publish_img_file_null);
		}
	}
	
	@Override
	protected void applyStatusBarTint(FrameLayout container, int statusBarHeight){
		super.applyStatusBarTint(container, statusBarHeight);
		final View statusBar = findViewById(R.id.status_bar);
		LinearLayout.LayoutParams statusBarParams = (android.widget.LinearLayout.LayoutParams) statusBar.getLayoutParams();
		statusBarParams.height = statusBarHeight;
		statusBar.setBackgroundResource(R.color.bg_status_bar);
		statusBar.setLayoutParams(statusBarParams);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){			
		case R.id.btn_send:
			// The checks run in order: a file of at least 1 byte, a known image type, non-empty
			// text, then no URLs. Each failing check shows a toast and stops before sending is
			// disabled.
			if(imageFile == null || !imageFile.exists() || imageFile.length() < 1L){
				ToastUtils.show(this, R.string.toast_publish_img_file_null);	
				break;
			}
			ImageType imageType = ImageUtil.getImageType(imageFile);
			if(ImageType.UNKNOWN == imageType){
				ToastUtils.show(this, R.string.toast_publish_img_format_nonsupport);
				break;
			}
			final String text = contentEditText.getText().toString();
			if(StringUtils.isEmpty(text)){
				ToastUtils.show(this, R.string.toast_publish_img_edit_null);
				break;
			}
			Set<String> httpUrls = StringUtils.extractUrls(text);
			if(httpUrls!=null&&httpUrls.size()>0){
				ToastUtils.show(this, R.string.toast_publish_title_has_link);
				break;
			}
			// Sending stays disabled until compression fails, the publish callback runs, or the
			// upload is cancelled.
			sendButton.setEnabled(false);
			ToastUtils.show(PublishImgActivity.this, R.string.toast_publish_img_compressing);
			// The loading dialog cannot be cancelled while compressing; it is made cancelable only
			// from the progress dialog's cancel path.
			showDialog(3);
			if(loadingDialog != null){
				loadingDialog.setCancelable(false);
			}
			new CompatAsyncTask<Integer, Integer, Integer>(){
				@Override
				protected Integer doInBackground(Integer... params) {
					// The compressed result replaces imageFile. A null, missing or empty result
					// leads to the compress-failure toast in onPostExecute.
					imageFile = ImageUtil.compress(imageFile, 1000F);
					return 0;
				}

				@Override
				protected void onPostExecute(Integer result) {
					if(loadingDialog != null){
						loadingDialog.cancel();
					}
					if(imageFile != null && imageFile.exists() && imageFile.length() > 0L){
						showDialog(1);
						Link link = new Link();
						link.setTitle(text);
						link.setSubjectId(subjectId);
						// The task returned by publish is kept so that onCanceled can cancel it.
						// Progress updates are applied only while the progress dialog is showing.
						publishTask = publisher.publish(1, link, imageFile.getAbsolutePath(), new LinkPublisher.OnUploadProgressListener() {								
							@Override
							public void onProgress(int progress) {
								if(progressDialog != null  && progressDialog.isShowing()){
									progressDialog.setProgress(progress);
								}
							}
						});
					}else{
						ToastUtils.show(PublishImgActivity.this, R.string.toast_publish_img_compress_fail);
						sendButton.setEnabled(true);
					}
					super.onPostExecute(result);
				}
			}.executeCompat(0);
			break;
		case R.id.btn_subject:
			showDialog(2);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		statusBarTint = true;
		setContentView(R.layout.publish_img);
		publisher = new LinkPublisher(this);
		publisher.setCallback(publishCallback);
		// The file has to be read before initViews, which uses it for the preview.
		imageFile = (File) getIntent().getSerializableExtra("file");
		initViews();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case 1:
			progressDialog = new UploadProgressDialog(this){
				@Override
				protected void onCancelClick() {
					// Pressing cancel opens the loading dialog, now cancelable. Cancelling the
					// upload sets progress to -1, cancels publishTask with interruption and
					// re-enables sending.
					super.onCancelClick();
					showDialog(3);
					if(loadingDialog != null){
						loadingDialog.setCancelable(true);
					}
				}

				@Override
				public void onCanceled(UploadProgressDialog dialog){
					dialog.setProgress(-1);
					if(publishTask != null){
						publishTask.cancel(true);
					}
					sendButton.setEnabled(true);
				}				
			};
			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.dialog_publish_img_progress_title);
			progressDialog.setCancelText(R.string.str_cancle);
			dialog = progressDialog;
			break;
		case 2:			
			ItemActionDialog subjectDialog = new ItemActionDialog(this);
			// The item list is built once, from the subjects found in initViews, when this dialog
			// is first shown.
			String[] items = new String[subjectMap != null ? subjectMap.size() : 0];			
			subjectDialog.setItems(subjectMap.values().toArray(items));
			ItemActionDialog.OnActionSelectedListener listener = new ItemActionDialog.OnActionSelectedListener(){
				@Override
				public void onActionSelected(int which) {
					// The selected index is mapped back through the key order. With a single
					// subject the array is [id, null], and index 0 is still that id.
					subjectId = subjectMap.keySet().toArray(new Integer[2])[which];
					subjectButton.setText(subjectMap.get(subjectId));
				}				
			};
			subjectDialog.setOnActionSelectedListener(listener);
			dialog = subjectDialog;			
			break;
		case 3:
			loadingDialog = new LoadingDialog(this);
			dialog = loadingDialog;
			break;
		default:dialog=super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	protected void onDestroy() {
		// After a send, imageFile points to whatever file compress returned, so that is the file
		// deleted here.
		if(imageFile != null && imageFile.exists()){
			imageFile.delete();
		}
		super.onDestroy();
	}

}
