/*
 * Shows a confirmation dialog that lists the camera, microphone and media permissions found in the
 * given array, and runs the caller's action only when the confirm button is pressed.
 */
package com.belvinia.evnenia.util

import android.Manifest
import android.content.Context
import androidx.appcompat.app.AlertDialog

object PermissionDialogUtils {

    fun showPermissionDialog(context: Context, permissions: Array<String>, positiveAction: () -> Unit) {
        val itemNames = mutableListOf<String>()
        val itemDescs = mutableListOf<String>()
        if (permissions.contains(Manifest.permission.CAMERA)) {
            itemNames.add("相机")
            itemDescs.add("访问您的相机以拍摄照片")
        }
        if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            itemNames.add("麦克风")
            itemDescs.add("访问您的麦克风以录制音频")
        }
        // Either storage permission adds a single media entry, so asking for both still lists it
        // once.
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            itemNames.add("媒体文件")
            itemDescs.add("访问您的相册以选择图片")
        }
        // Names are joined in check order, camera, microphone, then media; with no match the title
        // and message keep only their fixed text.
        val title = "申请使用" + itemNames.joinToString("、")
        val message = "此应用需要申请以下权限：\n" + itemDescs.joinToString("\n")
        // The cancel button has no listener, so pressing it only closes the dialog.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("确认") { _, _ -> positiveAction() }
            .setNegativeButton("取消", null)
            .show()
    }
}
