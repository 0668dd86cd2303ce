/*
 * Carries update metadata and sets updateType by comparing version and minVersion through
 * DeviceInfo.Instance.checkUpdateType and the stored "ignore_version" setting.
 */
package com.belvinia.evnenia.entity

import android.content.Context
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.util.DeviceInfo
import java.io.Serializable

/**
 * 描述：版本信息
 */
class VersionInfo : Serializable {
    var platform: Int? = 0
    /**
     * 版本号
     */
    var version: String? = null
    /**
     * 更新时间
     */
    var actionTime: Long = 0
    /**
     * 版本更新内容
     */
    var description: String? = null
    /**
     * 最小版本号，如果当前版本小于此版本，必须更新
     */
    var minVersion: String? = null
    /**
     * 更新类型
     */
    var updateType: UpdateType? = null
    /**
     * 更新链接
     */
    var url: String? = null

    var createTime: Long = 0

    /**
     * Checks run in order: an empty version gives NO_UPDATE, a version equal to the ignored one
     * gives UPDATE_IGNOR only while minVersion is empty or checks as NO_UPDATE, and otherwise the
     * type for version is used.
     */
    fun setUpdateType(context: Context) {
        val skip = SettingApi.getStringValue(context, "ignore_version")
        if (version.isNullOrEmpty()) {
            updateType = UpdateType.NO_UPDATE
        } else if (skip.isNotEmpty() && skip == version && (minVersion.isNullOrEmpty() || DeviceInfo.Instance.checkUpdateType(minVersion!!) == UpdateType.NO_UPDATE)) {//忽略版本
            updateType = UpdateType.UPDATE_IGNOR
        } else {
            updateType = DeviceInfo.Instance.checkUpdateType(version!!)
            if (!minVersion.isNullOrEmpty() &&  DeviceInfo.Instance.checkUpdateType(minVersion!!) !=  UpdateType.NO_UPDATE) {
                // A minVersion that checks as anything but NO_UPDATE overrides the type from
                // version, so the result is UPDATE_MUST.
                updateType = UpdateType.UPDATE_MUST
            }
        }

    }


    /**
     * setUpdateType assigns NO_UPDATE, UPDATE_IGNOR and UPDATE_MUST directly; other values can
     * only come from checkUpdateType.
     */
    enum class UpdateType {
        /**
         * 没有更新
         */
        NO_UPDATE,

        /**
         * 有可选更新，有提示
         */
        UPDATE_AND_PROMPT,

        /**
         * 有更新，没提示
         */
        UPDATE_NO_PROMPT,

        /**
         * 强制更新
         */
        UPDATE_MUST,

        /**
         * 忽略版本
         */
        UPDATE_IGNOR
    }

}
