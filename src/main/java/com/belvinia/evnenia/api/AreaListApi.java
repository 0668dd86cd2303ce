package com.belvinia.evnenia.api;

import android.content.Context;

/**
 * The area (region) lists of the discover page: LinkApi's area and category requests.
 */
public class AreaListApi extends LinkApi {

    public AreaListApi(Context context) {
        super(context);
    }
}
