package com.belvinia.evnenia.util;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.activity.search.BaseResultAdapter;
import com.belvinia.evnenia.entity.Link;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;

/**
 * Follows what the user does with the video players of one screen (init): when a video ends, the
 * lists on screen are redrawn so their players show the end state. Also gives players their title
 * text.
 */
public class JCUserActionManager implements JCUserAction {
    private static JCUserActionManager instance;

    private Activity activity;
    private RecyclerView.Adapter<?> adapter;
    private BaseResultAdapter searchAdapter;

    public static synchronized JCUserActionManager getInstance() {
        if (instance == null) {
            instance = new JCUserActionManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setSearchAdapter(BaseResultAdapter searchAdapter) {
        this.searchAdapter = searchAdapter;
    }

    /** The link's title, followed by the video's length when known. */
    public String formatVideoTitle(Link link, int screen, String duration) {
        String title = link.getTitle() == null ? "" : link.getTitle();
        return StringUtils.isEmpty(duration) ? title : title + "  " + duration;
    }

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        if (type != ON_AUTO_COMPLETE || (activity != null && activity.isFinishing())) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }
}
