/*
 * Builds and shows the app's alert dialogs through CTAlertDialog's builder. Each method sets
 * content, height and buttons, then finishes with create(). Two of the dialogs wire their cancel
 * button to a private handler that opens another activity, so the hosting AppCompatActivity serves
 * as both the builder context and the launch context.
 */
package com.belvinia.evnenia.view.dialog

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.ApplyNoticeActivity
import com.belvinia.evnenia.activity.ShareInviteActivity
import com.belvinia.evnenia.util.UiUtils

open class EvneniaDialogs {
    private fun onApplyNoticeClick(activity: AppCompatActivity, view: View) {
        ApplyNoticeActivity.start(activity)
    }

    private fun onShareInviteClick(activity: AppCompatActivity, view: View) {
        activity.startActivity(Intent(activity, ShareInviteActivity::class.java))
    }

    /**
     * When code equals 30002 the labels are posttts_understand and posttts_lookat; any other value
     * gives posttts_disagree and dialog_know. In both cases the cancel button opens
     * ApplyNoticeActivity, and the confirm button gets no listener.
     */
    fun showTwoButtonAlert(activity: AppCompatActivity, code: Int, content: String) {
        CTAlertDialog.newBuilder(activity)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setContent(content)
                .setHeight(UiUtils.dpToPxWithApp(240f))
                .setCancelButton(if (code == 30002) R.string.posttts_understand else R.string.posttts_disagree) { view -> onApplyNoticeClick(activity, view) }
                .setConfirmButton(if (code == 30002) R.string.posttts_lookat else R.string.dialog_know, null)
                .create()
    }

    /**
     * Uses the same 240dp layout as showTwoButtonAlert, but the cancel button opens
     * ShareInviteActivity with a plain explicit intent.
     */
    fun showShareInviteAlert(activity: AppCompatActivity, content: String) {
        CTAlertDialog.newBuilder(activity)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setContent(content)
                .setHeight(UiUtils.dpToPxWithApp(240f))
                .setCancelButton(R.string.sign_not_enough_freind) { view -> onShareInviteClick(activity, view) }
                .setConfirmButton(R.string.posttts_lookat, null)
                .create()
    }

    fun showMessageAlert(activity: AppCompatActivity, content: String) {
        showCancelAlert(activity, content, null)
    }

    /**
     * Sets the ONLY_CANCEL type and a single dialog_know button that receives listener as given,
     * null included. showMessageAlert is this call with a null listener.
     */
    fun showCancelAlert(activity: AppCompatActivity, content: String, listener: View.OnClickListener?) {
        CTAlertDialog.newBuilder(activity)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setType(BaseDialog.DialogEnum.ONLY_CANCEL)
                .setContent(content)
                .setHeight(UiUtils.dpToPxWithApp(240f))
                .setConfirmButton(R.string.dialog_know, listener)
                .create()
    }

    /**
     * Takes both title and content from string resources, uses the UNALLOW_EDIT type and a taller
     * 290dp height, and does not call setDismissOnClick.
     */
    fun showEditLockedAlert(activity: AppCompatActivity) {
        CTAlertDialog.newBuilder(activity)
                .setCancelable(true)
                .setType(BaseDialog.DialogEnum.UNALLOW_EDIT)
                .setTitle(activity.resources.getString(R.string.title_can_not_unite_site))
                .setContent(activity.resources.getString(R.string.content_can_not_unite_site))
                .setHeight(UiUtils.dpToPxWithApp(290f))
                .setConfirmButton(R.string.dialog_know, null)
                .create()
    }
}
