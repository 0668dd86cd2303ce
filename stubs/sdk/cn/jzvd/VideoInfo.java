// Stand-in for the video description of the app's modified JiaoZi player (cn.jzvd), which no
// registry serves: the served player (cn.jzvd:jiaozivideoplayer) has no such class. It is the
// player's data source for one link's video, with the link's id, show type and last play state.
package cn.jzvd;

public class VideoInfo extends JZDataSource {
    private final int id;
    private final int showType;
    private final String videoUrl;
    private int currentStatue;
    private int index;

    /** playUrl is what the player opens (the cached copy when there is one), videoUrl the link's own. */
    public VideoInfo(int id, int showType, String videoUrl, String playUrl, String title) {
        super(playUrl, title);
        this.id = id;
        this.showType = showType;
        this.videoUrl = videoUrl;
    }

    /** The VideoInfo a player was set up with, or null when it was set up with another data source. */
    public static VideoInfo of(JZDataSource dataSource) {
        return dataSource instanceof VideoInfo ? (VideoInfo) dataSource : null;
    }

    public int getId() {
        return id;
    }

    public int getShowType() {
        return showType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getCurrentStatue() {
        return currentStatue;
    }

    public void setCurrentStatue(int currentStatue) {
        this.currentStatue = currentStatue;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
