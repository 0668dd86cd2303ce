/*
 * Shows a bottom-anchored share sheet as a grid of targets, each built from the same position in
 * three parallel arrays: icon, label and ShareEnum. onCreate inflates share_dialog, sets it as
 * content and then builds the grid, hiding the hot_layout section. A tap passes shareContent and
 * the chosen ShareEnum to the ShareListener and dismisses the dialog; a touch outside also cancels
 * it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.shinichi.library.R;
import cc.shinichi.library.tool.image.ShareEnum;

import toolkit.ScreenUtils;

import share.ShareListener;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * iconResIds, labelResIds and shareEnums must keep the same length and order, since the grid
     * counts from labelResIds and indexes all three by position.
     */
    private int[] iconResIds = new int[]{
            R.drawable.ic_share_popup_weixin,
            R.drawable.ic_share_popup_weixinfriend,
            R.drawable.ic_share_popup_qq,
            R.drawable.ic_share_ctfriend
    };

    private int[] labelResIds = new int[]{
            R.string.share_weixin,
            R.string.share_weixinfriend,
            R.string.share_qq,
            R.string.share_ctfriend
    };

    private ShareEnum[] shareEnums = new ShareEnum[]{
            ShareEnum.WEIXIN,
            ShareEnum.WEIXIN_FRIEND,
            ShareEnum.QQ,
            ShareEnum.COUTI_FRIEND
    };

    private String shareContent;
    private ShareListener shareListener;
    private ViewGroup rootView;
    private Activity activity;
    private GridView gridView;

    public ShareDialog(Context context, String shareContent) {
        super(context, R.style.theme_share_dialog);
        this.shareContent = shareContent;
        this.context = context;
    }



    /**
     * Reads views through rootView, so it can only run after onCreate has inflated it.
     */
    private void initGridView(ViewGroup layout){
        rootView.findViewById(R.id.hot_layout).setVisibility(View.GONE);
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        //设置列宽
        int columnWidth  = ScreenUtils.getScreenWidth(context) / 3;//分成三列
        // On a 1080-pixel-wide screen each column is 360 pixels.
        gridView.setColumnWidth(columnWidth);

        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return labelResIds.length;
            }

            @Override
            public Object getItem(int position) {
                return labelResIds[position];
            }

            @Override
            public long getItemId(int position) {
                // The label's string resource id doubles as the item id.
                return labelResIds[position] ;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
               // Each cell is inflated anew; convertView is not reused.
               View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_layout, null);
               ImageView imageView = (ImageView) root.findViewById(R.id.image);
               TextView textView = (TextView) root.findViewById(R.id.text);
               imageView.setImageDrawable(context.getResources().getDrawable(iconResIds[position]));
               textView.setText(labelResIds[position]);
                return root;
            }
        });

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            ShareEnum shareEnum = shareEnums[position] ;
            // shareListener has no null check, so setShareListener must be called before the user
            // taps a target.
            shareListener.share(shareContent, shareEnum);
            dismiss();
        });
    }


    public void setShareListener(ShareListener shareListener){
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window mWindow = getWindow();

        mWindow.setGravity(Gravity.BOTTOM);

        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        this.rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.share_dialog, null);
        rootView.setBackgroundColor(Color.parseColor("#FFf0f0f0"));
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        this.activity = (Activity) context;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(rootView, lp);
        // Must follow the rootView assignment above, because initGridView looks up the grid and
        // hot_layout through rootView.
        initGridView(rootView);

        setCanceledOnTouchOutside(true);

    }
}
