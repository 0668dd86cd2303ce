/*
 * Shows a bottom-anchored dialog with a grid of share options for a Link. The icon array, the
 * label array and the click switch run in parallel: index i gives the icon, the label and the
 * ShareEnum target. onCreate inflates the layout, calls initWxApi and then setupGrid. expand sets
 * the flag that makes the grid offer all seven options instead of the first six, and that hides
 * the hint text.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cc.shinichi.library.tool.image.ShareEnum;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.UiUtils;

public class LinkShareDialog extends ShareDialog {
    /**
     * The order must match optionLabelIds and the click cases. The last entry is the one hidden
     * while collapsed.
     */
    private int optionIconIds[] = {R.drawable.ic_share_wechart, R.drawable.ic_share_wechart_timeline, R.drawable.ic_share_qq, R.drawable.ic_share_weibo,
            R.drawable.ic_line_copy, R.drawable.ic_line_font, R.drawable.ic_line_report};

    private int optionLabelIds[] = {R.string.share_fragment_share_wechart, R.string.share_fragment_share_wechart_timeline, R.string.share_fragment_share_qq,
                                    R.string.share_fragment_share_weibo, R.string.share_fragment_share_copy_url, R.string.share_fragment_share_browser,
                                    R.string.share_fragment_share_report};

    private GridView optionGrid;
    private boolean expanded;
    private TextView expandHintView;

    private void setupGrid(ViewGroup container) {
    	expandHintView = ((TextView) container.findViewById(R.id.tv_status));
        // The hint shows only while collapsed. Its visibility is set once here, so calling expand
        // after the dialog is created leaves it unchanged.
        expandHintView.setVisibility(expanded ? View.GONE : View.VISIBLE);

        optionGrid = ((GridView) container.findViewById(R.id.share_menu));
        // Each grid column is set to a third of the window width.
        final int menuWidth = UiUtils.getWindowWidth(context) / 3;
        optionGrid.setColumnWidth(menuWidth);

        optionGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // While collapsed, the count drops by one, so position 6, the report entry, is not
                // offered.
                return expanded ? optionLabelIds.length : optionLabelIds.length - 1;
            }

            @Override
            public Object getItem(int i) {
                return optionLabelIds[i];
            }

            @Override
            public long getItemId(int i) {
                // Item ids are the label resource ids, not the positions.
                return optionLabelIds[i];
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Builds a new TextView for each position, with the icon drawn above the centered
                // label.
                TextView textView = new TextView(context);
                textView.setBackgroundResource(R.color.white_clickable);
                textView.setText(optionLabelIds[i]);
                textView.setCompoundDrawablePadding(UiUtils.dpToPx(context, 8));

                textView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(optionIconIds[i]), null, null);
                textView.setTextAppearance(context, R.style.TextPrimaryStyle);
                textView.setTextColor(context.getResources().getColor(R.color.words_black));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setBackgroundColor(context.getResources().getColor(R.color.white_normal));

                return textView;
            }
        });

        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 6 map in order to WEIXIN, WEIXIN_FRIEND, QQ, SINA, COPY_URL, MORE
                // and DOWN. The dialog is dismissed after any click.
                switch (i) {
                    case 0:
                        share(ShareEnum.WEIXIN);
                        break;
                    case 1:
                        share(ShareEnum.WEIXIN_FRIEND);
                        break;
                    case 2:
                        share(ShareEnum.QQ);
                        break;
                    case 3:
                        share(ShareEnum.SINA);
                        break;
                    case 4:
                        share(ShareEnum.COPY_URL);
                        break;
                    case 5:
                        share(ShareEnum.MORE);
                        break;
                    case 6:
                        share(ShareEnum.DOWN);
                        break;
                    default:
                        break;
                }
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        container = ((ViewGroup) getLayoutInflater().inflate(R.layout.list_menu_share_3, null));
        container.setBackgroundColor(context.getResources().getColor(R.color.white_normal));

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
        initWxApi();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(container, params);
        // setupGrid runs after setContentView and initWxApi, so the views exist and clicks can
        // share immediately.
        setupGrid(container);
        setCanceledOnTouchOutside(true);
    }

    public LinkShareDialog(Context context, Link link) {
        super(context, R.style.DialogStyle2);
        // Marks the subject as a link before init runs.
        shareType = ShareDialog.TYPE_LINK;
        this.link = link;
        init(context);
    }

    /**
     * Only records the view and the flag. The grid and the hint reflect them when setupGrid runs.
     */
    public void expand(View view, boolean animate) {
        this.view = view;
        expanded = true;
    }
}
