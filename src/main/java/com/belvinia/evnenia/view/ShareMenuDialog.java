/*
 * Shows a bottom-anchored share dialog whose subject, chosen by the constructor, is a link,
 * comment, person comment, topic or plain text. The first grid shares the subject to the target at
 * the clicked position. A second action grid is shown only for the image and picture types, and it
 * forwards clicks to the ShareCallback. Each constructor records the subject and shareType before
 * init, and onCreate later builds both grids from those values.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import cc.shinichi.library.tool.image.ShareEnum;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.UiUtils;

import app.search.suggest.IconTextAdapter;

/**
 * 分享弹框
 * 
 */
public class ShareMenuDialog extends ShareDialog {
	/**
	 * Position i selects ShareEnum.values()[i], so this order must match the enum's declaration
	 * order.
	 */
	private int shareIconIds[] = {R.drawable.ic_share_weibo, R.drawable.ic_share_qzone, R.drawable.ic_share_qq, R.drawable.ic_share_wechart,
                                  R.drawable.ic_share_wechart_timeline, R.drawable.ic_line_copy, R.drawable.ic_line_font};

	private int shareLabelIds[] = {R.string.share_fragment_share_weibo, R.string.share_fragment_share_qzone, R.string.share_fragment_share_qq,
                                   R.string.share_fragment_share_wechart, R.string.share_fragment_share_wechart_timeline, R.string.share_fragment_copy_link,
                                   R.string.share_fragment_multi_select};

	/**
	 * Runs parallel with actionLabelIds and with action click cases 0 to 2.
	 */
	private int[] actionIconIds = {R.drawable.ic_share_menu_love, R.drawable.ic_share_menu_block, R.drawable.ic_share_menu_red};

	private int[] actionLabelIds = {R.string.share_menu_publish_love, R.string.share_menu_block, R.string.share_menu_red_command};

	private IconTextAdapter shareAdapter;
	private IconTextAdapter actionAdapter;
	private GridView actionGrid;
	private GridView shareGrid;
	private LinearLayout extraSection;

	private void setupGrids(ViewGroup container) {
		extraSection = ((LinearLayout) container.findViewById(R.id.extra_section));
		shareGrid = ((GridView) container.findViewById(R.id.share_menu));
		actionGrid = ((GridView) container.findViewById(R.id.action_menu));

		final int menuWidth = UiUtils.getWindowWidth(context) / 3;
		shareGrid.setColumnWidth(menuWidth);

		// The image type keeps only the first action, the picture type keeps all three, and every
		// other type hides the action section. The arrays are replaced before the adapter is
		// built, so the adapter sees the trimmed lists.
		if (shareType == ShareDialog.TYPE_IMAGE) {
			extraSection.setVisibility(View.VISIBLE);
			actionIconIds = new int[]{R.drawable.ic_share_menu_love};
			actionLabelIds = new int[]{R.string.share_menu_publish_love};
		} else if (shareType == ShareDialog.TYPE_PICTURE) {
			extraSection.setVisibility(View.VISIBLE);
		} else {
			extraSection.setVisibility(View.GONE);
		}

		shareAdapter = new IconTextAdapter(context, shareIconIds, shareLabelIds);
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setOnItemClickListener((parent, view, position, id) -> {
          // The position indexes the enum directly: for example, position 5 shares with the sixth
          // constant.
          share(ShareEnum.values()[position]);
          dismiss();
        });

		actionAdapter = new IconTextAdapter(context, actionIconIds, actionLabelIds);
		actionGrid.setAdapter(actionAdapter);
		actionGrid.setOnItemClickListener((parent, view, position, id) -> {
          // Positions 0, 1 and 2 call onHideClick, onUserClick and onTopClick. listener is
          // assigned only by the constructor that takes a ShareCallback. Any click dismisses the
          // dialog.
          switch (position) {
            case 0:
              listener.onHideClick();
              break;
            case 1:
              listener.onUserClick();
              break;
            case 2:
              listener.onTopClick();
              break;
          }
          dismiss();
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// Bottom gravity and a transparent window background leave the inflated layout alone to
		// define the dialog's look.
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		container = ((ViewGroup) getLayoutInflater().inflate(R.layout.list_menu_share_2, null));

		// Unless the context is a BaseActivity, this cast throws ClassCastException.
		activity = (BaseActivity) context;
		initWxApi();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(container, params);
		// Runs after setContentView and reads the shareType set by the constructor.
		setupGrids(container);

		setCanceledOnTouchOutside(true);
	}

	public ShareMenuDialog(Context context, Link link) {
		super(context, R.style.DialogStyle2);
		shareType = ShareDialog.TYPE_LINK;
		this.link = link;
		init(context);
	}

	public ShareMenuDialog(Context context, Comment comment, Link link) {
		super(context, R.style.DialogStyle2);
		shareType = ShareDialog.TYPE_COMMENT;
		this.comment = comment;
		this.link = link;
		init(context);
	}

	public ShareMenuDialog(Context context, PersonComment personComment) {
		super(context, R.style.DialogStyle2);
		shareType = ShareDialog.TYPE_PERSON_COMMENT;
		this.personComment = personComment;
		init(context);
	}
    public ShareMenuDialog(Context context, Topic topic) {
        super(context, R.style.DialogStyle2);
        this.topic = topic;
        shareType = ShareDialog.TYPE_TOPIC;
        init(context);
    }


    /**
     * The text is stored in shareTarget rather than in a subject field.
     */
    public ShareMenuDialog(Context context, String textToShare) {
		super(context, R.style.DialogStyle2);
		shareType = ShareDialog.TYPE_TEXT;
		shareTarget = textToShare;
		init(context);
	}

	/**
	 * The only constructor that takes the type as a parameter and installs the callback used by
	 * the action grid.
	 */
	public ShareMenuDialog(Context context, Link link, int type, ShareCallback shareCallback) {
		super(context, R.style.DialogStyle2);
		shareType = type;
		this.link = link;
		listener = shareCallback;
		init(context);
	}
}
