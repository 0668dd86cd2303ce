/*
 * Trims the text off the UI thread, then back on the UI thread either rejects empty text with a
 * prompt or sends it through a CommentRequest. Every path ends in done(), so the comment panel
 * does not stay hidden after a send, a failure or an empty input.
 */
package com.belvinia.evnenia.activity;

import android.os.AsyncTask;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.CommentRequest;
import com.belvinia.evnenia.util.manager.ToastUtils;

/**
 * Sends the given text as a comment on the link on screen, then brings the comment panel back in
 * place of the loading panel.
 */
class SubmitCommentTask extends AsyncTask<String, Void, String> {
    private final ContentActivity activity;

    SubmitCommentTask(ContentActivity activity, String linkTitle) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... texts) {
        // With no argument or a null one the result is "", which onPostExecute treats as empty
        // input; for example "  hi " becomes "hi".
        return texts.length > 0 && texts[0] != null ? texts[0].trim() : "";
    }

    @Override
    protected void onPostExecute(String text) {
        // Whitespace-only text trims to "" and is never sent.
        if (text.isEmpty()) {
            ToastUtils.show(activity, R.string.input_content);
            done();
            return;
        }
        CommentRequest request = new CommentRequest(activity);
        request.setCallback(new ApiCallback() {
            @Override
            public <T> void onSuccess(int requestCode, ApiResult<T> result) {
                // The panels are switched back before the toast, on success as on failure.
                done();
                ToastUtils.show(activity, R.string.send_comment_success);
            }

            @Override
            public <T> void onFailure(int requestCode, ApiResult<T> result) {
                done();
                // A code that handleSpecialCode deals with is not also shown as the server's raw
                // message.
                if (!activity.handleSpecialCode(activity, result.getCode())) {
                    ToastUtils.show(activity, result.getMessage());
                }
            }
        });
        request.sendComment(1, activity.link.getId(), text, 0);
    }

    private void done() {
        activity.findViewById(R.id.copyright_panel).setVisibility(View.GONE);
        activity.findViewById(R.id.comment_panel).setVisibility(View.VISIBLE);
    }
}
