/*
 * Sets the logged-in user's chat price on the server from a string: updateCt runs in an ApiTask,
 * checks login and that the string parses as an int, posts it, and only after a success (code 1)
 * writes the new value into the stored user and into the result under "ct".
 */
package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.entity.User;

import app.chat.db.UserSettings;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The price (ct) others pay to open a chat with the logged-in user.
 */
public class CtApi extends ApiBase {

    public CtApi(Context context) {
        super(context);
    }

    /** Sets the chat price; on success the stored user has it too. */
    public void updateCt(final String ct, final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                // A value that is not a whole int, such as "12.5" or "", ends the request with
                // failure code 2 before anything is sent.
                try {
                    Integer.parseInt(ct);
                } catch (NumberFormatException e) {
                    return failure(2, "");
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("ct", ct));
                ApiResult result = post(context, "users/ct.json", params, ApiTask::readInfo);
                if (result.getCode() == 1) {
                    // Parsing again cannot throw here, since the string already passed the check
                    // above.
                    UserSettings settings = UserSettings.Companion.getInstance();
                    User user = settings.getUserOrDefault();
                    user.setCt(Integer.parseInt(ct));
                    settings.saveUser(user);
                    result.putInt("ct", Integer.parseInt(ct));
                }
                return result;
            }
        }.start();
    }
}
