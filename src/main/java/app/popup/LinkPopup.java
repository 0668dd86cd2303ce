/*
 * Full-screen transparent menu with favourite, share, copy, copy-link, report, block and
 * open-in-browser rows. bindLinks extracts http and https URLs from the text and sets labels and
 * row visibility. A click dismisses the popup and is forwarded to a CommentMenuCallback, except
 * open-in-browser, which launches a single link directly and hands zero or several links to
 * onOpenLinks.
 */
package app.popup;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import menu.CommentMenuCallback;

import java.util.ArrayList;

public class LinkPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private CTTextView favoriteView;
    private CTTextView shareView;
    private CTTextView copyView;
    private CTTextView reportView;
    private CTTextView blockView;
    private CTTextView openView;
    private CommentMenuCallback listener;
    private ViewGroup container;
    private View rootView;
    private CTTextView linkTextView;
    /**
     * URL strings found by the last bindLinks call; null until bindLinks runs.
     */
    private ArrayList links;

    public LinkPopup(Context context) {
        super(context);
        this.context = context;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.link_more_opt_popup_layout, null);
        container = rootView.findViewById(R.id.popup_container);
        copyView = rootView.findViewById(R.id.linkCopyTxt);
        favoriteView = rootView.findViewById(R.id.favoriteTxt);
        shareView = rootView.findViewById(R.id.shareTxt);
        reportView = rootView.findViewById(R.id.reportTxt);
        blockView = rootView.findViewById(R.id.blockTxt);
        openView = rootView.findViewById(R.id.openInBrowserTxt);
        linkTextView = rootView.findViewById(R.id.link_text);

        favoriteView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        blockView.setOnClickListener(this);
        openView.setOnClickListener(this);

        this.setContentView(rootView);
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Consumes touches on the root view that no row takes, closing the popup.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LinkPopup.this.dismiss();
                return true;
            }
        });
    }

    /**
     * Finds links by setting the text on linkTextView and reading back its URLSpans, so it depends
     * on that view adding spans. Only URLs containing "http:" or "https:" are kept. The text also
     * becomes visible in that view.
     */
    private ArrayList extractLinks(String text) {
        ArrayList links = new ArrayList<String>();
        linkTextView.setText(text);
        CharSequence linkCs = linkTextView.getText();
        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(linkCs);
        // The span search covers the whole text, so every link the view marked is returned in span
        // order.
        URLSpan[] urlSpans = ssb.getSpans(0, linkCs.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            String url = urlSpan.getURL();
            if (url.contains("http:") || url.contains("https:"))
                links.add(url);
        }
        return links;
    }

    private void hideOpenButton() {
        openView.setVisibility(View.GONE);
    }

    private void showOpenButton() {
        openView.setVisibility(View.VISIBLE);
    }

    /**
     * isFavorite picks the remove or add favourite label; isViewpoint hides the block row. With null or
     * empty text the open button keeps its previous visibility.
     */
    public void bindLinks(String text, boolean isFavorite, boolean isViewpoint) {
        // links is replaced on every bind, so the open action always uses the most recent text.
        links = extractLinks(text);
        if (!TextUtils.isEmpty(text)) {
            if (links.size() > 0)
                showOpenButton();
            else
                hideOpenButton();
        }
        if (isFavorite) {
            favoriteView.setText(context.getString(R.string.remove_from_favorite));
        } else {
            favoriteView.setText(context.getString(R.string.add_to_favorite));
        }

        if (isViewpoint) {
            rootView.findViewById(R.id.block_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.block_layout).setVisibility(View.VISIBLE);
        }
    }

    public void setListener(CommentMenuCallback listener) {
        this.listener = listener;
    }

    /**
     * Changes only the copy row; bindLinks leaves it alone.
     */
    public void setCopyVisible(boolean isVisible) {
        copyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The popup closes before the null check, so a click dismisses it even with no listener.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.shareTxt:
                listener.onCopy();
                break;
            case R.id.linkCopyTxt:
                listener.onCopyLink();
                break;
            case R.id.blockTxt:
                listener.onShare();
                break;
            case R.id.reportTxt:
                listener.onReply();
                break;
            case R.id.favoriteTxt:
                listener.onFavorite();
                break;
            case R.id.openInBrowserTxt:
                // Exactly one link opens directly with an ACTION_VIEW intent, and any other count
                // goes to onOpenLinks. bindLinks must have run before this row is clicked.
                if (links.size() == 1) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String url = (String) links.get(0);
                    try {
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showCachedToast(context, R.string.open_activity_failed);
                    }

                } else {
                    listener.onOpenLinks(links);
                }
                break;
            default:
                break;
        }
    }
}
