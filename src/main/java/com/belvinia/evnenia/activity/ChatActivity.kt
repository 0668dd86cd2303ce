/*
 * Shows one conversation, with a user or a group, and its bottom input area for text with emoji,
 * attachments and hold-to-talk voice messages. A ChatPresenter owns the message list, drafts, the
 * current input page index and the comment-reply state. The activity draws that list through
 * ChatAdapter and reacts to the presenter's numbered callbacks by refreshing and scrolling.
 * Switching pages animates the translationY of several bottom panels and of the chat container,
 * while a global layout listener works out whether the soft keyboard is open from the visible
 * window height. onCreate must build the presenter before the views, because view setup reads its
 * messages and users.
 */
package com.belvinia.evnenia.activity

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.ChatAdapter
import com.belvinia.evnenia.activity.adapter.pager.EmojiPagerAdapter
import com.belvinia.evnenia.databinding.ChatBinding
import com.belvinia.evnenia.databinding.ChatBottomBinding
import com.belvinia.evnenia.entity.CommentMessage
import com.belvinia.evnenia.entity.Group
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.LocationMessage
import com.belvinia.evnenia.entity.Message
import com.belvinia.evnenia.entity.TextMessage
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.entity.VoiceMessage
import com.belvinia.evnenia.frament.EmojiFragment
import com.belvinia.evnenia.mvp.presenter.ChatPresenter
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.EmojiUtils
import com.belvinia.evnenia.util.PermissionDialogUtils
import com.belvinia.evnenia.util.SimpleTextWatcher
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.customfont.CheckedTextView
import com.belvinia.evnenia.view.dialog.BottomListDialog
import com.belvinia.evnenia.voice.CueTone
import com.belvinia.evnenia.voice.CueTonePlayer
import com.belvinia.evnenia.voice.VoiceMessagePlayer
import com.belvinia.evnenia.voice.VoiceRecorder

import callback.ChatView
import app.chat.db.MessageDb
import app.util.PermissionUtils
import app.analytics.EventLogger

import java.io.File
import java.util.Timer

import pub.devrel.easypermissions.EasyPermissions

/**
 * The page index stored in the presenter drives most of the UI: 0 collapses everything, 1 is the
 * keyboard, and 2 to 4 each slide one bottom panel into view. Most handlers change it through
 * switchInputType, but the keyboard and layout handlers also set it directly without animating.
 */
class ChatActivity : BaseActivity()
{
    /**
     * Created in initViews over the presenter's own message list, so changes to that list appear
     * after notifyDataSetChanged. It is null before initViews runs.
     */
    private var chatAdapter: ChatAdapter? = null
    private var emojiPagerAdapter: EmojiPagerAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    private var presenter: ChatPresenter? = null

    private lateinit var binding: ChatBinding
    private lateinit var chatBottomBinding: ChatBottomBinding

    private var contentRoot: View? = null

    /**
     * The last visible height plus statusBarHeight that onGlobalLayout handled. A layout pass that
     * yields the same value is ignored.
     */
    private var lastWindowHeight=0
    /**
     * Starts at 0 and is set only in onGlobalLayout, when the keyboard is judged closed and the
     * visible height differs from the root height. applyStatusBarPadding reads its own local value
     * instead of this field.
     */
    private var statusBarHeight=0
    /**
     * The tallest visible height seen so far. It is used only below SDK 19, to pin the content
     * root's height.
     */
    private var maxWindowHeight=0
    /**
     * Ids for the showDialog/onCreateDialog menus. onCreateDialog fixes each menu's items, and
     * onPrepareDialog binds the message passed in the args under "msg".
     */
    private val dialogMessageMenu=1

    private val dialogTextMenu=2
    private val dialogDeleteMenu=3
    private val dialogVoiceMenu=4

    private val dialogCommentMenu=5

    /**
     * Tells the adapter whether the list is moving: updateHasMore(false) once scrolling settles to
     * idle, and updateHasMore(true) while dragging or settling.
     */
    private val scrollListener: RecyclerView.OnScrollListener =object: RecyclerView.OnScrollListener(){
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                chatAdapter!!.updateHasMore(false)
            } else {
                chatAdapter?.updateHasMore(true)
            }
        }
    }

    /**
     * Keeps the row of indicators in sendLayout in step with the emoji pager. The child at the
     * selected index is checked and every other one is unchecked. Every child is cast to
     * CheckedTextView, so sendLayout must hold only the indicators that initViews adds, one per
     * page.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener =object :
        ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            val count: Int = chatBottomBinding.sendLayout.childCount
            for (i in 0 until count) {
                val v = chatBottomBinding.sendLayout.getChildAt(i) as CheckedTextView
                v.isChecked = i == position
            }
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }


        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Receives presenter results keyed by a request code, and each branch decides how to refresh
     * and where the list should land. Codes not listed here are ignored.
     */
    private val presenterListener: ChatView = object : ChatView {
        override fun onResult(what: Int, data: Any?) {
            when (what) {
                // A positive Int is a position to bring into view. For example, 5 puts item 5 ten
                // dp below the top of the list. The pull-to-refresh spinner is closed whether or
                // not a position came back.
                6 -> {
                    if (data is Int && data > 0) {
                        chatAdapter?.notifyDataSetChanged()
                        layoutManager!!.scrollToPositionWithOffset(data, UiUtils.dpToPx(activity, 10.0f))
                    }
                    binding.swipeRefresh.finishRefresh()
                }

                7 -> {
                    // setText also fires the text watchers, so the voice button icon is set again
                    // right after.
                    chatBottomBinding.inputEdit.setText(data.toString())
                    chatBottomBinding.voiceButton.setImageResource(if (isInputBlank2()) R.drawable.chat_voice_button else R.drawable.chat_send_button)
                }

                450 -> dismissLoadingDialog()

                // A true Boolean plays the after-upload cue tone, routed by the player's current
                // speaker mode. Any other data only refreshes the list.
                950 -> {
                    chatAdapter?.notifyDataSetChanged()
                    if (data != null && data is Boolean && data) {
                        val tone: CueTone = CueTone.AFTER_UPLOAD_VOICE
                        CueTonePlayer.play(tone, voicePlayer?.isSpeakerMode!!)
                    }
                }

                951 -> {
                    if (data is Int && data > 0) {
                        chatAdapter?.notifyDataSetChanged()
                        layoutManager?.scrollToPositionWithOffset(data, UiUtils.dpToPx(activity, 10.0f))
                    }
                }

                15 -> chatAdapter?.notifyDataSetChanged()

                // Posting the scroll with a delay lets the pending layout run before the list
                // scrolls to the end.
                16 -> scheduleScrollToBottomDelayed(10)

                // Refreshes the list, then scrolls to the end after data milliseconds. If data is
                // not an Int, the scroll is posted with no delay.
                17 -> {
                    chatAdapter?.notifyDataSetChanged()
                    scheduleScrollToBottomDelayed(if (data is Int) data else 0)
                }

                // Refreshes the list and jumps without animation to the given position when data
                // is an Int.
                18 -> {
                    chatAdapter?.notifyDataSetChanged()
                    if (data is Int) {
                        layoutManager?.scrollToPosition(data)
                    }
                }
            }
        }

        // A failure only undoes the waiting state of the matching request: it stops the refresh
        // spinner, closes the loading dialog or redraws the list.
        override fun onError(what: Int, code: Int, msg: String) {
            when (what) {
                6 -> binding.swipeRefresh.finishRefresh()
                450 -> dismissLoadingDialog()
                950 -> chatAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Handles taps and long-press previews from the emoji pages. A press shows a floating preview
     * and locks paging, and a release or cancel hides it again. Both a release and a click then
     * either delete backwards or insert the emoji.
     */
    private val emojiListener: EmojiFragment.EmojiSelectionListener = object : EmojiFragment.EmojiSelectionListener {
        override fun onEmojiReleased(
            emoji: EmojiUtils.Emoji,
            position: Int
        ) {
            // The preview is hidden before editing, so the pager can scroll again.
            resetEmojiBar()
            if (emoji.isDeleteIcon) {
                deleteBeforeCursor()
            } else {
                insertEmojiAtCursor(emoji)
            }
        }

        override fun onPressCancelled() {
            resetEmojiBar()
        }

        override fun onEmojiPressed(
            emoji: EmojiUtils.Emoji,
            position: Int,
            v: View
        ) {
            updateEmojiPanelOffsetForPreview(emoji, v)
        }

        override fun onEmojiClicked(
            emoji: EmojiUtils.Emoji,
            position: Int
        ) {
            // The delete icon behaves like backspace, including removing a whole emoji span at
            // once.
            if (emoji.isDeleteIcon) {
                deleteBeforeCursor()
            } else {
                insertEmojiAtCursor(emoji)
            }
        }
    }

    /**
     * Adapter callbacks pass each click to the handlers below, which dispatch on the id of the
     * clicked view.
     */
    private val itemClickListener = ChatAdapter.OnMessageClickListener { v, message -> onMessageClick(v, message) }
    private val itemLongClickListener = ChatAdapter.OnMessageLongClickListener { v, message ->
        onMessageLongClick(v, message)
    }

    // keeps the typed reply in the draft of the comment being answered
    private val inputTextWatcher: TextWatcher = object : SimpleTextWatcher() {
        // Attached only while a comment reply is pending (see updateInputUi). Each edit overwrites
        // the draft stored under that comment's id. Nothing is stored when the presenter has no
        // comment message.
        override fun afterTextChanged(s: Editable) {
            val commentMessage = presenter?.getCommentMessage() ?: return
            presenter?.getCommentDrafts()?.put(commentMessage.commentId, s.toString())
        }
    }

    /**
     * The shared instance taken in initPresenter. Its speaker mode picks the voice menu's first
     * item and routes the cue tone.
     */
    private var voicePlayer: VoiceMessagePlayer? = null

    /**
     * Fetched in initPresenter. While it is null, animateInputPanel neither shows nor hides the
     * keyboard.
     */
    private var inputMethodManager: InputMethodManager? = null

    private var timer: Timer? = null

    /**
     * Delegates to the presenter. The View parameter is unused and only matches the signature of a
     * click handler.
     */
    fun clickAddCamera(view: View) {
        presenter?.openCamera()
    }

    fun clickAddLocation(view: View) {
        presenter?.openLocationPicker()
    }

    fun clickAddPhoto(view: View) {
        presenter?.openImagePickerWithPermission()
    }

    fun clickBackImg(view: View) {
        finish()
    }

    /**
     * Each toggle button opens its page, or goes back to the keyboard page 1 if that page is
     * already showing. For example, btn_more on page 4 calls switchInputType(1), and on any other
     * page it calls switchInputType(4).
     */
    fun clickChangeInputType(view: View) {
        when (view.id) {
            R.id.btn_more -> switchInputType(
                if (presenter!!.getPageIndex() != 4) 4 else 1
            )

            R.id.btn_voice -> {
                // The page reached from btn_voice opens only when record-audio permission is
                // granted. Otherwise a permission dialog is shown, and its callback switches the
                // page.
                val perms: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)
                if (EasyPermissions.hasPermissions(activity, *perms)) {
                    switchInputType(
                        if (presenter!!.getPageIndex() != 3) 3 else 1
                    )
                } else {
                    // The callback toggles the same way as the granted branch: from page 3 to 1,
                    // and from any other page to 3.
                    PermissionDialogUtils.showPermissionDialog(activity, perms) {
                        switchInputType(
                            if (presenter!!.getPageIndex() == 3) 1 else 3
                        )
                    }
                }
            }

            // Tapping the input area returns to the plain keyboard page.
            R.id.allInputLayout -> switchInputType(1)
        }
    }

    /**
     * The voice button also routes here (see onCreate). In reply mode the trimmed text is sent as
     * a comment. Otherwise non-empty text is sent as a chat message, and empty text toggles page 2
     * instead of sending anything.
     */
    fun clickSendMessage(view: View) {
        if (presenter!!.isCommentPending()) {
            val text: String? = StringUtils.trimWhitespace(chatBottomBinding.inputEdit.text.toString())
            // A blank reply is refused with a toast, and both the input and the pending state stay
            // as they were.
            if (StringUtils.isBlank(text)) {
                ToastUtils.showActivityToast(this, R.string.chat_reply_empty)
                return
            }
            showDialog(-34953)
            presenter!!.sendComment(text!!)
            // The reply watcher is still attached, so clearing the box also stores an empty draft
            // for this comment, as long as the presenter still holds it.
            chatBottomBinding.inputEdit.setText("")
            updateInputUi()
            // Page 0 collapses every panel and hides the keyboard after the reply is sent.
            switchInputType(0)
        } else {
            val text: String? = StringUtils.trimWhitespace(chatBottomBinding.inputEdit.text.toString())
            // trimWhitespace may return null, so both null and empty text count as nothing to
            // send.
            if (text != null && text.length != 0) {
                sendTextMessage(text)
            } else {
                switchInputType(
                    if (presenter!!.getPageIndex() == 2) 1 else 2
                )
            }
        }
    }

    /**
     * Only successful results are routed. Results that are not RESULT_OK return early and never
     * reach super. Request codes 10 to 13 go to the matching presenter handler, and any other code
     * only reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            10 -> {
                presenter?.onCameraResult(requestCode, data)
            }

            11 -> {
                presenter?.onGalleryResult(requestCode, data)
            }

            12 -> {
                presenter?.handleImageResult(data)
            }

            13 -> {
                presenter?.sendLocation(data)
            }

            else -> {}
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back first collapses any open keyboard or panel page. Only on page 0 does it leave the
     * screen.
     */
    override fun onBackPressed() {
        if (presenter!!.getPageIndex() > 0) {
            switchInputType(0)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Order matters here. The binding must exist before initPresenter and initViews use it, and
     * initViews reads the presenter's users and messages. The keyboard listener is attached after
     * setContentView, so the content frame already has its child.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ChatBinding.inflate(layoutInflater)
        chatBottomBinding = binding.chatBottom

        setContentView(binding.root)
        initPresenter()

        initViews()
        // The voice button shares the send handler, which decides from the text and reply state
        // whether to send or to toggle a page.
        chatBottomBinding.voiceButton.setOnClickListener { clickSendMessage(it) }
        initKeyboardListener()
        presenter?.startRefreshTimer()
    }

    /**
     * Builds each menu once per id with fixed items. The voice menu gets its items later in
     * onPrepareDialog, because its first entry depends on the current speaker mode. The text and
     * comment menus both list copy and then delete, so positions 0 and 1 mean the same in their
     * handlers.
     */
    override fun onCreateDialog(id: Int): Dialog {
        if (id == dialogMessageMenu) {
            val dialog = BottomListDialog(this)
            dialog.setItems(arrayOf(getString(R.string.menu_view_comment)))
            return dialog
        }else if (id == dialogTextMenu) {
            val dialog = BottomListDialog(this)
            dialog.setItems(arrayOf(getString(R.string.menu_copy), getString(R.string.menu_delete)))
            return dialog
        }  else if(id == dialogCommentMenu){
            val dialog = BottomListDialog(this)
            dialog.setItems(arrayOf(getString(R.string.menu_copy), getString(R.string.menu_delete)))
            return dialog
        } else if (id == dialogDeleteMenu) {
            val dialog = BottomListDialog(this)
            dialog.setItems(arrayOf(getString(R.string.menu_delete)))
            return dialog
        } else if (id == dialogVoiceMenu) {
            return BottomListDialog(this)
        }
        return super.onCreateDialog(id)
    }

    /**
     * Releases the presenter session and the player, and clears the recorder listener so the
     * recorder no longer calls back into this activity's views.
     */
    override fun onDestroy() {
        presenter?.clearSession()

        voicePlayer?.release()
        timer?.cancel()
        VoiceRecorder.setListener(null)
        super.onDestroy()
        binding.messageList.removeOnScrollListener(scrollListener)
        chatBottomBinding.emojiPager.removeOnPageChangeListener(pageChangeListener)
    }

    /**
     * Saves a draft before pausing. In reply mode the draft is the presenter's stored main-input
     * text, because the box then holds the comment reply; otherwise it is the box's own trimmed
     * text. Either trimmed value is asserted non-null.
     */
    override fun onPause() {
        val inputText: String
        inputText = if (presenter!!.isCommentPending()) {
            StringUtils.trimWhitespace(presenter!!.inputText)!!
        } else {
            StringUtils.trimWhitespace(chatBottomBinding.inputEdit.text.toString())!!
        }
        presenter?.saveDraft(inputText)
        super.onPause()
        // Hides the keyboard and, if the container was shifted, slides it back to 0.
        animateInputPanel(show = false, sourceVisible = false)
        AnalyticsUtils.onActivityPause(this)
    }

    /**
     * The refresh timer is started again on every return to the foreground, as well as in
     * onCreate.
     */
    override fun onPostResume() {
        presenter?.startRefreshTimer()
        super.onPostResume()
    }

    /**
     * Runs before each showing of a reused dialog, so it rebinds the select listener to the
     * message passed for this showing. Otherwise a menu would act on the message from an earlier
     * long-press.
     */
    override fun onPrepareDialog(
        id: Int,
        dialog: Dialog,
        args: Bundle
    ) {
        if (id == dialogMessageMenu) {
            val menuDialog = dialog as BottomListDialog
            val message = args.getSerializable("msg") as Message?
            menuDialog.setOnItemSelectListener { position -> onDialogForwardClick(message, position) }
        } else if (id == dialogTextMenu) {
            val menuDialog = dialog as BottomListDialog
            val textMessage = args.getSerializable("msg") as TextMessage?
            menuDialog.setOnItemSelectListener { position -> onDialogCopyTextClick(textMessage, position) }
        } else if (id == dialogCommentMenu) {
            val menuDialog = dialog as BottomListDialog
            val commentMessage = args.getSerializable("msg") as CommentMessage?
            menuDialog.setOnItemSelectListener { position -> onDialogCopyCommentClick(commentMessage, position) }
        } else if (id == dialogDeleteMenu) {
            val menuDialog = dialog as BottomListDialog
            val message = args.getSerializable("msg") as Message?
            menuDialog.setOnItemSelectListener { position -> onDialogDeleteClick(message, position) }
        } else if (id == dialogVoiceMenu) {
            val menuDialog = dialog as BottomListDialog
            // Item 0 names the mode to switch to: chat_voice_use_receiver while in speaker mode,
            // chat_voice_use_speaker otherwise. Item 1 deletes the message.
            menuDialog.setItems(
                arrayOf(
                    getString(
                        if (voicePlayer!!.isSpeakerMode) R.string.chat_voice_use_receiver else R.string.chat_voice_use_speaker
                    ), getString(R.string.menu_delete)
                )
            )
            val message = args.getSerializable("msg") as Message?
            menuDialog.setOnItemSelectListener { position -> onDialogVoiceModeClick(message, position) }
        }
        super.onPrepareDialog(id, dialog, args)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.onActivityResume(this)
    }

    /**
     * Slides recordLayout between 0 (shown) and 205 dp down (hidden) over 200 ms. It starts from
     * the current translation, so an interrupted slide carries on from where it stopped. The voice
     * button gets the voice icon when isInputBlank2 is true or a reply is pending. Otherwise it
     * gets the keyboard icon when showing and the send icon when hiding.
     */
    private fun animateEmojiPanel(show: Boolean) {
        chatBottomBinding.voiceButton.setImageResource(
            if (isInputBlank2()) R.drawable.chat_voice_button else if (presenter!!.isCommentPending()) R.drawable.chat_voice_button else if (show) R.drawable.chat_keyboard_button else R.drawable.chat_send_button
        )
        val start: Float = chatBottomBinding.recordLayout.getTranslationY()
        val end: Float = (if (show) 0 else UiUtils.dpToPx(activity, 205.0f)).toFloat()
        // When the panel is already at the target, no animator is created.
        if (start == end) {
            return
        }
        val animator = ValueAnimator.ofFloat(start, end)
        animator.duration = 200.toLong()
        animator.addUpdateListener { animation -> updateEmojiPanelOffset(animation) }
        animator.start()
    }

    private fun updateEmojiPanelOffset(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        chatBottomBinding.recordLayout.setTranslationY(value)
    }

    /**
     * With sourceVisible, the keyboard is requested and the method returns without moving
     * anything. In that case the container shift comes from onGlobalLayout once the visible area
     * shrinks. Otherwise the keyboard is hidden, and the chat container slides to -205 dp when
     * show is true or back to 0.
     */
    private fun animateInputPanel(
        show: Boolean,
        sourceVisible: Boolean
    ) {
        // Focus is taken in both branches, so a requested keyboard has a target.
        chatBottomBinding.inputEdit.requestFocus()
        if (sourceVisible) {
            if (inputMethodManager != null) {
                inputMethodManager!!.showSoftInput(
                    chatBottomBinding.inputEdit,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }
            return
        } else {
            if (inputMethodManager != null) {
                inputMethodManager!!.hideSoftInputFromWindow(
                    chatBottomBinding.inputEdit.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
        val start: Float = binding.chatContainer.getTranslationY()
        // Only show can be true here, because the sourceVisible branch has already returned.
        val end: Float = (if (show || sourceVisible) UiUtils
            .dpToPx(activity, -205.0f) else 0).toFloat()
        if (start == end) {
            return
        }
        val animator = ValueAnimator.ofFloat(start, end)
        animator.duration = 200.toLong()
        animator.addUpdateListener { animation -> updateInputPanelOffset(animation) }
        animator.start()
    }

    /**
     * The list's top padding is the inverse of the container's upward shift, so a shift of -205 dp
     * gives 205 dp of padding and moves the list content back down by the same amount.
     */
    private fun updateInputPanelOffset(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        binding.chatContainer.setTranslationY(value)
        if (binding.messageList != null) {
            binding.messageList.setPadding(0, -value.toInt(), 0, 0)
        }
    }

    /**
     * Moves extraPanel like the other panels (0 shown, 205 dp hidden, 200 ms). The emoji button
     * shows its keyboard icon while the panel is shown and its emoji icon otherwise.
     */
    private fun animateVoicePanel(show: Boolean) {
        chatBottomBinding.emojiButton.setImageResource(if (show) R.drawable.chat_emoji_keyboard_button else R.drawable.chat_emoji_button)
        val start: Float = chatBottomBinding.extraPanel.getTranslationY()
        val end: Float = (if (show) 0 else UiUtils.dpToPx(activity, 205.0f)).toFloat()
        if (start == end) {
            return
        }
        val animator = ValueAnimator.ofFloat(start, end)
        animator.duration = 200.toLong()
        animator.addUpdateListener { animation -> updateVoicePanelOffset(animation) }
        animator.start()
    }

    private fun updateVoicePanelOffset(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        chatBottomBinding.extraPanel.setTranslationY(value)
    }

    /**
     * Moves quickLayout the same way. The add button shows its keyboard icon while the panel is
     * shown and its add icon otherwise.
     */
    private fun animateExtraPanel(show: Boolean) {
        chatBottomBinding.addButton.setImageResource(if (show) R.drawable.chat_keyboard_button else R.drawable.chat_add_button)
        val start: Float = chatBottomBinding.quickLayout.getTranslationY()
        val end: Float = (if (show) 0 else UiUtils.dpToPx(activity, 205.0f)).toFloat()
        if (start == end) {
            return
        }
        val animator = ValueAnimator.ofFloat(start, end)
        animator.duration = 200.toLong()
        animator.addUpdateListener { animation -> updateExtraPanelOffset(animation) }
        animator.start()
    }

    private fun updateExtraPanelOffset(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        chatBottomBinding.quickLayout.setTranslationY(value)
    }

    /**
     * Central page switch. It stores the new index in the presenter, then sets every panel so that
     * at most one of recordLayout (page 2), quickLayout (page 3) and extraPanel (page 4) is shown.
     * Re-selecting the current page does nothing. Page 1 asks for the keyboard, pages 2 to 4 hide
     * it and raise the container by 205 dp, and page 0 lowers everything. Indices outside 0 to 4
     * are stored but move nothing.
     */
    private fun switchInputType(pageIndex: Int) {
        if (pageIndex != presenter!!.getPageIndex()) {
            presenter?.setPageIndex(pageIndex)
            when (pageIndex) {

                0 -> {
                    animateInputPanel(show = false, sourceVisible = false)
                    animateEmojiPanel(false)
                    animateExtraPanel(false)
                    animateVoicePanel(false)
                }

                1 -> {
                    animateInputPanel(show = false, sourceVisible = true)
                    animateEmojiPanel(false)
                    animateExtraPanel(false)
                    animateVoicePanel(false)
                }

                2 -> {
                    animateInputPanel(show = true, sourceVisible = false)
                    animateEmojiPanel(true)
                    animateExtraPanel(false)
                    animateVoicePanel(false)
                }

                3 -> {
                    animateInputPanel(show = true, sourceVisible = false)
                    animateEmojiPanel(false)
                    animateExtraPanel(true)
                    animateVoicePanel(false)
                }

                4 -> {
                    animateInputPanel(show = true, sourceVisible = false)
                    animateEmojiPanel(false)
                    animateExtraPanel(false)
                    animateVoicePanel(true)
                }
            }
        }
    }

    private val visibleWindowHeight: Int
        /**
         * The height of the visible display frame. It is 0 while contentRoot is null, since the
         * Rect stays empty.
         */
        private get() {
            val r = Rect()
            contentRoot?.getWindowVisibleDisplayFrame(r)
            return r.bottom - r.top
        }

    /**
     * Acts like backspace at the selection start. When the character before the cursor is ']' and
     * an ImageSpan ends exactly there, the whole span goes in one step; otherwise only one
     * character is removed. For example, with "hi[abc]", a span over "[abc]" and the cursor at 7,
     * characters 2 to 7 are deleted, leaving "hi". At position 0 nothing happens.
     */
    private fun deleteBeforeCursor() {
        val cursorPosition: Int = chatBottomBinding.inputEdit.getSelectionStart()
        if(cursorPosition > 0) {
            val mEditable: Editable = chatBottomBinding.inputEdit.getEditableText()
            val tmp = mEditable.toString()
            if (tmp.subSequence(cursorPosition - 1, cursorPosition) == "]") {
                val emojiEnds = mEditable.getSpans(0, mEditable.length, ImageSpan::class.java)
                val len = emojiEnds.size
                // Spans are searched from last to first, and the first one whose end equals the
                // cursor is deleted.
                var i = len - 1
                while (i >= 0) {
                    val endIndex = mEditable.getSpanEnd(emojiEnds[i])
                    if (endIndex == cursorPosition) {
                        val edit = mEditable.getSpanStart(emojiEnds[i])
                        chatBottomBinding.inputEdit.getText()?.delete(edit, endIndex)
                        return
                    }
                    i--
                }
            }
            chatBottomBinding.inputEdit.getText()?.delete(cursorPosition - 1, cursorPosition)
        }
    }

    /**
     * Removes the message from the database, the presenter's list and its files, then redraws. The
     * adapter draws that same list, so no other update is needed.
     */
    private fun deleteMessage(msg: Message?) {
        MessageDb.delete(activity, msg)
        presenter?.getMessages()?.remove(msg)
        presenter?.deleteMessageFiles(msg)
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Ends an emoji preview: paging is enabled again and the preview bubble, networkTipLayout, is
     * hidden.
     */
    private fun resetEmojiBar() {
        chatBottomBinding.emojiPager.setCanScroll(true)
        binding.networkTipLayout.setVisibility(View.GONE)
    }

    private fun scrollToLastUnread() {

        if (!presenter!!.isLoadingMessages()) {
            val list = presenter!!.getMessages()
            var i = 0
            val n = list.size
            while (i < n) {
                val m = list[i]!!
                i++
                if (m.type != 4) {
                    break
                }
            }
        }

    }

    /**
     * Builds the presenter from the launching intent and closes the screen when the intent gives
     * neither a user nor a group. The name set here is also the draft key, and it is later passed
     * to loadUserProfile.
     */
    private fun initPresenter() {

        EventLogger.logEvent("chat", "\u53d1\u8d77\u804a\u5929")
        name = "\u53d1\u8d77\u804a\u5929"
        EventLogger.logEvent("0", "\u53d1\u8d77\u804a\u5929")
        presenter = ChatPresenter(this, presenterListener)
        presenter!!.initFromIntent(intent)
        presenter?.setDraftKey(name)
        if (presenter!!.getChatUser() == null && presenter!!.getChatGroup() == null) {
            finish()
            return
        }
        // Drafts are requested only after the user and group check has passed.
        presenter?.requestDraft()
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The recorder's storageDir is set to the group id in a group chat, or to the user's jid
        // otherwise. It stays null when that object is missing.
        var id: String? = null
        if (presenter!!.isGroupChat()) {
            val group: Group? = presenter?.getChatGroup()
            if (group != null) {
                id = group.id
            }
        } else {
            val nf: User? = presenter?.getChatUser()
            if (nf != null) {
                id = nf.jid
            }
        }
        VoiceRecorder.storageDir = id
        voicePlayer = VoiceMessagePlayer.getInstance()
    }

    /**
     * Sets up the title, the emoji pager and its indicators, the message list with its adapter,
     * the refresh and scroll listeners, hold-to-talk touch handling and the recorder listener. The
     * first message request is made after the adapter is attached, so results can be drawn as soon
     * as they arrive.
     */
    private fun initViews() {

        applyStatusBarPadding()

        binding.titleText.text=presenter?.getChatUser()?.nick
        voicePlayer?.bind(this, binding.titleText)
        voicePlayer?.setSpeakerMode(voicePlayer!!.isSpeakerMode)

        val data = EmojiUtils.getEmojis(activity)
        emojiPagerAdapter =
            EmojiPagerAdapter(this, supportFragmentManager, data, emojiListener)
        chatBottomBinding.emojiPager.setAdapter(emojiPagerAdapter)
        // Creates one indicator per pager page. The first is checked and has no margin, and each
        // later one gets a 10 dp left margin. pageChangeListener relies on these indicators
        // matching the page indices.
        val count: Int = emojiPagerAdapter!!.getCount()
        for (i in 0 until count) {
            val indicator = CheckedTextView(this)
            indicator.setCheckMarkDrawable(R.color.list_empty_bg)
            indicator.setBackgroundResource(R.drawable.emoji_indicator_selector)
            if (i == 0) {
                indicator.isChecked = true
            } else {
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = UiUtils.dpToPx(this, 10.0f)
                indicator.layoutParams = lp
            }
            chatBottomBinding.sendLayout.addView(indicator)
        }
        chatBottomBinding.emojiPager
            .addOnPageChangeListener(pageChangeListener)

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.messageList.setLayoutManager(layoutManager)
        // The adapter is given the presenter's list itself, so every add or remove on that list
        // shows after notifyDataSetChanged.
        val list = presenter!!.getMessages()
        chatAdapter = ChatAdapter(this, list)
        chatAdapter!!.setClickListener(itemClickListener)
        chatAdapter?.setLongClickListener(itemLongClickListener)
        binding.messageList.setAdapter(chatAdapter)
        layoutManager?.setInitialPrefetchItemCount(10)
        presenter?.requestMessages(false)
        binding.messageList.addOnScrollListener(scrollListener)
        // Pulling down requests messages with true. Result or error code 6 is what closes the
        // refresh spinner.
        binding.swipeRefresh.setOnRefreshListener {
            presenter?.requestMessages(
                true
            )
        }


        // Only the new and old bottom edges are passed on (see onLayoutChanged).
        binding.messageList.addOnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            onLayoutChanged(v, bottom, oldBottom)
        }

         presenter?.requestChatUserProfile()

        // Keeps the voice button icon in step with the text: the voice icon when isInputBlank2 is
        // true or a reply is pending, and the send icon otherwise.
        chatBottomBinding.inputEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                chatBottomBinding.voiceButton.setImageResource(
                    if (isInputBlank2()) R.drawable.chat_voice_button else if (presenter!!.isCommentPending()) R.drawable.chat_voice_button else R.drawable.chat_send_button
                )
            }
        })

        // Hold-to-talk. A press starts recording, dragging outside the view arms cancel, and
        // lifting either discards or stops the recording. Every event is consumed, because each
        // path returns true.
        chatBottomBinding.moreContainer.setOnTouchListener(object : View.OnTouchListener {

            // True while the finger is outside the view during a recording. It is read on release
            // to choose discard over stop.
            private var mUpOut = false
            // A new recording starts only if at least SPEED (1000) ms have passed since the last
            // start. A press 400 ms after the previous start is ignored.
            private var mLastStartClick: Long = 0
            private val SPEED = 1000

            override fun onTouch(
                v: View,
                event: MotionEvent
            ): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Without permission the press is consumed and nothing starts.
                        if (PermissionUtils.checkAudioPermission(this@ChatActivity)) {
                            val now = System.currentTimeMillis()
                            if (now - mLastStartClick >= SPEED) {
                                mLastStartClick = now
                                // Any voice message that is playing is stopped before recording
                                // begins.
                                voicePlayer?.stop()
                                VoiceRecorder.start()
                                // After 100 ms the list jumps to its last item, which is where
                                // onStart adds the recording placeholder.
                                Handler().postDelayed(Runnable {
                                    layoutManager?.scrollToPosition(chatAdapter!!.itemCount - 1)
                                }, 100)
                            }
                        } else {
                            return true
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (PermissionUtils.isRuntimePermissionSupported()) {
                            // 0 is PackageManager.PERMISSION_GRANTED, so any other value means
                            // audio permission is missing and the event is ignored.
                            if (ContextCompat.checkSelfPermission(
                                    this@ChatActivity,
                                    Manifest.permission.RECORD_AUDIO
                                )
                                != 0
                            ) {
                                return true
                            }
                        }
                        // Bounds are checked only when recordingState is 1. Touch coordinates are
                        // relative to the view, so x or y below 0, or above the width or height,
                        // means the finger has left it.
                        if (VoiceRecorder.recordingState == 1) {
                            if (event.x < 0 || event.y < 0 || event.x > chatBottomBinding.moreContainer.width || event.y > chatBottomBinding.moreContainer.height) {
                                mUpOut = true
                                chatBottomBinding.cancelRecordText.setText(R.string.chat_record_release_to_cancel)
                                chatBottomBinding.cancelRecordText.setTextAppearance(activity, R.style.font_chat_voice_tip_red)
                                chatBottomBinding.photoButton.setImageResource(R.drawable.chat_photo_button_cancel)
                            } else {
                                mUpOut = false
                                chatBottomBinding.cancelRecordText.setText(R.string.chat_record_slide_to_cancel)
                                chatBottomBinding.cancelRecordText.setTextAppearance(activity, R.style.font_chat_voice_tip_defalut)
                                chatBottomBinding.photoButton.setImageResource(R.drawable.chat_photo_button)
                            }
                        }
                    }

                    // Release and cancel are handled the same way.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (PermissionUtils.isRuntimePermissionSupported()) {
                            if (ContextCompat.checkSelfPermission(
                                    this@ChatActivity,
                                    Manifest.permission.RECORD_AUDIO
                                )
                                != 0
                            ) {
                                return true
                            }
                        }
                        if (VoiceRecorder.recordingState == 1) {
                            // Released outside the view, the recording is discarded. Released
                            // inside, it is stopped.
                            if (mUpOut) {
                                VoiceRecorder.discard()
                            } else {
                                Handler().postDelayed(Runnable { VoiceRecorder.stop() }, 300)
                                VoiceRecorder.stop()
                            }
                        }
                    }
                }
                return true
            }
        })
        // Mirrors recording in the list. onStart inserts a placeholder VoiceMessage into the
        // database and the presenter's list. onStopped either drops it when too short, or fills it
        // in and sends it. onCancelled removes it. message and anim are shared across these
        // callbacks, so onStart must run before the other two.
        VoiceRecorder.setListener(object : VoiceRecorder.VoiceRecordListener {
            private var message: VoiceMessage? = null
            private var anim: ValueAnimator? = null
            override fun onStart() {
                gaugeStart()
                chatBottomBinding.cancelRecordText.setText(R.string.chat_record_slide_to_cancel)
                chatBottomBinding.cancelRecordText.setTextAppearance(activity, R.style.font_chat_voice_tip_defalut)
                // locationText shows the seconds left, starting at maxDurationSeconds, and onTick
                // counts it down.
                chatBottomBinding.locationText.text = "" + VoiceRecorder.maxDurationSeconds
                chatBottomBinding.cameraButton.visibility = View.VISIBLE
                // Cancels a rotation left over from an earlier recording before replacing it.
                if (anim != null) {
                    anim!!.cancel()
                }
                // cameraButton turns a full 360 degrees every 1500 ms, repeating until onStopped
                // or onCancelled cancels it.
                anim = ValueAnimator.ofFloat(0f, 360f)
                anim?.setRepeatMode(ValueAnimator.RESTART)
                anim?.setInterpolator(LinearInterpolator())
                anim?.setRepeatCount(ValueAnimator.INFINITE)
                anim?.setDuration(1500)
                anim?.addUpdateListener { animation -> cameraStart(this@ChatActivity,animation) }
                anim?.start()
                message = VoiceMessage()
                message!!.isRecording = true
                message!!.isSelf = true
                message!!.sendProgress = 100
                message!!.user = presenter?.getChatUser()
                message!!.group = presenter?.getChatGroup()
                // createTime is the current millisecond time multiplied by 1000.
                message!!.createTime =
                    System.currentTimeMillis() * 1000
                val id = MessageDb.insert(
                    this@ChatActivity,
                    message
                )
                // A negative insert result leaves dbID unset, but the message is still added to
                // the list.
                if (id > -1) {
                    message!!.dbID = id
                }
                presenter?.getMessages()?.add(message!!)
                chatAdapter?.notifyDataSetChanged()
            }

            override fun onTick(seconds: Int) {
                val remaining =
                    VoiceRecorder.maxDurationSeconds - seconds
                // For example, with maxDurationSeconds 60 and 52 seconds elapsed, this shows 8 in
                // the red style, because fewer than 10 seconds remain.
                chatBottomBinding.locationText.text = "" + remaining
                chatBottomBinding.locationText.setTextAppearance(
                    this@ChatActivity,
                    if (remaining < 10) R.style.font_chat_voice_time_red else R.style.font_chat_voice_time_default
                )
            }

            override fun onStopped(duration: Int, file: File) {
                gaugeStop()
                anim?.cancel()
                chatBottomBinding.cancelRecordText.setText(R.string.chat_record_hold_to_talk)
                chatBottomBinding.photoButton.setImageResource(R.drawable.chat_photo_button)
                chatBottomBinding.cancelRecordText.setTextAppearance(this@ChatActivity, R.style.font_chat_voice_tip_defalut)
                chatBottomBinding.locationText.text = ""
                chatBottomBinding.cameraButton.visibility = View.GONE
                // A duration below 1000 is thrown away: the database row, the file and the list
                // entry are removed, and a toast says the recording was too short.
                if (duration < 1000) {
                    MessageDb.delete(
                        this@ChatActivity,
                        message
                    )
                    if (file.exists()) {
                        file.delete()
                    }
                    message!!.isRecording = false
                    presenter?.getMessages()?.remove(message!!)
                    chatAdapter?.notifyDataSetChanged()
                    ToastUtils.showActivityToast(this@ChatActivity, R.string.chat_record_too_short)
                    return
                }
                // Otherwise the placeholder becomes a finished message, marked played, with its
                // duration and file path, and the presenter sends it.
                message?.isRecording = false
                message?.isPlayed = true
                message?.duration = duration
                message?.filePath = file.absolutePath
                presenter?.prepareAndSend(message)
            }

            override fun onCancelled() {
                gaugeStop()
                chatBottomBinding.cancelRecordText.setText(R.string.chat_record_hold_to_talk)
                chatBottomBinding.cancelRecordText.setTextAppearance(this@ChatActivity, R.style.font_chat_voice_tip_defalut)
                chatBottomBinding.photoButton.setImageResource(R.drawable.chat_photo_button)
                chatBottomBinding.locationText.text = ""
                chatBottomBinding.cameraButton.visibility = View.GONE
                anim?.cancel()
                MessageDb.delete(
                    this@ChatActivity,
                    message
                )
                // No file is passed to this callback, so the file is found through the message's
                // own filePath.
                val filePath: String = message!!.filePath
                val file = File(filePath)
                if (file.exists()) {
                    file.delete()
                }
                message?.isRecording = false
                presenter?.getMessages()?.remove(message!!)
                chatAdapter?.notifyDataSetChanged()
            }

            // Fades replyBar from full alpha to 0.3 over 300 ms when recording starts. gaugeStop
            // fades it back to 1.
            private fun gaugeStart() {
                val anim = ValueAnimator.ofFloat(1f, 0.3f)
                anim.setInterpolator(LinearInterpolator())
                anim.duration = 300
                anim.addUpdateListener { animation -> reduceScale(this@ChatActivity,animation) }
                anim.start()
            }



            private fun gaugeStop() {
                val anim = ValueAnimator.ofFloat(0.3f, 1f)
                anim.setInterpolator(LinearInterpolator())
                anim.duration = 300
                anim.addUpdateListener { animation -> increaseScale(this@ChatActivity,animation) }
                anim.start()
            }

            // Update callbacks for the animators above: rotation in degrees for cameraButton, and
            // alpha for replyBar.
            private fun cameraStart(chatActivity: ChatActivity,animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                chatActivity.chatBottomBinding.cameraButton.rotation = value
            }
            private fun reduceScale(chatActivity: ChatActivity,animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                chatActivity.chatBottomBinding.replyBar.alpha = value
            }

            private fun increaseScale(
                chatActivity: ChatActivity,
                animation: ValueAnimator
            ) {
                val value = animation.animatedValue as Float
                chatActivity.chatBottomBinding.replyBar.alpha = value
            }
        })
    }

    /**
     * Dispatches on the id of the clicked child view inside a message row. Several branches cast
     * the message to the type that view belongs to, so each view id must come only from rows of
     * that message type.
     */
    private fun onMessageClick(
        v: View,
        message: Message?
    ) {
        val args: Bundle
        when (v.id) {
            R.id.link_container -> {
                val commentMessage = message as CommentMessage
                // The comment screen reads the link from the shared EvneNiaApp.currentLink, so it
                // is set before the screen starts.
                EvneNiaApp.currentLink = Link()
                EvneNiaApp.currentLink?.id = commentMessage.linkId
                val intent = Intent(activity, CommentActivity::class.java)
                intent.putExtra("fixedPosition", true)
                intent.putExtra(
                    "fixedPositionCommentId",
                    commentMessage.commentId
                )
                intent.putExtra("title", resources.getString(R.string.chat_comment_detail_title))
                startActivity(intent)
            }

            R.id.content_container -> {
                val locationIntent =
                    Intent(activity, ViewLocationAcitivity::class.java)
                locationIntent.putExtra("message", message as LocationMessage)
                startActivity(locationIntent)
            }

            // Starts a reply. The comment is stored, reply mode is set and the keyboard page
            // opens, then updateInputUi swaps the box over to this comment's draft.
            R.id.reply_text -> {
                presenter?.setCommentMessage(message as CommentMessage)
                presenter?.setCommentPending(true)
                chatBottomBinding.inputEdit.requestFocus()
                switchInputType(1)
                updateInputUi()
            }

            R.id.avatar -> {
                val user: User?
                user = if (message!!.isSelf) {
                    presenter!!.getSelfUser()
                } else {
                    presenter!!.getChatUser()
                }
                loadUserProfile(user, true, name)
            }

            R.id.img -> presenter?.previewImage(message)
            // A tap on the failure icon shows the one-item menu, whose item 0 calls
            // sendMessageRemote with this message.
            R.id.fail_icon -> {
                args = Bundle()
                args.putSerializable("msg", message)
                showDialog(dialogMessageMenu, args)
            }

            // Tapping a row collapses the input area.
            R.id.list_item -> switchInputType(0)

            // A missing or empty voice file shows a toast, plus a second toast when external
            // storage is not mounted. Tapping the message that is already playing stops it; any
            // other voice message is played.
            R.id.duration_text -> {
                val voiceMessage = message as VoiceMessage
                val voiceFile = File(voiceMessage.filePath)
                if (!voiceFile.exists() || voiceFile.length() <= 0) {
                    ToastUtils.showActivityToast(activity, R.string.chat_voice_file_missing)
                    if (!UiUtils.isExternalStorageMounted()) {
                        ToastUtils.showActivityToast(activity, R.string.chat_storage_unmounted)
                    }
                    return
                }
                if (voicePlayer!!.isMessagePlaying(voiceMessage)) {
                    voicePlayer!!.stop()
                    return
                }
                playVoice(voiceMessage)
            }
        }
    }

    /**
     * Long-press menus by view id. The comment link offers copy and delete of the comment text,
     * and text content offers copy and delete. The voice duration offers the speaker toggle and
     * delete, and the other media views offer only delete. Any other id does nothing.
     */
    private fun onMessageLongClick(v: View, message: Message?) {
        val args = Bundle()
        args.putSerializable("msg", message)
        when (v.id) {
            R.id.link_container -> showDialog(dialogCommentMenu, args)
            R.id.content_container -> showDialog(dialogDeleteMenu, args)
            R.id.img -> showDialog(dialogDeleteMenu, args)
            R.id.content_view -> showDialog(dialogTextMenu, args)
            R.id.videoBadgeView -> showDialog(dialogDeleteMenu, args)
            R.id.voiceBadgeView -> showDialog(dialogDeleteMenu, args)
            R.id.duration_text -> showDialog(dialogVoiceMenu, args)
        }
    }

    /**
     * Shows the press preview above the pressed emoji. Paging is locked, the emoji image and its
     * content are shown, and margins place the bubble. For example, a view at window y 1500 in a
     * 1920-pixel window, with 10 dp equal to 30 px, gives bottomMargin 1920 - 1500 + 30 = 450.
     */
    private fun updateEmojiPanelOffsetForPreview(emoji: EmojiUtils.Emoji, v: View) {
        chatBottomBinding.emojiPager.setCanScroll(false)
        binding.networkTipLayout.setVisibility(View.VISIBLE)
        binding.attachButton.setImageBitmap(emoji.getImage(36))
        val emojiStr = emoji.content!!
        // The first and last characters of the content are dropped, so the content must be at
        // least two characters long.
        val emojiName: String = emojiStr.substring(1, emojiStr.length - 1)
        binding.statusText.text=emojiName

        val location: IntArray = IntArray(2)
        v.getLocationInWindow(location)
        val lp: FrameLayout.LayoutParams =
            binding.networkTipLayout.layoutParams as FrameLayout.LayoutParams
        lp.bottomMargin =
            UiUtils.getWindowHeight(activity) - location[1] + UiUtils.dpToPx(
                activity,
                10.0f
            )
        // The bubble's left margin is the pressed view's centre minus half the window width. For
        // example, a view centred at x 300 in a 1080-wide window gives 300 - 540 = -240.
        lp.leftMargin = (location[0]
                + v.width / 2) - UiUtils.getWindowWidth(activity) / 2
        binding.networkTipLayout.requestLayout()
    }

    /**
     * Returns StringUtils.isNotBlank of the box text, so it is true whenever the box has
     * non-whitespace content.
     */
    private fun isInputBlank2(): Boolean {
        return  StringUtils.isNotBlank(chatBottomBinding.inputEdit.getText().toString())
    }

    /**
     * Inserts the emoji's content at the selection start by rebuilding the whole string, then
     * places the cursor just after it. For example, "ab|c" with content "[x]" becomes "ab[x]c"
     * with the cursor at 5. setText fires the text watchers once for the new text.
     */
    private fun insertEmojiAtCursor(emoji: EmojiUtils.Emoji) {

        val cursor = chatBottomBinding.inputEdit.selectionStart
        val toString = chatBottomBinding.inputEdit.text?.toString()
        val buffer = StringBuffer(toString!!)
        buffer.insert(cursor, emoji.content)
        chatBottomBinding.inputEdit.setText(buffer.toString())
        chatBottomBinding.inputEdit.setSelection( cursor + emoji.content.length)
    }

    /**
     * Posts on the list view, so the scroll runs on the UI thread after the delay.
     */
    private fun scheduleScrollToBottomDelayed(delayMs: Int) {
        binding.messageList.postDelayed(Runnable { scrollListToLast() }, delayMs.toLong())
    }

    /**
     * Scrolls only when the adapter reports data, and targets position dataCount. A fresh
     * RecyclerView.State is passed because smoothScrollToPosition requires one.
     */
    private fun scrollListToLast() {
        val count = chatAdapter!!.dataCount
        if (count > 0) {
            layoutManager?.smoothScrollToPosition(binding.messageList, RecyclerView.State(), count)
        }
    }

    /**
     * Item 0 is the only entry in this menu.
     */
    private fun onDialogForwardClick(message: Message?, pos: Int) {
        when (pos) {
            0 -> presenter?.sendMessageRemote(message)
        }
    }

    /**
     * Position 0 copies the message text to the clipboard as plain text with no label and confirms
     * with a toast. Position 1 deletes the message. The message must be a TextMessage, or the cast
     * throws.
     */
    private fun onDialogCopyTextClick(textMessage: Message?, pos: Int) {
        when (pos) {
            0 -> {
                val clipboard: ClipboardManager =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val mimeTypes = arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)
                val item: ClipData.Item =
                    ClipData.Item((textMessage!! as TextMessage).text)
                val clip = ClipData(null, mimeTypes, item)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showActivityToast(activity, R.string.copied_to_clipboard)
            }

            1 -> deleteMessage(textMessage)
        }
    }

    /**
     * Same as the text menu, but it copies commentContent from a CommentMessage.
     */
    private fun onDialogCopyCommentClick(commentMessage: Message?, pos: Int) {
        when (pos) {
            0 -> {
                val clipboard: ClipboardManager =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val mimeTypes = arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)
                val item: ClipData.Item =
                    ClipData.Item((commentMessage!! as CommentMessage).commentContent)
                val clip = ClipData(null, mimeTypes, item)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showActivityToast(activity, R.string.copied_to_clipboard)
            }

            1 -> deleteMessage(commentMessage)
        }
    }
    private fun onDialogDeleteClick(message: Message?, pos: Int) {
        if (pos == 0) {
            deleteMessage(message)
        }
    }
    /**
     * Position 0 flips the player between speaker and receiver. The toast reads the mode after the
     * flip, so it names the new mode.
     */
    private fun onDialogVoiceModeClick(voiceMessage: Message?, pos: Int) {
        when (pos) {
            0 -> {
                voicePlayer?.let { it.setSpeakerMode(!it.isSpeakerMode) }
                ToastUtils.showActivityToast(
                    activity,
                    if (voicePlayer!!.isSpeakerMode) R.string.chat_voice_speaker_on else R.string.chat_voice_receiver_on
                )
            }

            1 -> deleteMessage(voiceMessage)
        }
    }

    /**
     * On first focus the list jumps to its last item. itemCount - 1 is -1 when the adapter is
     * empty.
     */
    override fun onFirstFocus() {
        scrollToLastUnread()

        layoutManager?.scrollToPosition(chatAdapter!!.itemCount - 1)
        super.onFirstFocus()
    }

    /**
     * Called when the keyboard is judged closed. It acts only on pages 0 and 1, so an open bottom
     * panel keeps the container raised. Otherwise it leaves reply mode, slides the container back
     * to 0 over 200 ms and sets page 0.
     */
    private fun restoreInputPanel() {
        if (presenter!!.getPageIndex() <= 1) {
            if (presenter!!.isCommentPending()) {
                presenter!!.setCommentPending(false)
                updateInputUi()
            }
            val animator = ValueAnimator.ofFloat(
                binding.chatContainer.translationY, 0f
            )
            animator.duration = 200
            animator.addUpdateListener { animation -> animateRestoreKeyboard(animation) }
            animator.start()
            presenter?.setPageIndex(0)
        }
    }

    private fun animateRestoreKeyboard(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        binding.chatContainer.translationY = value
        // Keeps the list padding equal to the inverse of the container shift during the slide
        // back.
        binding.messageList.setPadding(0, -value.toInt(), 0, 0)
    }

    /**
     * When the list's bottom edge moves down and ends below three quarters of the window height,
     * the page index is reset to 0 without any animation. For example, in a 1920-pixel window, a
     * bottom that moves from 1100 to 1500 passes the 1440 threshold.
     */
    private fun onLayoutChanged(
        v: View,
        newBottom: Int,
        oldBottom: Int
    ) {
        if (newBottom > oldBottom && newBottom > UiUtils.getWindowHeight(activity) * 3 / 4) {
            presenter?.setPageIndex(0)
        }
    }

    /**
     * Raises the chat container by the measured keyboard height over 200 ms, starting from its
     * current shift.
     */
    private fun animateShiftUp(heightDifference: Int) {
        val start: Float =binding.chatContainer.translationY
        val end = (-heightDifference).toFloat()
        val animator = ValueAnimator.ofFloat(start, end)
        animator.duration = 200
        animator.addUpdateListener { animation -> animateShiftUpAndSwitch(animation) }
        animator.start()
    }

    /**
     * Each frame moves the container, pads the list by the inverse amount and marks page 1, so the
     * presenter treats the keyboard as open while the shift is in progress.
     */
    private fun animateShiftUpAndSwitch(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        binding.chatContainer.setTranslationY(value)
        binding.messageList.setPadding(0, -value.toInt(), 0, 0)
        presenter?.setPageIndex(1)
    }

    /**
     * Adds the status bar height to the container's top padding, and to the title bar's height and
     * top padding, so their content sits below the status bar. It runs once, from initViews; a
     * second call would add the height again.
     */
    private fun applyStatusBarPadding() {
        val statusBarHeight: Int = StatusBarUtil.getStatusBarHeight(this)
        binding.chatContainer
            .setPadding(
                binding.chatContainer.paddingLeft, binding.chatContainer.paddingTop + statusBarHeight, binding.chatContainer
                    .paddingRight, binding.chatContainer.paddingBottom
            )
        // extend the title bar by the status bar height
        val titleBar: View = findViewById<View>(R.id.rl_title_bar)!!
        val lp = titleBar.layoutParams as FrameLayout.LayoutParams
        lp.height = lp.height + statusBarHeight
        titleBar.setPadding(
            titleBar.paddingLeft,
            titleBar.paddingTop + statusBarHeight,
            titleBar.paddingRight,
            titleBar.paddingBottom
        )
        titleBar.layoutParams = lp
    }

    /**
     * After a message finishes, this looks forward from its index for the first VoiceMessage that
     * has not been played and plays it 300 ms later. Nothing happens if the message is no longer
     * in the list or no unplayed voice message follows it.
     */
    private fun playNextUnplayedVoice(message: VoiceMessage) {
        if (presenter!!.getMessages() .contains(message)) {
            val list = presenter!!.getMessages()
            for (i in list.indexOf(message) + 1 until presenter!!.getMessages().size) {
                val m: Message = presenter!!.getMessages()[i]
                if (m is VoiceMessage && !m.isPlayed) {
                    Handler().postDelayed({ playVoice(m) }, 300)
                    return
                }
            }
        }
    }

    /**
     * wasPlayed is captured before playback because onPrepared sets isPlayed. Only a message that
     * was unplayed when it started continues into the next unplayed one. For example, starting an
     * unheard message A followed by unheard B and C plays B after A, then C after B.
     */
    private fun playVoice(voiceMessage: VoiceMessage) {
        val wasPlayed:Boolean = voiceMessage.isPlayed
        voicePlayer?.play(voiceMessage, voicePlayer!!.isSpeakerMode, object : VoiceMessagePlayer.VoicePlaybackListener {
                override fun onPrepared(playMessage: VoiceMessage) {
                    // The first playback marks the message played, sets state 0 and saves it to
                    // the database.
                    if (!playMessage.isPlayed) {
                        playMessage.isPlayed = true
                        playMessage.state = 0
                        MessageDb.update(activity, playMessage)
                    }

                    playMessage.isPlaying = true
                    chatAdapter?.notifyDataSetChanged()
                }

                override fun onCompleted(playMessage: VoiceMessage) {
                    onStopped(playMessage)
                    if (!wasPlayed) {
                        playNextUnplayedVoice(playMessage)
                    }
                }

                override fun onStopped(playMessage: VoiceMessage) {
                    playMessage.isPlaying = false
                    chatAdapter?.notifyDataSetChanged()
                }
            })
    }


    /**
     * Wraps the text in a TextMessage for the presenter and clears the box. Clearing it fires the
     * text watchers, so the voice button icon is set again.
     */
    private fun sendTextMessage(content: String ) {
        val textMessage = TextMessage()
        textMessage.text = content
        presenter?.prepareAndSend(textMessage)
        chatBottomBinding.inputEdit.setText("")
    }

    /**
     * Watches layout passes of the first child of the content frame. onGlobalLayout measures that
     * child's visible frame to detect the keyboard.
     */
    private fun initKeyboardListener() {
        val mRootView = findViewById<View>(android.R.id.content) as FrameLayout
        contentRoot = mRootView.getChildAt(0)
        if (contentRoot != null) {
            val observer: ViewTreeObserver? = contentRoot!!.viewTreeObserver
            if (observer != null) {
                observer.addOnGlobalLayoutListener { onGlobalLayout() }
            }
        }
    }

    /**
     * Switches the box between reply mode and normal mode. Entering reply mode saves the normal
     * text into the presenter, attaches the draft watcher, and shows this comment's draft (empty
     * if there is none) with the cursor at its end. Leaving reply mode detaches the watcher first,
     * so restoring the normal text does not overwrite the comment's draft.
     */
    private fun updateInputUi() {
        val isCommentPending: Boolean = presenter!!.isCommentPending()
        if (isCommentPending) {
            chatBottomBinding.addButton.visibility = View.GONE
            chatBottomBinding.emojiButton.visibility = View.GONE
            chatBottomBinding.inputEdit.setHint(R.string.chat_input_hint_reply)
            chatBottomBinding.voiceButton.setImageResource(R.drawable.chat_voice_button)
            chatBottomBinding.inputEdit.addTextChangedListener(inputTextWatcher)
            val drafts: SparseArray<String> = presenter!!.getCommentDrafts()
            val commentId: Int = presenter!!.getCommentMessage()!!.commentId
            val draft: String = drafts[commentId, ""]
            presenter?.setInputText(chatBottomBinding.inputEdit.getText().toString())
            chatBottomBinding.inputEdit.setText(draft)
            chatBottomBinding.inputEdit.setSelection(draft.length)
        } else {
            chatBottomBinding.inputEdit.removeTextChangedListener(inputTextWatcher)
            chatBottomBinding.inputEdit.setText(presenter!!.inputText)
            chatBottomBinding.inputEdit.clearFocus()
            chatBottomBinding.voiceButton.setImageResource(if (!isInputBlank2()) R.drawable.chat_send_button else R.drawable.chat_voice_button)
            chatBottomBinding.inputEdit.setHint(R.string.chat_input_hint_message)
            chatBottomBinding.addButton.visibility = View.VISIBLE
            chatBottomBinding.emojiButton.visibility = View.VISIBLE
        }
    }

    // the soft keyboard counts as shown once the visible area shrinks by more than a quarter
    private fun onGlobalLayout() {

        // For example, a root height of 1920 and a visible height of 1000 plus a status bar height
        // of 0 give a difference of 920, which is above 480, so the container is raised by 920. A
        // difference of 63 restores the input panel instead.
        val height: Int = visibleWindowHeight + statusBarHeight
        // Below SDK 19, the content root's height is pinned to the tallest visible height seen so
        // far.
        if (UiUtils.getSdkVersion() < 19) {
            if (visibleWindowHeight > maxWindowHeight) {
                maxWindowHeight = visibleWindowHeight
            }
            if (maxWindowHeight > 0) {
                val params = contentRoot?.getLayoutParams()
                if (params == null || params.height != maxWindowHeight) {
                    params?.height = maxWindowHeight
                    contentRoot?.requestLayout()
                }
            }
        }
        // Each distinct height is handled once, and lastWindowHeight is updated at the end.
        if (height != lastWindowHeight) {
            val rootViewHeight: Int = contentRoot?.rootView?.height!!
            val heightDifference = rootViewHeight - height
            if (heightDifference > rootViewHeight / 4) {
                animateShiftUp(heightDifference)
            } else {
                restoreInputPanel()
                if (height != rootViewHeight) {
                    // The status bar height is picked up only here, on a pass judged
                    // keyboard-closed where the visible height differs from the root height. From
                    // then on it is added to later measurements.
                    statusBarHeight =StatusBarUtil.getStatusBarHeight(this)
                }
            }
            contentRoot?.requestLayout()
            lastWindowHeight = height
        }
    }
}
