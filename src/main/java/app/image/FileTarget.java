package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * A Glide target that hands the downloaded File to onFileReady. Placeholder, error and lifecycle
 * callbacks do nothing, so a failed load is never reported to subclasses.
 */
public abstract class FileTarget implements Target<File> {

    /**
     * Called when the resource is ready.
     *
     * @param resource          The downloaded resource.
     * @param transition The transition from the loading placeholder to the new resource.
     */
    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        // The transition is passed on unchanged; subclasses may ignore it.
        onFileReady(resource, transition);
    }

    /**
     * Does nothing by default; subclasses override it to receive the file.
     */
    public void onFileReady(File file, Transition transition) {
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

    }


    @Override
    public void onLoadCleared(Drawable placeholder) {

    }


    /**
     * No request is kept by this target, so this always returns null.
     */
    @Override
    public Request getRequest() {
        return null;
    }

    /**
     * The request is not kept.
     *
     * @param request
     */
    @Override
    public void setRequest(Request request) {

    }

    /**
     * getSize answers at once and keeps no callback, so there is nothing to remove.
     */
    @Override
    public void removeCallback(SizeReadyCallback cb) {

    }

    /**
     * Always asks for the image at its original size.
     *
     * @param cb
     */
    @Override
    public void getSize(SizeReadyCallback cb) {
        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
    }

    @Override
    public void onDestroy() { }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }
}
