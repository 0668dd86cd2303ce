/*
 * Rewrites image URLs into cropped or thumbnail variants by appending an "?imageMogr2/crop/WxH" or
 * "?imageMogr2/thumbnail/WxH" suffix, and reads an image's pixel size either from a local file or
 * from a "_wWIDTHhHEIGHT" tail in the URL. toCroppedUrl, toSquareUrl and toDefaultSizeUrl all
 * reach buildImageUrl through toCropUrl, while fitToScreenUrl first calls readImageSize to choose
 * the square side. fitToScreenUrl, toSquareUrl and toDefaultSizeUrl return URLs ending in ".gif"
 * unchanged, and also URLs that isProcessedUrl recognises by an "=WxH" or "=CWxH" segment before
 * the extension. It can also query the GPU's maximum texture size through a temporary offscreen
 * EGL context.
 */
package com.belvinia.evnenia.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.text.TextUtils;
import android.util.Log;

import com.belvinia.evnenia.activity.EvneNiaApp;

import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * 裁剪：C[width]x[height] eg：C500x150
 * 缩放：[X]x[Y] eg : 500x150
 */
public abstract class ImageUrlUtils {

  /**
   * Thumbnail side in dp, converted with UiUtils.dpToPxWithApp by toSquareUrl when it is given
   * size 0 and by toDefaultSizeUrl; it is public and mutable, so a change affects every later
   * call.
   */
  public static int thumbSize = 50;

  /**
   * 输入评论图片链接
   * 输出缩略图链接
   */
  public static String toCroppedUrl(Context context, String oldUrl) {
    // Null or empty input yields an empty string, not null.
    if (TextUtils.isEmpty(oldUrl)) {
      return "";
    }
    StringBuffer urlBuf = new StringBuffer(oldUrl);
    // A 'C' is inserted after the '=' only when the last '=' comes before the last '.' and the
    // text between them is '=' plus two numbers of up to four digits, so "p=500x150.jpg" becomes
    // "p=C500x150.jpg".
    if (oldUrl.contains("=")) {
      int startIndex = oldUrl.lastIndexOf("=");
      int endIndex = oldUrl.lastIndexOf(".");
      if (endIndex > startIndex) {
        String substring = oldUrl.substring(startIndex, endIndex);
        if (substring.matches("=\\d{1,4}x\\d{1,4}")) {
          urlBuf.insert(startIndex + 1, "C");
        }
      }
    }

    // Both crop sides are 20 converted by UiUtils.dpToPx; the isProcessedUrl check is not applied
    // here, so the suffix is appended even after the 'C' insertion.
    return toCropUrl(urlBuf.toString(), UiUtils.dpToPx(context, 20.0F), UiUtils.dpToPx(context, 20.0F));
  }

  //gif动图单独处理
  public static String fitToScreenUrl(String oldUrl) {
    if (TextUtils.isEmpty(oldUrl)) {
      return "";
    }

    // GIFs and URLs that already carry a size segment are passed through unchanged.
    if (oldUrl.endsWith(".gif") || isProcessedUrl(oldUrl)) {
      return oldUrl;
    }

    // The content width in pixels caps the square side.
    int scelledWidth = UiUtils.getContentWidth(EvneNiaApp.appContext);
    int[] sizes = readImageSize(oldUrl);
    // When the size cannot be read, the result falls back to a 300-pixel square crop.
    if (sizes == null || sizes.length != 2) {
      return toSquareUrl(oldUrl, 300);
    }
    // When both sides fit, the crop uses the shorter side: 800x600 with a content width of 1080
    // gives toSquareUrl(url, 600); non-positive sizes leave the URL as it is.
    if (sizes[0] <= scelledWidth && sizes[1] <= scelledWidth) {
      if (sizes[0] > 0 && sizes[1] > 0) {
        return toSquareUrl(oldUrl, sizes[0] > sizes[1] ? sizes[1] : sizes[0]);
      }
      return oldUrl;
    } else {
      // When the image is too large, the crop uses the content width but never more than 300, so a
      // width of 1080 gives a 300 square.
      return toSquareUrl(oldUrl, scelledWidth > 300 ? 300 : scelledWidth);
    }
  }

  public static int[] readImageSize(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    // Anything not starting with "http" is treated as a local file path and measured by decoding
    // only its bounds.
    if (!url.startsWith("http")) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, the decoder returns no bitmap and only fills outWidth and
      // outHeight, so the sizes are read from options whatever this call returns.
      if (null == BitmapFactory.decodeFile(url, options)) {
        Log.e("通过options获取到的bitmap为空", "===");
      }
      int[] sizes = new int[2];
      int picHeight = options.outHeight;
      int picWidth = options.outWidth;
      Log.e("通过Options获取到的图片大小", "width:" + picWidth + "height" + picHeight);
      sizes[0] = picWidth;
      sizes[1] = picHeight;
      return sizes;
    }

    // Remote URLs carry their size in the last '_' segment, so "pic_w640h480.jpg" gives
    // "w640h480.jpg"; a string made only of underscores splits to nothing and yields null.
    String[] split = url.split("_");
    String wh = "";
    if (split.length > 0) {
      wh = split[split.length - 1];
    } else {
      return null;
    }

    // The segment must have at least one character before its first '.', so "w640h480.jpg" is cut
    // to "w640h480".
    int lastPointPosition = wh.indexOf(".");
    if (lastPointPosition <= 0) {
      return null;
    }
    wh = wh.substring(0, lastPointPosition);
    // A leading 'w' or 'W' is required and is dropped, leaving "640h480".
    if (wh.substring(0, 1).equalsIgnoreCase("w")) {
      wh = wh.substring(1, wh.length());
    } else {
      return null;
    }

    // The split tries an upper-case 'H' first and then a lower-case 'h'; anything other than
    // exactly two parts yields null.
    split = wh.split("H");
    if (split.length != 2) {
      split = wh.split("h");
      if (split.length != 2) {
        return null;
      }
    }

    String width = split[0];
    String height = split[1];

    int[] sizes = new int[2];
    // A non-numeric part is reported as 0, so [640, 0] is possible, and fitToScreenUrl leaves such
    // a URL uncropped when 640 fits the content width.
    Pattern p = Pattern.compile("[0-9]*");
    sizes[0] = p.matcher(width).matches() ? Integer.valueOf(width) : 0;
    sizes[1] = p.matcher(height).matches() ? Integer.valueOf(height) : 0;
    return sizes;
  }

  /**
   * 输入 大图链接
   * 输出 缩略图链接
   */
  public static String toSquareUrl(String oldUrl, int size) {
    if (TextUtils.isEmpty(oldUrl)) {
      return oldUrl;
    }

    if (oldUrl.endsWith(".gif") || isProcessedUrl(oldUrl)) {
      return oldUrl;
    }

    // A size of 0 means the default thumbnail side taken from thumbSize.
    if (size == 0) {
      size = UiUtils.dpToPxWithApp(thumbSize);
    }

    return toCropUrl(oldUrl, size, size);

  }

  /**
   * 缩略图 裁剪 URL
   */
  public static String toCropUrl(String oldUrl, int width, int height) {
    // Mode 1 selects the crop operation in buildImageUrl.
    return buildImageUrl(oldUrl, width, height, 1);
  }

  public static String buildImageUrl(String oldUrl, int width, int height,
      int mod) {
    if (TextUtils.isEmpty(oldUrl)) {
      return oldUrl;
    }
    if (oldUrl.endsWith(".gif")) {
      return oldUrl;
    }

    // An existing "?imageMogr2" query and everything after it are dropped, so a rebuild replaces
    // the operation instead of adding a second one: "a.jpg?imageMogr2/crop/10x10" with 300x300
    // becomes "a.jpg?imageMogr2/crop/300x300".
    String url = oldUrl;

    if (oldUrl.contains("?imageMogr2")) {
      url = oldUrl.substring(0, oldUrl.indexOf("?imageMogr2"));
    }

    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(url);
    urlBuilder.append("?imageMogr2");
    // Mode 1 produces "/crop/WxH"; any other mode produces "/thumbnail/WxH".
    if (mod == 1) {
      urlBuilder.append("/crop");
      urlBuilder.append("/");
      urlBuilder.append(width);
      urlBuilder.append("x");
      urlBuilder.append(height);
    } else {
      urlBuilder.append("/thumbnail");
      urlBuilder.append("/");
      urlBuilder.append(width);
      urlBuilder.append("x");
      urlBuilder.append(height);
    }
    return urlBuilder.toString();
  }


  /**
   * A temporary EGL setup is built only so that a GL call can run: glGetIntegerv needs a current
   * context, and a 64x64 pbuffer surface provides one without any window.
   */
  private static int queryMaxTextureSize() {
    EGL10 egl = (EGL10) EGLContext.getEGL();
    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY); //1、eglGetDisplay获得显示设备
    int[] version = new int[2];
    egl.eglInitialize(display, version);  //2、eglInitialize初始化EGL

    int[] attributes = new int[]{
        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
        EGL10.EGL_LEVEL, 0,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
        EGL10.EGL_NONE
    };

    EGLConfig[] configs = new EGLConfig[1];
    int[] configCounts = new int[1];
    // Only one matching config is requested, and configs[0] is used as it is returned.
    egl.eglChooseConfig(display, attributes, configs, 1, configCounts);    //3、 eglChooseConfig选择配置

    EGLConfig config = configs[0];

    //eglCreatePbufferSurface用于创建离屏渲染的 Surface，即 PbufferSurface
    //本例的创建的PBuffer是64*64的

    int[] surfaceAttributes = new int[]{
        EGL10.EGL_WIDTH, 64,
        EGL10.EGL_HEIGHT, 64,
        EGL10.EGL_NONE
    };
    //创建一个PbufferSurface
    EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes); //4、eglCreatePbufferSurface 创建Surface

    //eglCreateContext用于创建EGLContext，用于 OpenGL 的绑定操作，也就是绑定到 surface 上面
    int[] contextAttributes = new int[]{
        EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
        EGL10.EGL_NONE
    };

    EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes); // 5、eglCreateContext创建渲染上下文
    egl.eglMakeCurrent(display, surface, surface, context);   //6. 绑定

    int[] maxSize = new int[1];
    // GL_MAX_TEXTURE_SIZE is the largest texture width or height the driver accepts.
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);  //GLES10.GL_MAX_TEXTURE_SIZE获得数据

    // The context is unbound before the surface and context are destroyed, and the display is
    // terminated last, so no EGL objects outlive the query.
    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);    //7. 释放
    egl.eglDestroySurface(display, surface);
    egl.eglDestroyContext(display, context);
    egl.eglTerminate(display);

    return maxSize[0];
  }

  public static int getMaxTextureSize() {
    int size = queryMaxTextureSize();
    // A zero result, such as when the query leaves the array untouched, falls back to 4096.
    return (size == 0) ? 4096 : size;
  }

  /**
   * 缩略图
   */
  public static String toDefaultSizeUrl(String oldUrl) {
    if (TextUtils.isEmpty(oldUrl)) {
      return "";
    }

    if (oldUrl.endsWith(".gif") || isProcessedUrl(oldUrl)) {
      return oldUrl;
    }

    // This gives a square crop at thumbSize dp; unlike toSquareUrl, empty input returns "" rather
    // than the input itself.
    return toSquareUrl(oldUrl, UiUtils.dpToPxWithApp(thumbSize));
  }

  /**
   * 是否已经切割处理过
   */
  public static boolean isProcessedUrl(String url) {

    // The url must not be null; each shown caller checks for emptiness first.
    if (url.contains("=")) {
      int startIndex = url.lastIndexOf("=");
      int endIndex = url.lastIndexOf(".");
      if (endIndex > startIndex) {
        String substring = url.substring(startIndex, endIndex);
        // Both the cropped form "=C500x150" and the plain form "=500x150" between the last '=' and
        // the last '.' count as processed.
        if (substring.matches("=C\\d{1,4}x\\d{1,4}") || substring
            .matches("=\\d{1,4}x\\d{1,4}")) {
          return true;
        }
      }
    }

    return false;
  }
}
