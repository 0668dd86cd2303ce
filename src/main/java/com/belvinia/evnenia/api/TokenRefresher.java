package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.im.IMPush;
import com.belvinia.im.Token;

import app.chat.db.UserSettings;

/**
 * Gives the IM client a token again after the IM server refused the one it had. The IM token is
 * the signed-in user's access token (UserApi hands it over after a login).
 */
public class TokenRefresher {

    private final Context context;

    public TokenRefresher(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Hands the saved login's token to the IM client when it differs from the one the IM client
     * holds. Returns false when nobody is signed in or the refused token is the current one, so
     * that nothing reconnects with a token the server refuses.
     */
    public boolean refresh() {
        String token = UserSettings.Companion.getInstance().getAccessToken();
        if (StringUtils.isBlank(token) || token.equals(Token.getIMToken(context))) {
            return false;
        }
        IMPush.getInstance(context).setToken(token);
        return true;
    }
}
