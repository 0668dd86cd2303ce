package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays an animated GIF file, looping, on a surface. The picture is scaled to fit the view.
 */
public class GifImageView extends SurfaceView implements SurfaceHolder.Callback {

    private Movie movie;
    private Thread player;
    private volatile boolean surfaceReady;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    /** Plays the GIF at path (a file); an unreadable file shows nothing. */
    public void setGifPath(String path) {
        stop();
        movie = path == null ? null : Movie.decodeFile(path);
        requestLayout();
        if (surfaceReady) {
            start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(m.width(), widthMeasureSpec);
        int height = resolveSize(m.height(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Thread t;
        synchronized (this) {
            t = player;
            stop();
        }
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized void start() {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0 || player != null) {
            return;
        }
        final Movie m = movie;
        player = new Thread(() -> {
            long start = SystemClock.uptimeMillis();
            int duration = m.duration() > 0 ? m.duration() : 1000;
            while (!Thread.currentThread().isInterrupted() && surfaceReady) {
                Canvas canvas = null;
                try {
                    canvas = getHolder().lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                        m.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
                        float scale = Math.min(canvas.getWidth() / (float) m.width(), canvas.getHeight() / (float) m.height());
                        canvas.save();
                        canvas.translate((canvas.getWidth() - m.width() * scale) / 2f, (canvas.getHeight() - m.height() * scale) / 2f);
                        canvas.scale(scale, scale);
                        m.draw(canvas, 0, 0);
                        canvas.restore();
                    }
                } catch (RuntimeException e) {
                    break;
                } finally {
                    if (canvas != null) {
                        try {
                            getHolder().unlockCanvasAndPost(canvas);
                        } catch (RuntimeException ignored) {
                            // the surface went away
                        }
                    }
                }
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "gif-player");
        player.start();
    }

    private synchronized void stop() {
        if (player != null) {
            player.interrupt();
            player = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // super destroys the surface, and surfaceDestroyed waits for the player there
        super.onDetachedFromWindow();
        stop();
    }
}
