package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.entity.Link;

/**
 * Saves links to the user's favorites and takes them out: LinkApi.toggleSaveLink under the names
 * the person center uses.
 */
public class FavoritesRequest extends LinkApi {

    public FavoritesRequest(Context context) {
        super(context);
    }

    public void addFavorites(int requestId, Link link) {
        toggleSaveLink(requestId, link, true);
    }

    public void removeFavorites(int requestId, Link link) {
        toggleSaveLink(requestId, link, false);
    }
}
