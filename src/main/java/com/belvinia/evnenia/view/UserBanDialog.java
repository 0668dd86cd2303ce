/*
 * Shows a centered dialog describing a user's ban or medal state. The constructor builds the
 * window and finds the views. Each show first runs bindBanInfo, which picks an icon, a color and a
 * text from the remaining ban time in milliseconds and from the user's server and create times.
 */
package com.belvinia.evnenia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserBanDialog extends Dialog {

    private User user;
    private ImageView medalIcon;
    private CTTextView rangeText;
    private CTTextView statusText;

    public UserBanDialog(Context context, User user) {
        super(context, R.style.DialogStyle);
        this.user = user;

        // This setup happens in the constructor so the views exist before show binds them. The
        // title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(getLayoutInflater().inflate(R.layout.user_medal_dialog, null));
        setCanceledOnTouchOutside(true);

        medalIcon = (ImageView) findViewById(R.id.iv_medal);
        rangeText = (CTTextView) findViewById(R.id.tv_range);
        statusText = (CTTextView) findViewById(R.id.tv_status);
    }

    /**
     * 365*24*60*60 is 31,536,000, which fits an int. The L on the last factor makes the
     * multiplication by 1000 happen in long, giving 31,536,000,000.
     */
    private static final long MILLS_PER_YEAR = 365 * 24 * 60 * 60 * 1000L;
    private static final long INCREMENT_MILLS = 863913600000L;
    private void bindBanInfo() {
        long banedRemainTime = user.getBanedRemainTime();
        /**
         * remain: milli-seconds
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日",
                Locale.getDefault());
        // Zero or negative remaining time means no ban. The range runs from the create time to the
        // server time. The text shows the medal life when it is positive, and the white label
        // otherwise.
        if (banedRemainTime <= 0) {
            medalIcon.setImageResource(R.drawable.red);
            rangeText.setVisibility(View.VISIBLE);
            statusText.setTextColor(-10181662);
            rangeText.setText(sdf.format(new Date(user.getCreateTime() / 1000)) + "-" + sdf.format(new
                    Date(user.getServerTime() / 1000)));
            statusText.setText(user.getMedalLife() > 0 ? getContext().getString(R.string.user_medal_dialog_gold,
                    user.getMedalLife()) : getContext().getString(R.string.user_medal_dialog_white));
        } else {

                // Bans longer than MILLS_PER_YEAR get the black icon and a date derived from
                // INCREMENT_MILLS minus the remaining time.
                if (banedRemainTime > MILLS_PER_YEAR) {
                medalIcon.setImageResource(R.drawable.black);
                rangeText.setVisibility(View.GONE);
                statusText.setTextColor(-6052957);
                long time = user
                        .getServerTime() / 1000 - (INCREMENT_MILLS - banedRemainTime);
                statusText.setText(getContext().getString(R.string.user_medal_dialog_black_long,
                        sdf.format(new Date(time))));
            } else {
                medalIcon.setImageResource(R.drawable.assets_black);
                rangeText.setVisibility(View.GONE);
                statusText.setTextColor(-6052957);
                // For shorter bans, the end date is the server time plus the remaining time: for
                // example, 2 days adds 172,800,000 ms.
                long time = user
                        .getServerTime() / 1000 + banedRemainTime;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                // The year is dropped from the pattern when the end date falls in the device's
                // current year.
                sdf =  Calendar.getInstance().get(Calendar.YEAR) == calendar
                        .get(Calendar.YEAR) ? new SimpleDateFormat(
                        "M月d日", Locale.getDefault()) : sdf;
                statusText.setText(getContext().getString(R.string.user_medal_dialog_black,
                        sdf.format(new Date(time))));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Binding before super.show makes each show reflect the user's current values.
        bindBanInfo();
        super.show();
    }
}
