/*
 * Static helpers for reading, resizing, reshaping and saving images in an Android app, all working
 * on Bitmaps, Files and paths with no fields or shared state of their own. Files are encoded,
 * compressed or decoded with downsampling and EXIF rotation. Remote images are fetched into a
 * cache and registered in the media store, and views or screenshots are rendered into share images
 * or watermarked gallery copies. A few methods chain: compress calls decodeScaledFile, which calls
 * getExifRotation; downloadImageAsync calls saveImageFromUrl; captureViewWithWatermark calls
 * addWatermark, which calls saveBitmapToGallery. The bubble and round methods share one scheme:
 * paint an opaque shape onto a transparent canvas, then draw with SRC_IN so only pixels inside
 * that shape keep content.
 */
package com.belvinia.evnenia.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.donkingliang.imageselector.utils.Format;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.enums.ImageType;
import com.belvinia.evnenia.image.Type;
import com.belvinia.evnenia.util.manager.CacheManager;
import com.belvinia.evnenia.util.manager.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

import com.belvinia.evnenia.util.FileUtils;
import app.permission.ImageFileUtil;
import app.network.CompatAsyncTask;
import app.network.NetService;
import okhttp3.ResponseBody;
import toolkit.ScreenUtils;
import app.config.StoragePaths;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Declared abstract so it cannot be instantiated directly; every method is static and both nested
 * interfaces are implicitly static, so the class acts only as a namespace.
 */
public abstract class ImageUtil {

    /**
     * Encodes at JPEG quality 100 into memory, so the whole encoded image is held in the returned
     * array; any alpha in the bitmap is lost because JPEG has no alpha channel.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * Runs Luban compression asynchronously and reports only through compressCallback. The filter
     * keeps empty paths and GIF files out of compression, and 3 * 1024 is passed as Luban's
     * ignoreBy threshold. On failure the callback is never called; only a toast is shown, so
     * callers must not wait on the callback for every request.
     */
    public static void compressImage(final Context context, String path, final CompressCallback compressCallback) {
        Luban.with(context).load(path).ignoreBy(3 * 1024).setTargetDir(StoragePaths.getCompressDir()).filter(path1 -> !TextUtils.isEmpty(path1) && Format.GIF != ImageFileUtil.getFormat(new File(path1))).setCompressListener(new OnCompressListener() {

            @Override
            public void onSuccess(File file) {
                // A result path with no character in the range that containsChinese matches is
                // handed over as it is. Otherwise the file is copied into the temp dir under a
                // name from FileUtils.getNewFileName, and the callback receives that copy.
                if (!containsChinese(file.getAbsolutePath())) {
                    compressCallback.onCompressed(file);
                    return;
                }
                File outputFile = new File(StoragePaths.getTempDir() + FileUtils.getNewFileName(file));
                if (FileUtils.copyFile(file, outputFile)) {
                    compressCallback.onCompressed(outputFile);
                } else {
                    // A failed copy ends the request with a toast and no callback, the same as a
                    // compression error.
                    ToastUtils.showCachedToast(context, R.string.image_compress_failed);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are not forwarded, so a CompressCallback sees successes only.
                ToastUtils.showCachedToast(context, R.string.image_compress_failed);
            }
        }).launch();
    }

    /**
     * Builds a share card off screen: the screenshot at imageFilePath has its bars cropped away
     * and goes into photo_view, a QR code of url goes into qr_code_view, and the inflated layout
     * is measured, laid out and drawn at screen size onto a white bitmap.
     */
    public static Bitmap createShareBitmap(String imageFilePath, String url) {
        View view = LayoutInflater.from(EvneNiaApp.appContext).inflate(R.layout.share_photo_view, null);
        ImageView photo_view = view.findViewById(R.id.photo_view);
        ImageView qr_code_view = view.findViewById(R.id.qr_code_view);
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
        // Without a navigation bar, 10 px is still trimmed from the bottom of the screenshot.
        int navbarHeight = 10;
        if (UiUtils.hasNavigationBar(EvneNiaApp.appContext)) {
            navbarHeight = StatusBarUtil.getNavigationBarHeight(EvneNiaApp.appContext);
        }
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(EvneNiaApp.appContext);
        // The cast requires the current activity to be a BaseActivity or null; it is only used for
        // the CommentActivity check below.
        BaseActivity activity = ((BaseActivity) EvneNiaApp.getCurrentActivity());
        int bottomBarHeight = UiUtils.dpToPxWithApp(45f);
        // Worked example: a 1080x2340 screenshot with a 72 px status bar and a 126 px navigation
        // bar keeps rows 72 to 2214, a height of 2340 - 126 - 72 = 2142. In CommentActivity the 45
        // dp bottom bar is also removed, e.g. 135 px at density 3 leaves 2007.
        int bitmapHeight = bitmap.getHeight() - navbarHeight - statusBarHeight;
        if (activity instanceof CommentActivity) {
            bitmapHeight = bitmap.getHeight() - navbarHeight - statusBarHeight - bottomBarHeight;
        }
        // Precondition: the file must decode and be taller than the bars removed, because
        // createBitmap needs a positive height that ends inside the source; the crop starts below
        // the status bar.
        photo_view.setImageBitmap(Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmapHeight));
        // With an empty url the QR view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(url)) {
            // The QR code is requested at 400x400 px, with the decoded drawable resource passed as
            // the last argument to the encoder.
            qr_code_view.setImageBitmap(qrcode.QrCodeEncoder.encode(url, 400, 400, BitmapFactory.decodeResource(EvneNiaApp.appContext.getResources(), R.drawable.newshare_autor)));
        }

        Point size = ScreenUtils.getScreenSize(EvneNiaApp.appContext);

        // The inflated view is never attached to a window, so it must be measured and laid out by
        // hand; otherwise getWidth and getHeight stay 0 and the bitmap below could not be created.
        view.measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.EXACTLY));

        // The output bitmap takes the laid-out size, so when no navigation bar is reported the
        // card is taller than the screen by getNavigationBarHeight.
        if (!UiUtils.hasNavigationBar(EvneNiaApp.appContext)) {
            view.layout(0, 0, size.x, size.y + StatusBarUtil.getNavigationBarHeight(EvneNiaApp.appContext));
        } else {
            view.layout(0, 0, size.x, size.y);
        }
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // White is painted first so transparent parts of the layout come out white in the shared
        // image.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        canvas.save();

        return bmp;
    }

    /**
     * 从文件解码获取 bitmap
     * OOM 的时候递归调用，采样率逐次加一
     */
    public static Bitmap decodeSampledFile(final String path, BitmapFactory.Options options) {
        // A null options object starts a fresh decode with inSampleSize 0; options passed by the
        // caller are mutated and carry their sample size into the recursion.
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // Bounds the recursion: attempts run with sample sizes 1, 2, 3, 4 and 5, and the call
        // after a failed size-5 attempt returns null. BitmapFactory rounds a non-power-of-two
        // inSampleSize down to a power of two, so 3 decodes like 2 and 5 like 4.
        if (options.inSampleSize > 4) {
            return null;
        }

        options.inSampleSize++;
        BitmapFactory.Options decodeOptions = options;
        // On the first attempt (sample size 1) null options are passed, which decodes at full size
        // with default settings.
        if (options.inSampleSize <= 1) {
            decodeOptions = null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, decodeOptions);
        } catch (Throwable t) {
            // Only OutOfMemoryError triggers a retry; any other Throwable leaves bitmap null and
            // returns it. A file that fails to decode without throwing also yields null.
            if (t instanceof OutOfMemoryError) {
                bitmap = decodeSampledFile(path, options);
            }
        }

        return bitmap;
    }

    /** The kind of image the file holds, read from its first bytes. */
    public static ImageType getImageType(File file) {
        switch (ImageFileUtil.getFormat(file)) {
            case JPG:
                return ImageType.JPEG;
            case PNG:
                return ImageType.PNG;
            case GIF:
                return ImageType.GIF;
            case WEBP:
            // Both WebP formats reported by ImageFileUtil collapse into WEBP, so callers cannot
            // tell them apart.
            case WEBHP_GIF:
                return ImageType.WEBP;
            default:
                return ImageType.UNKNOWN;
        }
    }

    /**
     * Blocking: a still image scaled to fit maxSize px on its longer side, as a JPEG in the
     * compress dir. A GIF, or a file that does not decode, is returned as it is; null when the
     * copy can't be written.
     */
    public static File compress(File file, float maxSize) {
        // JPEG has no animation, so GIFs skip re-encoding and the original file is returned.
        if (getImageType(file) == ImageType.GIF) {
            return file;
        }
        // maxSize bounds both axes. decodeScaledFile also applies the EXIF rotation to the pixels,
        // and Bitmap.compress writes no EXIF, so the output is upright without an orientation tag.
        Bitmap bitmap = decodeScaledFile(file.getAbsolutePath(), maxSize, maxSize);
        if (bitmap == null) {
            return file;
        }
        // A random UUID name keeps outputs from overwriting each other. mkdirs makes sure the
        // compress dir exists before the stream opens.
        File output = new File(StoragePaths.getCompressDir(), UUID.randomUUID() + ".jpg");
        output.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return output;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Two decode passes: the first reads only the dimensions, the second decodes with an integer
     * inSampleSize. A Matrix then applies the EXIF rotation and the remaining scale. Any failure,
     * including a file that does not decode, is caught and returns null.
     */
    public static Bitmap decodeScaledFile(String path, float maxWidth, float maxHeight) {
        Bitmap scaledBitmap = null;
        Bitmap orignalBitmap = null;
        // respect maximum sizes
        if (maxWidth < 0 || maxHeight < 0) {
            return null;
        }

        // load the file dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth
            // and outHeight. If the file cannot be read they are -1, so the else branch runs and
            // the later createBitmap on a null bitmap ends in the catch. The flag must be reset
            // because the same options drive the real decode.
            orignalBitmap = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;


            float originWidth = options.outWidth;
            float originHeight = options.outHeight;

            // scaleW is assigned on every path below, and scaleH always copies it, so the scaling
            // is uniform and keeps the aspect ratio.
            float scaleW, scaleH = 1;

            // scale down if either side exceeds the maximum
            if (originWidth > maxWidth || originHeight > maxHeight) {


                // use whichever scale is greater
                int inSampleSize = Math.max((int) (originWidth / maxWidth), (int) (originHeight / maxHeight));

                // 设置采样率
                options.inSampleSize = inSampleSize;

                if (inSampleSize == 0) {
                    // 未采样
                    scaleW = Math.min(maxWidth / originWidth, maxHeight / originHeight);
                    scaleH = scaleW;
                } else {
                    //已采样，因此需要比例系数缩放
                    scaleW = Math.min(maxWidth / originWidth * inSampleSize, maxHeight / originHeight * inSampleSize);
                    scaleH = scaleW;
                }

                // decode with inSampleSize
                orignalBitmap = BitmapFactory.decodeFile(path, options);

            } else {
                // 未采样
                scaleW = 1;
                scaleH = scaleW;

                orignalBitmap = BitmapFactory.decodeFile(path, options);
            }


            Matrix matrix = new Matrix();
            // Rotation is set first and the scale is applied after it. Because the scale is
            // uniform, the order does not change the final size. createBitmap sizes the result to
            // the transformed bounds, so 90 or 270 degrees swaps width and height.
            int orientation = getExifRotation(path);
            matrix.setRotate(orientation);
            matrix.postScale(scaleW, scaleH);

            // 压缩加载的图片（生成新的缩放后的bitmap）
            scaledBitmap = Bitmap.createBitmap(orignalBitmap, 0, 0, orignalBitmap.getWidth(), orignalBitmap.getHeight(), matrix, true);

        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        return scaledBitmap;
    }

    // 从一个链接获取图片并保存到手机
    public static boolean saveImageFromUrl(Context context, String imageUrl, String filePath) {
        // save image
        try {

            // A null body, null stream or failed save, or any exception, returns false before
            // anything is added to the media store.
            ResponseBody body = NetService.fetchBody(context, imageUrl);

            if (body == null) {
                return false;
            }
            InputStream inputstream = body.byteStream();

            if (inputstream == null) {
                return false;
            }

            // The stream is written to the exact filePath the caller chose; downloadImageAsync
            // passes a cache path here.
            File path = FileUtils.saveStreamWithName(inputstream, filePath);
            if (path == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // 保存到图片库中
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        } catch (Exception e) {
            // ignore
        }
        return true;
    }

    public static void captureViewWithWatermark(Context context, View view) {
        // Nothing happens unless the view has been measured with a non-zero size, because the
        // capture bitmap takes its dimensions from the measured size.
        if (view == null || view.getMeasuredHeight() == 0 || view.getMeasuredWidth() == 0) {
            return;
        }
        view.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);//得到一张空白的图片
        Canvas canvas = new Canvas(bitmap);//画布
        Paint p = new Paint();
        canvas.drawBitmap(bitmap, 0, view.getMeasuredHeight(), p);//在图片上绘制图片
        // view.draw renders the view's current content into the new ARGB_8888 bitmap.
        view.draw(canvas);
        canvas.save();
        canvas.restore();

        // The capture is watermarked in place and then written to the gallery; nothing is returned
        // to the caller.
        addWatermark(context, view, bitmap);
    }

    /**
     * Each axis gets its own factor, so the aspect ratio can change. For example, 200x100 scaled
     * to 50x50 uses factors 0.25 and 0.5. The source is left as it is, and when no scaling is
     * needed createBitmap may return the source itself.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        // 获得图片的宽高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * 添加水印
     */
    public static void addWatermark(Context context, View view, Bitmap bitmap) {
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermarker);
        // The watermark is a square whose side is one eleventh of the view's measured height. A
        // view 1100 px tall gets a 100 px mark drawn at (width - 105, height - 105), 5 px in from
        // the bottom-right corner.
        int watermarkHeight = view.getMeasuredHeight() / 11;
        watermark = scaleBitmap(watermark, watermarkHeight, watermarkHeight);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(watermark, bitmap.getWidth() - watermarkHeight - 5,
            bitmap.getHeight() - watermarkHeight - 5, null);

        canvas.save();
        canvas.restore();
        // Drawing happens on the passed bitmap, so the caller's bitmap is changed before it is
        // saved.
        saveBitmapToGallery(context, bitmap);
    }

    /**
     * 保存图片到相册
     */
    public static void saveBitmapToGallery(Context context, Bitmap bitmap) {


        FileOutputStream out = null;
        File file = null;
        // The target is DCIM/Camera under the storage root, with the current millisecond time as
        // the file name.
        String folder = StoragePaths.getStorageRoot() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        String fileName = null;

        try {
            // fileName 是字符串，文件在手机里的存储地址
            file = new File(folder, System.currentTimeMillis() + ".jpg");
            // fileName is taken before the stream opens, so it is still set for insertImage below
            // if the write fails; write errors are only logged.
            fileName = file.toString();
            out = new FileOutputStream(fileName);

            // 格式为 JPG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //这里是保存文件到系统
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, null);
        // 通知媒体扫描
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast asks the media scanner to index the file written to DCIM/Camera.
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);

        // Precondition: context must be an Activity, because it is cast for the success toast.
        ToastUtils.showActivityToast((Activity) context, R.string.save_success);
    }

    // 异步下载图片下来
    public static void downloadImageAsync(final Context context, final String url, final DownloadCallback downloadCallback) {
        new CompatAsyncTask<Object, Void, Boolean>() {

            // Shared by the two steps: doInBackground writes it and onPostExecute reads it. On a
            // failed download it still holds the cache path, which may not exist.
            String filePath = "";

            @Override
            protected Boolean doInBackground(Object... params) {
                // Any url not starting with "http", which also covers "https", is treated as a
                // local path and reported as successful without checking that the file exists.
                if (!url.startsWith("http")) { // 本地图片
                    filePath = url;
                    return true;
                }
                // The cache file name comes from the url, so repeated requests for the same url
                // reuse one file. An existing file of non-zero length counts as already
                // downloaded.
                filePath = CacheManager.cacheFileName(StoragePaths.getImageCacheDir(), url);
                File f = new File(filePath);
                // 判断文件是否存在,如果存在就不再下载了
                if (f.exists() && f.length() > 0) {
                    return true;
                }

                // A real download also goes through saveImageFromUrl's media store insert, so
                // cached images get registered in the gallery too.
                return saveImageFromUrl(context, url, filePath);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // The callback runs on every outcome with whatever path was chosen, so a false
                // result can come with a non-empty path.
                downloadCallback.onResult(saved, filePath);
                super.onPostExecute(saved);
            }
        }.executeCompat("");
    }

    /**
     * The bitmap takes the drawable's intrinsic size, so the drawable must report a positive width
     * and height. An opaque drawable gets RGB_565 (two bytes per pixel); any other gets ARGB_8888
     * to keep alpha.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(
            drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, which stay in effect for any other user of
        // the same drawable after this returns.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 给bitmap加上气泡
     *
     * @param type 指定类型，是接收还是发出
     */
    public static Bitmap createBubbleBitmap(Context context, Bitmap bitmap, Type type) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Corner resources are chosen by type, and a CHAT_RIGHT bubble uses the resources named
        // left_. Their alpha gives the bubble its rounded corners and tail.
        Bitmap leftTopCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_top_arrow : R.drawable.right_chat_top_arrow);
        Bitmap rightTopCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_top_arrow_square : R.drawable.right_chat_top_arrow_square);
        Bitmap leftBottomCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_bottom_arrow : R.drawable.right_chat_bottom_arrow);
        Bitmap rightBottomCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_bottom_arrow_square : R.drawable.right_chat_bottom_arrow_square);


        float maxWidth = UiUtils.dpToPx(context, 140);
        float maxHeight = UiUtils.dpToPx(context, 80);

        float scale = 1f;
        Rect src = null;
        // The scale covers a 140x80 dp box, and src center-crops the source to that box's shape.
        // Example at density 3 (420x240 px): a 400x200 image gets scale max(1.05, 1.2) = 1.2 and
        // sx = (400 - 350) / 2 = 25, so src is 350x200 and maps onto a 420x240 bubble.
        if (width >= height) {
            scale = Math.max(maxWidth / width, maxHeight / height);
            int sx = (int) ((width - maxWidth / scale) / 2);
            src = new Rect(sx, 0, width - sx, height);
        } else {
            // A portrait image swaps the roles, so its height is matched to the 140 dp side.
            // Example: 200x400 gives scale 1.2 and sy = 25, so src is 200x350 and the bubble is
            // 240x420.
            scale = Math.max(maxWidth / height, maxHeight / width);
            int sy = (int) ((height - maxWidth / scale) / 2);
            src = new Rect(0, sy, width, height - sy);
        }


        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);

        // Both sides are capped at the 140 dp value, so the longer side never exceeds it in either
        // orientation.
        if (newWidth > maxWidth) {
            newWidth = (int) maxWidth;
        }
        if (newHeight > maxWidth) {
            newHeight = (int) maxWidth;
        }

        Rect dst = new Rect(0, 0, newWidth, newHeight);

        // ARGB_4444 keeps transparency outside the bubble but stores only 4 bits per channel, so
        // the photo is kept at reduced colour depth.
        Bitmap body = Bitmap.createBitmap(dst.right, dst.bottom, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(body);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff000000;
        // The opaque black paint only builds the mask; its colour never shows, because SRC_IN
        // replaces it with the photo.
        paint.setColor(color);

        if (type == Type.CHAT_RIGHT) {
            // left is the width difference between the top and bottom corner bitmaps on the tail
            // side. The horizontal band and the bottom corner on that side are pulled in by it so
            // the tail sticks out only at the top.
            float left = rightTopCorner.getWidth() - rightBottomCorner.getWidth();
            // The shape is two overlapping rectangles, a band between the top and bottom corner
            // heights and a band between the top corner widths, with the corner bitmaps filling
            // the four corners.
            canvas.drawRect(0, rightTopCorner.getHeight(), dst.right - left, dst.bottom - rightBottomCorner.getHeight(), paint);
            canvas.drawRect(leftTopCorner.getWidth(), 0, dst.right - rightTopCorner.getWidth(), dst.bottom, paint);

            canvas.drawBitmap(leftBottomCorner, 0, dst.bottom - leftBottomCorner.getHeight(), paint);
            canvas.drawBitmap(rightBottomCorner, dst.right - rightBottomCorner.getWidth() - left, dst.bottom - rightBottomCorner.getHeight(), paint);
        } else {

            float left = leftTopCorner.getWidth() - leftBottomCorner.getWidth();
            canvas.drawRect(left, leftTopCorner.getHeight(), dst.right, dst.bottom - leftBottomCorner.getHeight(), paint);
            canvas.drawRect(leftTopCorner.getWidth(), 0, dst.right - rightTopCorner.getWidth(), dst.bottom, paint);

            canvas.drawBitmap(leftBottomCorner, left, dst.bottom - leftBottomCorner.getHeight(), paint);

            canvas.drawBitmap(rightBottomCorner, dst.right - rightBottomCorner.getWidth(), dst.bottom - rightBottomCorner.getHeight(), paint);
        }

        canvas.drawBitmap(leftTopCorner, 0, 0, paint);

        canvas.drawBitmap(rightTopCorner, dst.right - rightTopCorner.getWidth(), 0, paint);

        // 转化并描绘原图
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return body;
    }

    /**
     * Builds the same bubble shape as createBubbleBitmap from a requested width and height instead
     * of a photo, filled grey, with the voice icon drawn over it. Example at density 3: 300x100
     * gives scale max(1.4, 2.4) = 2.4, so 720x240, capped to 420x240.
     */
    public static Bitmap createBubbleWithIcon(Context context, int width, int height, Type type) {
        Bitmap leftTopCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_top_arrow : R.drawable.right_chat_top_arrow);
        Bitmap rightTopCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_top_arrow_square : R.drawable.right_chat_top_arrow_square);
        Bitmap leftBottomCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_bottom_arrow : R.drawable.right_chat_bottom_arrow);
        Bitmap rightBottomCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_bottom_arrow_square : R.drawable.right_chat_bottom_arrow_square);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_icon);

        float maxWidth = UiUtils.dpToPx(context, 140);
        float maxHeight = UiUtils.dpToPx(context, 80);

        //计算缩放比例
        float scale = 1f;
        if (width >= height) {
            scale = Math.max(maxWidth / width, maxHeight / height);
        } else {
            scale = Math.max(maxWidth / height, maxHeight / width);
        }

        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);

        if (newWidth > maxWidth) {
            newWidth = (int) maxWidth;
        }
        if (newHeight > maxWidth) {
            newHeight = (int) maxWidth;
        }

        Rect dst = new Rect(0, 0, newWidth, newHeight);

        Bitmap body = Bitmap.createBitmap(dst.right, dst.bottom, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(body);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xffd6d9df;
        paint.setColor(color);
        canvas.save();
        float left = 0;

        if (type == Type.CHAT_RIGHT) {
            left = rightTopCorner.getWidth() - rightBottomCorner.getWidth();
            canvas.drawRect(0, rightTopCorner.getHeight(), dst.right - left, dst.bottom - rightBottomCorner.getHeight(), paint);
            canvas.drawRect(leftTopCorner.getWidth(), 0, dst.right - rightTopCorner.getWidth(), dst.bottom, paint);

            canvas.drawBitmap(leftBottomCorner, 0, dst.bottom - leftBottomCorner.getHeight(), paint);
            canvas.drawBitmap(rightBottomCorner, dst.right - rightBottomCorner.getWidth() - left, dst.bottom - rightBottomCorner.getHeight(), paint);
        } else {

            left = leftTopCorner.getWidth() - leftBottomCorner.getWidth();
            canvas.drawRect(left, leftTopCorner.getHeight(), dst.right, dst.bottom - leftBottomCorner.getHeight(), paint);
            canvas.drawRect(leftTopCorner.getWidth(), 0, dst.right - rightTopCorner.getWidth(), dst.bottom, paint);

            canvas.drawBitmap(leftBottomCorner, left, dst.bottom - leftBottomCorner.getHeight(), paint);
            canvas.drawBitmap(rightBottomCorner, dst.right - rightBottomCorner.getWidth(), dst.bottom - rightBottomCorner.getHeight(), paint);
        }

        canvas.drawBitmap(leftTopCorner, 0, 0, paint);

        canvas.drawBitmap(rightTopCorner, dst.right - rightTopCorner.getWidth(), 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Redrawing the whole rect with SRC_IN in the same grey paints every pixel of the shape
        // opaque grey while keeping the corner alpha as the bubble outline.
        canvas.drawRect(dst, paint);

        // The xfermode is cleared so the icon draws normally on top instead of being masked again.
        paint.setXfermode(null);
        //绘制icon
        paint.setColor(type == Type.CHAT_RIGHT ? 0xffffffff : 0xff555c76);

        // The icon is centered in the part of the bubble outside the tail offset left: from 0 to
        // right - left for CHAT_RIGHT, and from left to right otherwise. It is centered vertically
        // in the full height.
        int x = type == Type.CHAT_RIGHT ? (int) (0 + (dst.right - left - icon.getWidth()) / 2) : (int) (left + (dst.right - left - icon.getWidth()) / 2);
        canvas.drawBitmap(icon, x, (dst.bottom - icon.getHeight()) / 2, paint);

        return body;
    }

    /**
     * Same shape and sizing as createBubbleWithIcon but in opaque black with no icon, which gives
     * a plain bubble silhouette.
     */
    public static Bitmap createBubbleBackground(Context context, int width, int height, Type type) {
        Bitmap leftTopCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_top_arrow : R.drawable.right_chat_top_arrow);
        Bitmap rightTopCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_top_arrow_square : R.drawable.right_chat_top_arrow_square);
        Bitmap leftBottomCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_bottom_arrow : R.drawable.right_chat_bottom_arrow);
        Bitmap rightBottomCorner = BitmapFactory.decodeResource(context.getResources(), type == Type.CHAT_RIGHT ? R.drawable.left_chat_bottom_arrow_square : R.drawable.right_chat_bottom_arrow_square);


        float maxWidth = UiUtils.dpToPx(context, 140);
        float maxHeight = UiUtils.dpToPx(context, 80);

        //计算缩放比例
        float scale = 1f;
        if (width >= height) {
            scale = Math.max(maxWidth / width, maxHeight / height);
        } else {
            scale = Math.max(maxWidth / height, maxHeight / width);
        }

        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);

        if (newWidth > maxWidth) {
            newWidth = (int) maxWidth;
        }
        if (newHeight > maxWidth) {
            newHeight = (int) maxWidth;
        }

        Rect dst = new Rect(0, 0, newWidth, newHeight);

        Bitmap body = Bitmap.createBitmap(dst.right, dst.bottom, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(body);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff000000;
        paint.setColor(color);
        if (type == Type.CHAT_RIGHT) {
            float left = rightTopCorner.getWidth() - rightBottomCorner.getWidth();
            canvas.drawRect(0, rightTopCorner.getHeight(), dst.right - left, dst.bottom - rightBottomCorner.getHeight(), paint);
            canvas.drawRect(leftTopCorner.getWidth(), 0, dst.right - rightTopCorner.getWidth(), dst.bottom, paint);

            canvas.drawBitmap(leftBottomCorner, 0, dst.bottom - leftBottomCorner.getHeight(), paint);
            canvas.drawBitmap(rightBottomCorner, dst.right - rightBottomCorner.getWidth() - left, dst.bottom - rightBottomCorner.getHeight(), paint);
        } else {

            float left = leftTopCorner.getWidth() - leftBottomCorner.getWidth();
            canvas.drawRect(left, leftTopCorner.getHeight(), dst.right, dst.bottom - leftBottomCorner.getHeight(), paint);
            canvas.drawRect(leftTopCorner.getWidth(), 0, dst.right - rightTopCorner.getWidth(), dst.bottom, paint);

            canvas.drawBitmap(leftBottomCorner, left, dst.bottom - leftBottomCorner.getHeight(), paint);

            canvas.drawBitmap(rightBottomCorner, dst.right - rightBottomCorner.getWidth(), dst.bottom - rightBottomCorner.getHeight(), paint);
        }

        canvas.drawBitmap(leftTopCorner, 0, 0, paint);

        canvas.drawBitmap(rightTopCorner, dst.right - rightTopCorner.getWidth(), 0, paint);

        // The SRC_IN pass fills the shape with the black paint, so alpha alone defines the
        // outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(dst, paint);

        return body;
    }

    /**
     * 获取圆形icon
     */
    public static Bitmap createCircleBitmap(int color) {
        Paint circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        // A 44 dp square, transparent ARGB_8888 bitmap with an antialiased circle of radius 22 dp
        // at its centre, so the circle touches all four edges.
        Bitmap bg = Bitmap.createBitmap(UiUtils.dpToPxWithApp(44f), UiUtils.dpToPxWithApp(44f), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bg);
        cv.drawCircle(UiUtils.dpToPxWithApp(22f), UiUtils.dpToPxWithApp(22f), UiUtils.dpToPxWithApp(22f), circlePaint);
        return bg;
    }

    public static int getDarkDominantColor(Context context, Palette palette) {
        int[] rgb = new int[3];
        // The dominant palette colour is used, or the head_divider colour when the palette has
        // none.
        int color = palette.getDominantColor(context.getResources().getColor(R.color.head_divider));
        // Each channel is scaled to 70 % with integer division, and Color.rgb makes the result
        // fully opaque. For example 0xFF8040 becomes red 178, green 89, blue 44.
        rgb[0] = Color.red(color) * 7 / 10;
        rgb[1] = Color.green(color) * 7 / 10;
        rgb[2] = Color.blue(color) * 7 / 10;
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * 转换为圆形Bitmap
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(),
            bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // The radius is half the width after integer division, so a square input becomes a circle;
        // the output keeps the input's size with transparent corners.
        float roundPx = bitmap.getWidth() / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        final int color = 0xff424242;
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 转换为圆角Bitmap
     */
    public static Bitmap toRoundSquareBitmap(Bitmap bitmap) {
        float left = 0, top = 0, right = 0, bottom = 0, dst_left = 0, dst_top = 0, dst_right = 0, dst_bottom = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx = 0;
        // Cuts a square as wide as the shorter side. A portrait image keeps its top square, and a
        // landscape image is cropped equally from both sides. Example: 300x200 gives clip 50, so
        // src (50,0)-(250,200) maps onto a 200x200 output with radius 100, which is a circle.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // The subtraction is halved as an int before conversion to float, so an odd difference
            // drops half a pixel: 301x200 gives clip 50 and a 201 px wide src scaled into 200.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    /**
     * 获取图片的着重角度
     */
    public static int getExifRotation(String path) {
        // Only the three plain rotations are mapped. Every other orientation value, a missing tag,
        // or a file that cannot be read gives 0.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * 根据图片角度旋转图片使其位置正确
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        try {
            // 根据原图旋转角度，旋转生成的截图
            if (rotate != 0) {
                Matrix m = new Matrix();
                m.setRotate(rotate);

                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
                if (newBitmap != null) {
                    {
                        bitmap.recycle();
                        return newBitmap;
                    }
                }
            }
        } catch (Throwable t) {
        }

        return bitmap;
    }

    public static boolean containsChinese(String str) {
        // Matches any single code point from U+4E00 to U+9FA5. find() stops at the first hit, and
        // an empty string gives false. The pattern is compiled again on every call.
        String regex = "[\\u4E00-\\u9FA5]";
        Pattern p = Pattern.compile(regex);

        boolean result = p.matcher(str).find();

        return result;
    }

    /**
     * Called by compressImage only when a file is ready; compression and copy failures never reach
     * it.
     */
    public interface CompressCallback {
        void onCompressed(File file);
    }

    // 下载图片回调
    public interface DownloadCallback {
        void onResult(boolean result, String imgPath);
    }
}
