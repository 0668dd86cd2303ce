// Stand-in for the JieCao video player (fm.jiecao:jiecaovideoplayer) as the app had changed it, which no registry serves here:
// knows the one player that is playing.
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayerManager {
    private static JCVideoPlayer current;

    public static JCVideoPlayer getCurrentJcvd() {
        return current;
    }

    static void setCurrentJcvd(JCVideoPlayer player) {
        current = player;
    }
}
