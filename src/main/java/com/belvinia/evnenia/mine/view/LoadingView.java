/*
 * A loading indicator that inflates loading_view into itself and, as soon as it is built, plays an
 * animated GIF read from the app's assets in its GifImageView.
 */
package com.belvinia.evnenia.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Built from layouts or, with the one-argument constructor, from code.
 */
public class LoadingView extends LinearLayout {
    private Context context;
    private GifImageView gifImageView ;
    private GifDrawable gifDrawable ;

    /**
     * Delegates to the two-argument constructor with null attributes, and that constructor runs
     * init.
     */
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context) ;
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context) ;
    }

    private void init(Context context){
        this.context = context ;
        // attachToRoot is true, so view is this layout itself and the lookup below searches its
        // inflated children.
        View view = LayoutInflater.from(this.context).inflate(R.layout.loading_view,this,true);
        gifImageView = (GifImageView) view.findViewById(R.id.gif_image) ;
        try {
            // A missing or unreadable asset throws IOException, which is only printed; the image
            // view then stays empty and gifDrawable stays null.
            gifDrawable = new GifDrawable(context.getAssets(),"gif/laoding.gif") ;
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
        }



    }
}
