/*
 * Downloads an image with Glide into a cache file, copies it into the gallery save directory under
 * a timestamp name, and reports each stage with a toast. Glide calls onLoadStarted, then either
 * onLoadFailed or onResourceReady, which forwards to onFileReady where the copy happens. The
 * directory comes from ImageSaveDir.getSaveDir, which ends in "/", so the file name is appended
 * directly. After a successful copy a MediaScanTask is started on the new file's path.
 */
package app.image2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.shinichi.library.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;

import app.media.MediaScanTask;
import com.belvinia.evnenia.util.FileUtils;
import app.image.FileTarget;
import toolkit.ToastUtils;

import java.io.File;

public abstract class ImageDownloader {

    /**
     * 保存图片
     */
    public static void saveImage(@NonNull Context context, @NonNull String imageUrl) {
        // downloadOnly makes Glide deliver the raw downloaded File instead of a decoded image, so
        // the original bytes are what get copied.
        Glide.with(context)
                .downloadOnly()
                .load(imageUrl)
                .into(new FileTarget() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.toast_save_image_start));
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.toast_save_image_fail));
                    }

                    @Override
                    public void onFileReady(@NonNull final File imageFile, @Nullable Transition transition) {
                        super.onFileReady(imageFile, transition);

                        do {
                            final String publicDir = ImageSaveDir.getSaveDir(context);

                            String imageFileName = "";
                            try {
                                // The name is the current time in milliseconds, e.g.
                                // 1700000000000, which becomes "1700000000000.jpg" once the
                                // extension is added below.
                                imageFileName = System.currentTimeMillis() + "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The extension is read from the cached file's path, not from
                            // imageUrl.
                            imageFileName = imageFileName + "." + FileTypes.getFileExtension(imageFile.getAbsolutePath());

                            FileUtils.prepareFile(publicDir + imageFileName);
                            // copyFile reports success as a boolean; only a true result gives the
                            // success toast and the media scan.
                            boolean copyFlag = FileUtils.copyFile(imageFile, new File(publicDir + imageFileName));
                            if (copyFlag) {
                                // The success toast ends with the full saved path, directory plus
                                // file name.
                                ToastUtils.getInstance().showToast(context, context.getString(R.string.toast_save_image_succeed).concat(publicDir).concat(imageFileName));

                                // 更新系统相册
                                new MediaScanTask(context, publicDir.concat(imageFileName), () -> {
                                });
                            } else {
                                ToastUtils.getInstance().showToast(context, context.getString(R.string.toast_save_image_fail));
                            }
                        } while (false);
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // Glide delivers the finished download here; forwarding keeps onFileReady
                        // the single place where saving is done.
                        onFileReady(resource, transition);
                    }
                });
    }

}
