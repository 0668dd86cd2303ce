package com.belvinia.evnenia.api;

import android.content.Context;

/**
 * The section follow requests of the discover pages; its screens set a callback and call the
 * requests of SectionApi.
 */
public class FollowApi extends SectionApi {

    public FollowApi(Context context) {
        super(context);
    }
}
