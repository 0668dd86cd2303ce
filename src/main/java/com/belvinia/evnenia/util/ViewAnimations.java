/*
 * Static helpers that play short scale and rotate animations on views. Two-stage effects are
 * joined by a listener: the end of the first animation swaps an icon or a view's visibility, then
 * starts the second. Only rotateArrow uses fill-after, so the other helpers rely on visibility
 * changes to leave views in their final look.
 */
package com.belvinia.evnenia.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import app.logging.Logger;

public abstract class ViewAnimations {

    /**
     * 缩小动画实现，效果：缩小——更换按钮的icon——缩回
     * @param resId 待更换的icon
     * @param imageView 在这个imageview上实现动画
     */
    public static void playImageSwap(final int resId, final ImageView imageView) {
        // 缩小动画，相对自身缩小0.2
        Animation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each stage lasts 100 ms, so the whole swap takes about 200 ms.
        anim.setDuration(100);
        imageView.startAnimation(anim);

        // 设置动画结束后的监听
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.log("--onAnimationStart-");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new icon is set while the view is at its smallest, which hides the switch.
                imageView.setImageResource(resId);

                // 开始放大动画，放大回1
                Animation inAnim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                inAnim.setDuration(100);
                imageView.startAnimation(inAnim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.log("--onAnimationRepeat-");

            }
        });
    }

    /**
     * 将hideView缩小后隐藏，然后另一个showView放大显示出来
     */
    public static void switchViews(final View hideView, final View showView) {
        Animation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(100);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end of the shrink stops the view from snapping back to full size,
                // since the animation does not fill after.
                hideView.setVisibility(View.GONE);
                Animation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(100);
                showView.startAnimation(anim);
                // showView becomes visible as its grow starts, so it appears from 0.8 scale rather
                // than at full size.
                showView.setVisibility(View.VISIBLE);
            }
        });
        hideView.startAnimation(anim);
    }

    /**
     * 箭头指向变化的动画
     * @param turnUp 是否向上指
     */
    public static void rotateArrow(ImageView view, boolean turnUp) {
        // 如果是箭头向上指，按照时钟方向从0-180度；
        // 如果是箭头向下指，从180-360度；0度和360度是一样效果
        RotateAnimation animation = new RotateAnimation(turnUp ?
                0f : 180f, turnUp ? 180f : 360f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Fill-after keeps the arrow at its end angle; without it, the arrow would jump back after
        // 250 ms. Both directions turn clockwise, so two calls make one full circle.
        animation.setDuration(250);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // 以右上方(0.9, 0)为轴心放大显示
    public static void showWithScale(final View v) {
        // The pivot is at 90% of the width on the top edge, so the view grows out of its top-right
        // area.
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(150);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set visible at the start, so a gone view can be seen growing from zero size.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);
    }

    public static void hideWithScale(final View v) {
        Animation anim = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(150);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this, the view would reappear at full size once the shrink ends.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);
    }
}
