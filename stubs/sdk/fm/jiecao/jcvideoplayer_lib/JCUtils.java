// Stand-in for the JieCao video player (fm.jiecao:jiecaovideoplayer) as the app had changed it, which no registry serves here:
// time formatting.
package fm.jiecao.jcvideoplayer_lib;

import java.util.Locale;

public class JCUtils {
    /** Milliseconds as m:ss, or h:mm:ss from an hour up. */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
