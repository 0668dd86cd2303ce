package com.belvinia.evnenia.util.manager

import app.chat.db.UserSettings
import com.belvinia.evnenia.entity.User
import org.greenrobot.eventbus.EventBus

/**
 * The signed-in user as the screens read it after a login.
 */
class UserManager private constructor() {

    companion object {
        private val lazyInstance: UserManager by lazy { UserManager() }

        fun getInstance(): UserManager = lazyInstance
    }

    /** The signed-in user's jid; empty when nobody is signed in. */
    fun getJid(): String = UserSettings.getInstance().username

    /**
     * Reloads the user that the login stored and hands it to the screens that show it
     * (they take User events). It is not saved again: the file holds no token, so saving it
     * would empty the session's.
     */
    fun updateUser() {
        val settings = UserSettings.getInstance()
        val user: User = settings.loadUserFromFile(null) ?: return
        EventBus.getDefault().post(user)
    }
}
