package app.permission;

import com.donkingliang.imageselector.utils.Format;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image file's format from its first bytes, whatever its name says.
 */
public abstract class ImageFileUtil {

    public static Format getFormat(String path) {
        return path == null ? Format.UNKNOWN : getFormat(new File(path));
    }

    /**
     * UNKNOWN for a missing or unreadable file and for bytes of no known image format. An
     * animated WebP is WEBHP_GIF.
     */
    public static Format getFormat(File file) {
        if (file == null || !file.isFile()) {
            return Format.UNKNOWN;
        }
        byte[] h = new byte[32];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.read(h);
        } catch (IOException e) {
            return Format.UNKNOWN;
        }
        if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) {
            return Format.JPG;
        }
        if (n >= 8 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
            return Format.PNG;
        }
        if (n >= 4 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
            return Format.GIF;
        }
        if (n >= 4 && ((h[0] == 'I' && h[1] == 'I' && h[2] == 42 && h[3] == 0)
                || (h[0] == 'M' && h[1] == 'M' && h[2] == 0 && h[3] == 42))) {
            return Format.TIFF;
        }
        if (n >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
                && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P') {
            // An extended (VP8X) header with its animation flag set is an animated image.
            boolean animated = n >= 21 && h[12] == 'V' && h[13] == 'P' && h[14] == '8' && h[15] == 'X'
                    && (h[20] & 0x02) != 0;
            return animated ? Format.WEBHP_GIF : Format.WEBP;
        }
        return Format.UNKNOWN;
    }
}
