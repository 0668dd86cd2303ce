// Stand-in for the JieCao video player (fm.jiecao:jiecaovideoplayer) as the app had changed it,
// which no registry serves here: a player over Android's MediaPlayer drawing into a SurfaceView.
// One player plays at a time; starting one releases the one before. As in the app's version it
// keeps the link's cn.jzvd.VideoInfo when setUp is given one first.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import cn.jzvd.VideoInfo;

public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_LAYOUT_LIST = 1;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    private static JCUserAction jcUserAction;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    public String url = "";
    public Object[] objects;
    /** The link's video, when setUp was given one as its first object. */
    public VideoInfo videoInfo;
    public ImageView startButton;
    protected SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public static void setJcUserAction(JCUserAction action) {
        jcUserAction = action;
    }

    /** Stops and frees the playing player, if any. */
    public static void releaseAllVideos() {
        JCVideoPlayer current = JCVideoPlayerManager.getCurrentJcvd();
        if (current != null) {
            current.release();
        }
    }

    /** True when back was used up by leaving full screen; this player has no full screen, so false. */
    public static boolean backPress() {
        return false;
    }

    /** The lists call it with null before releasing all players as their rows are rebuilt: the player's url is cleared. */
    public void a(String url) {
        this.url = url == null ? "" : url;
    }

    public void setUp(String url, int screen, Object... objects) {
        if (this.url.equals(url) && currentState != CURRENT_STATE_NORMAL) {
            return;
        }
        if (JCVideoPlayerManager.getCurrentJcvd() == this) {
            release();
        }
        this.url = url == null ? "" : url;
        this.currentScreen = screen;
        this.objects = objects;
        this.videoInfo = objects != null && objects.length > 0 && objects[0] instanceof VideoInfo
                ? (VideoInfo) objects[0] : null;
        setState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        switch (currentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                event(currentState == CURRENT_STATE_NORMAL ? JCUserAction.ON_CLICK_START_ICON
                        : currentState == CURRENT_STATE_ERROR ? JCUserAction.ON_CLICK_START_ERROR
                        : JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
                startVideo();
                break;
            case CURRENT_STATE_PLAYING:
                event(JCUserAction.ON_CLICK_PAUSE);
                pause();
                break;
            case CURRENT_STATE_PAUSE:
                event(JCUserAction.ON_CLICK_RESUME);
                mediaPlayer.start();
                setState(CURRENT_STATE_PLAYING);
                break;
            default:
                break;
        }
    }

    protected void startVideo() {
        releaseAllVideos();
        JCVideoPlayerManager.setCurrentJcvd(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            setState(CURRENT_STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            event(JCUserAction.ON_AUTO_COMPLETE);
            setState(CURRENT_STATE_AUTO_COMPLETE);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(CURRENT_STATE_ERROR);
            return true;
        });
        try {
            mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(url));
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            setState(CURRENT_STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setState(CURRENT_STATE_ERROR);
        }
    }

    private void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (JCVideoPlayerManager.getCurrentJcvd() == this) {
            JCVideoPlayerManager.setCurrentJcvd(null);
        }
        setState(CURRENT_STATE_NORMAL);
    }

    protected void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == CURRENT_STATE_PREPARING ? INVISIBLE : VISIBLE);
    }

    private void event(int type) {
        if (jcUserAction != null) {
            jcUserAction.onEvent(type, url, currentScreen, objects);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
