/*
 * Keeps the signed-in user and app-wide flags in two private SharedPreferences files, "user" and
 * "setting", and mirrors the user as JSON in the private file "user_info". initPreferences must
 * run first, and the constructor calls it, because every getter reads the preference fields and
 * some use !!. Each preference file has one shared editor, and every setter commits right away.
 * saveUser writes the preferences and the file together, loadUserFromFile rebuilds a User from
 * that file, and the instance holds currentUser in memory in between.
 */
package app.chat.db

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.StringUtils

import java.io.ByteArrayOutputStream

import org.json.JSONObject

/**
 * Use getInstance, getInstanceLazy or instanceLazy to share one instance. All three return the
 * same lazily created object.
 */
open class UserSettings {
    private var currentUser: User? = null
    private var userPrefs: SharedPreferences? = null

    private var userEditor: SharedPreferences.Editor? = null

    private var settingPrefs: SharedPreferences? = null
    private var settingEditor: SharedPreferences.Editor? = null
    private val appModeKey = "app_mode"
    private val bindPhoneStateKey = "isbindphone"
    private val textSizeKey = "text_size"
    private val tagListKey = "tag_list"
    private val reloadKey = "ISRELOAD"
    private val wallpaperShownIdKey = "wallpaper_shown_id"
    private val firstInstallKey = "first_install"
    private val bindPhoneKeySuffix = "setting_bind_phone"

    /**
     * In-memory map that keeps insertion order. It is never persisted, and getCache hands out this
     * same mutable object.
     */
    private val cache: MutableMap<Any?, Any?> = LinkedHashMap()

    init {
        initPreferences()
        // Reads the token once right after the preferences open. The result is discarded.
        accessToken
    }

    companion object {
        // 使用lazy确保线程安全的单例初始化
        private val lazyInstance: UserSettings by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserSettings() }

        fun getInstance(): UserSettings = lazyInstance

        fun getInstanceLazy(): UserSettings = lazyInstance

        val instanceLazy: UserSettings
            @JvmName("instanceLazy") get() = lazyInstance
    }

    fun getSettingString(key: String?): String? {
        return settingPrefs?.getString(key, "")
    }

    fun setAccessToken(token: String?) {
        userEditor?.putString("access_token", token)
        userEditor?.commit()
    }

    fun setAppMode(mode: Int) {
        userEditor?.putInt(appModeKey, mode)
        userEditor?.commit()
    }

    fun setBindPhoneNumber(phone: String?) {
        // The key depends on the current user's jid. With no user, Kotlin's nullable string plus
        // makes the key "nullsetting_bind_phone".
        userEditor?.putString(currentUser?.jid + bindPhoneKeySuffix, phone)
        userEditor?.commit()
    }

    /**
     * Only "setting" and "user" resolve to an editor. Any other name makes this a no-op.
     */
    fun saveInt(key: String, value: Int, shareName: String) {
        val editor = getEditor(shareName)
        editor?.putInt(key, value)
        editor?.commit()
    }

    fun setBindPhoneBound(bound: Boolean) {
        userEditor?.putBoolean(bindPhoneStateKey, bound)
        userEditor?.commit()
    }

    fun setPrivacyReaded(readed: Boolean) {
        settingEditor?.putBoolean("privacy_readed", readed)
        settingEditor?.commit()
    }

    fun saveSettingString(key: String?, value: String?) {
        settingEditor?.putString(key, value)
        settingEditor?.commit()
    }

    fun setUsername(username: String?) {
        userEditor?.putString("username", username)
        userEditor?.commit()
    }

    /**
     * Builds a comma-separated list of millisecond timestamps. An empty value becomes "100", and a
     * later call turns it into "100,250".
     */
    fun recordOaidTime() {
        val timestamp = System.currentTimeMillis()
        val existingRecords = settingPrefs!!.getString("get_oaid_time", "")
        val sb = StringBuffer(existingRecords)
        if (TextUtils.isEmpty(sb)) {
            // 如果为空，直接写入第一条时间
            settingEditor?.putString("get_oaid_time", timestamp.toString())
        } else {
            // 如果不为空，追加新时间
            settingEditor?.putString("get_oaid_time", sb.append(",").append(timestamp).toString())
        }
        settingEditor?.commit()
    }

    fun setWalletBalance(balance: Float) {
        userEditor?.putFloat(currentUser?.jid + "-WalletBalance", balance)
        userEditor?.commit()
    }

    /**
     * Also sets currentUser. A null user blanks the name, token and phone, clears the bind flag
     * and writes an empty "user_info" file.
     */
    fun saveUser(user: User?) {
        val json = if (user != null) {
            currentUser = user
            setUsername(user.jid)
            setAccessToken(user.token)
            val isBind = user.isBindPhone
            // isBindPhone counts as unbound when it is null, empty, "0" or "false". Any other
            // string counts as bound.
            if (isBind == null || isBind.isEmpty() || isBind == "0" || isBind == "false") {
                setBindPhoneBound(false)
            } else {
                setBindPhoneBound(true)
            }
            setBindPhoneNumber(user.phone)
            user.buildJson().toString()
        } else {
            currentUser = null
            setUsername("")
            setAccessToken("")
            setBindPhoneNumber("")
            setBindPhoneBound(false)
            ""
        }
        // File write failures are swallowed, so the preferences can be updated while the file
        // keeps its old content.
        try {
            val fos = EvneNiaApp.appContext.openFileOutput("user_info", Context.MODE_PRIVATE)
            fos.write(json.toByteArray())
            fos.close()
        } catch (ignored: Exception) {
        }
    }

    /**
     * With no record this returns true, and with exactly two records it returns false. Otherwise
     * it takes the first timestamp only.
     */
    open val isOaidExpired: Boolean
        get() {
            val timeRecord = settingPrefs?.getString("get_oaid_time", "")
            if (timeRecord == null || timeRecord.isEmpty()) {
                return true
            }
            val times = timeRecord.split(",").toTypedArray()
            if (times.size == 2) {
                // 正常有2条记录，不过期
                return false
            } else {
                // 计算时间差
                val firstRecordTime = times[0].toLong()
                val timeUntilNextDay = StringUtils.millisUntilNextDay(firstRecordTime)
                val timeFromFirstRecord = System.currentTimeMillis() - firstRecordTime
                // This is the time elapsed since the first record minus
                // StringUtils.millisUntilNextDay for that record. With first=1000, a helper result
                // of 500 and now=2000, time is 1000-500=500, which lies in [0, 24h), so it returns
                // true.
                val time = timeFromFirstRecord - timeUntilNextDay
                val diff24Hours: Long = 24 * 60 * 60 * 1000 // 24小时的毫秒数
                return time >= 0 && time < diff24Hours
            }
        }

    /**
     * The order matters: saveUser(null) resets the fields and the file, then clear wipes every key
     * in the user preferences, including app mode and wallet entries.
     */
    fun clearAll() {
        saveUser(null)
        userEditor?.clear()
        userEditor?.commit()
    }

    val accessToken: String
        get() = userPrefs?.getString("access_token", "") ?: ""

    /**
     * Defaults to mode 1 when the key is missing. Use hasAppMode to tell a stored value from that
     * default.
     */
    val appMode: Int
        get() = userPrefs!!.getInt(appModeKey, 1)

    val bindPhoneNumber: String?
        get() = userPrefs?.getString(currentUser?.jid + bindPhoneKeySuffix, "")

    fun getSettingBoolean(key: String): Boolean {
        return settingPrefs!!.getBoolean(key, false)
    }

    fun getEditor(shareName: String): SharedPreferences.Editor? {
        if (shareName == "setting") {
            return settingEditor
        }
        return if (shareName == "user") {
            userEditor
        } else null
    }

    fun getCache(): MutableMap<Any?, Any?> {
        return cache
    }

    fun getIntFromShare(key: String, defaultValue: Int, shareName: String): Int {
        val sharedPreferences = getPreferences(shareName)
        return sharedPreferences?.getInt(key, defaultValue) ?: defaultValue
    }

    val isBindPhoneBound: Boolean
        get() = userPrefs!!.getBoolean(bindPhoneStateKey, false)

    fun getPreferences(shareName: String): SharedPreferences? {
        if (shareName == "setting") {
            return settingPrefs
        }
        return if (shareName == "user") {
            userPrefs
        } else null
    }

    val loadCurrentUser: User?
        get() = currentUser

    /**
     * Reads the file only when no user is in memory and a token exists. Otherwise it returns a
     * fresh, uncached User when currentUser is null.
     */
    val userOrDefault: User
        get() {
            if (currentUser == null) {
                if (!accessToken.isNullOrEmpty()) {
                    currentUser = loadUserFromFile(currentUser)
                }
            }
            return currentUser ?: User()
        }

    val username: String
        get() = userPrefs?.getString("username", "") ?: ""

    /**
     * Keyed per jid like the bind phone number, so a missing user reads the "null-WalletBalance"
     * key.
     */
    val walletBalance: Float
        get() = userPrefs!!.getFloat(currentUser?.jid + "-WalletBalance", 0f)

    fun hasAppMode(): Boolean {
        return userPrefs?.contains(appModeKey) == true
    }

    fun initPreferences() {
        userPrefs = EvneNiaApp.appContext
            .getSharedPreferences("shared_prefs_name_user", Context.MODE_PRIVATE)
        userEditor = userPrefs?.edit()
        settingPrefs = EvneNiaApp.appContext
            .getSharedPreferences("shared_prefs_name_setting", Context.MODE_PRIVATE)
        settingEditor = settingPrefs?.edit()
    }

    val isRegistrationIncomplete: Boolean
        get() {
            // A missing user reports registration as not incomplete.
            if (currentUser == null) {
                return false
            }
            // Only a complateReg of exactly 0 counts as incomplete.
            return currentUser!!.complateReg == 0
        }

    open fun hasNoOaidRecord(): Boolean {
        val timeRecord = settingPrefs?.getString("get_oaid_time", "")
        if (timeRecord == null || timeRecord.isEmpty()) {
            return true
        } else {
            val count = timeRecord.split(",").toTypedArray().size
            return false
        }
    }

    /**
     * A read-once flag: the first call returns true and stores false, so every later call returns
     * false.
     */
    val first_run_full: Boolean
        get() {
            val first = settingPrefs!!.getBoolean("first_run_full", true)
            if (first) {
                settingEditor?.putBoolean("first_run_full", false)
                settingEditor?.commit()
            }
            return first
        }

    /**
     * Works like first_run_full, so only the first caller ever sees true.
     */
    val first_start: Boolean
        get() {
            val result = settingPrefs!!.getBoolean("first_start", true)
            if (result) {
                settingEditor?.putBoolean("first_start", false)
                settingEditor?.commit()
            }
            return result
        }

    val isPrivacyReaded: Boolean
        get() = settingPrefs!!.getBoolean("privacy_readed", false)

    var privacyReaded: Boolean
        get() = isPrivacyReaded
        @JvmName("putPrivacyReaded") set(value) = setPrivacyReaded(value)

    fun consumeFirstStart(): Boolean = first_start

    fun consumeFirstRunFull(): Boolean = first_run_full

    fun updateUser(newUser: User?) {
        if (newUser != null) {
            saveUser(newUser)
        }
    }

    /**
     * Parses into the given user, or into a new User when none is given. An empty file gives null.
     */
    fun loadUserFromFile(user: User?): User? {
        var resultUser = user
        if (resultUser == null) {
            resultUser = User()
        }
        try {
            val fis =
                EvneNiaApp.appContext.openFileInput("user_info")
            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(512)
            var len: Int
            fis.use {
                // Copies the stream in 512-byte chunks until read returns -1.
                while (fis.read(buffer).also { len = it } != -1) {
                    baos.write(buffer, 0, len)
                }
            }
            baos.close()
            val buffAll = baos.toByteArray()
            // Decodes with the platform default charset, the same one saveUser's toByteArray uses.
            val userJson = String(buffAll)
            if (TextUtils.isEmpty(userJson)) {
                return null
            }
            val json = JSONObject(userJson)
            resultUser.parseJson(json)
            return resultUser
        } catch (ignored: Exception) {
        }
        // Reached only after an exception, and returns the caller's original argument, which may
        // be null.
        return user
    }
}
