package com.belvinia.evnenia.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Link;

import dialog.ActionSheetDialog;

/**
 * Bottom sheet of actions on one link: open it in the browser, copy its address, share it with
 * another app.
 */
public class LinkActionDialog extends ActionSheetDialog {

    private final Context context;
    private final Link link;
    /** Name of the list the link was opened from, set on the link when an action is taken. */
    private String pageType;

    public LinkActionDialog(Context context, Link link) {
        super(context);
        this.context = context;
        this.link = link;
        setItems(new String[]{context.getString(R.string.open_in_browser),
                context.getString(R.string.title_copy_link),
                context.getString(R.string.share_share_to)});
        setOnItemClickListener(this::onAction);
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    private void onAction(int position) {
        String url = link == null ? null : link.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (pageType != null) {
            link.setClickType(pageType);
        }
        switch (position) {
            case 0: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException ignored) {
                    // no browser: nothing opens
                }
                break;
            }
            case 1: {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(link.getTitle(), url));
                    Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, link.getTitle());
                send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link.getTitle()) ? url : link.getTitle() + " " + url);
                Intent chooser = Intent.createChooser(send, context.getString(R.string.share_share_to));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
                break;
            }
            default:
                break;
        }
    }
}
