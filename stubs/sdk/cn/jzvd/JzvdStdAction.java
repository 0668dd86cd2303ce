// Stand-in for the app's modified JiaoZi player (cn.jzvd), which no registry serves: the served
// JzvdStd plus what the modified one adds, a user-action listener and its layout's root view.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class JzvdStdAction extends JzvdStd {
    public RelativeLayout jzLayout;
    private JCUserAction jcUserAction;

    public JzvdStdAction(Context context) {
        super(context);
    }

    public JzvdStdAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        jzLayout = (RelativeLayout) getChildAt(0);
    }

    public void setJcUserAction(JCUserAction action) {
        jcUserAction = action;
    }

    @Override
    public void onClick(View v) {
        if (jcUserAction != null && v.getId() == R.id.start && state != STATE_PLAYING) {
            jcUserAction.onEvent(0, screen, jzDataSource);
        }
        super.onClick(v);
    }
}
