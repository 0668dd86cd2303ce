/*
 * Shows an image held by SharePresenter above a grid of five share targets; tapping target i
 * passes shareEnums[i] to the presenter and then closes the dialog. create stores the presenter
 * and context in fields. onCreateDialog inflates the layout into an AlertDialog and calls
 * onViewCreated itself to wire the views, and onCreateView makes the window transparent and full
 * size and closes the dialog when there is no presenter. The three arrays are parallel: one grid
 * position indexes all three, so their order and length must stay the same.
 */
package com.belvinia.evnenia.view

import app.search.suggest.IconTextAdapter
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cc.shinichi.library.tool.image.ShareEnum
import cc.shinichi.library.view.dialog.NoScrollGridView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.mvp.presenter.SharePresenter

class ShareScreenDialog: DialogFragment() {
    private var closeButton: ImageView? = null
    private var qrImageView: ImageView? = null
    private var gridView: NoScrollGridView? = null
    private var shareAdapter: IconTextAdapter? = null
    private var presenter: SharePresenter? = null
    /**
     * Used to build the grid adapter; when it is null, the fragment's own context is used.
     */
    private var shareContext: Context? = null
    /**
     * Index i here must name the same target as nameResIds[i] and shareEnums[i].
     */
    private val iconResIds =
        intArrayOf(
            R.drawable.share_screen_weibo,
            R.drawable.share_screen_qzone,
            R.drawable.share_screen_wechat,
            R.drawable.share_screen_moments,
            R.drawable.share_screen_qq
        )
    private val nameResIds =
        intArrayOf(
            R.string.share_screen_weibo,
            R.string.share_screen_qzone,
            R.string.share_screen_wechat,
            R.string.share_screen_moments,
            R.string.share_screen_qq
        )
    /**
     * The grid gets its five items from the other two arrays, so every position the grid returns
     * is a valid index here.
     */
    private val shareEnums = arrayOf(
        ShareEnum.SINA, ShareEnum.QZONE,
        ShareEnum.WEIXIN, ShareEnum.WEIXIN_FRIEND, ShareEnum.QQ
    )

    /**
     * Presenter and context live in fields, not arguments, so the dialog must be built here;
     * a sheet the system recreates has neither and closes itself.
     */
    companion object {
        @JvmStatic
        fun create(context: Context, presenter: SharePresenter?): ShareScreenDialog {
            val f = ShareScreenDialog()
            f.setPresenter(presenter)
            f.setContext(context)
            return f
        }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onShareItemClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // With no presenter nothing is shared, but the dialog still closes.
        presenter?.share(shareEnums.get(position))
        dismiss()
    }

    fun shareImage(path: String) {
        // qrImageView is filled only in onViewCreated, so this class does not display a screenshot
        // loaded after that point.
        presenter?.loadScreenshot(path)
    }

    fun setPresenter(presenter: SharePresenter?) {
        this.presenter = presenter
    }

    fun setContext(context: Context?) {
        this.shareContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog: Dialog? = null
        val activity = getActivity()
        // Without an activity no dialog is built, and the check below throws.
        if (activity != null) {
            val builder = AlertDialog.Builder(activity)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.popupwindow_screen_shot, null)
            builder.setView(view)
            // The view goes into the AlertDialog instead of being returned from onCreateView, so
            // the wiring in onViewCreated has to be invoked here.
            onViewCreated(view, null)
            dialog = builder.create()
        }
        if (dialog == null) {
            throw IllegalStateException("Activity cannot be null")
        } else {
            return (dialog)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These settings act on the dialog already made by onCreateDialog, which runs before
        // onCreateView.
        getDialog()?.setCanceledOnTouchOutside(true)
        getDialog()?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        getDialog()?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        getDialog()?.getWindow()?.getDecorView()?.setBackgroundColor(Color.TRANSPARENT)
        val attr = getDialog()?.getWindow()?.getAttributes()
        attr?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr?.height = ViewGroup.LayoutParams.MATCH_PARENT
        if (presenter == null) dismiss() // recreated by the system: its share targets would do nothing
        // No layout is returned from here; the dialog's content comes from onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeButton = view.findViewById(R.id.close_image)
        qrImageView = view.findViewById(R.id.qr_image)
        gridView = view.findViewById(R.id.grid_view)
        closeButton?.setOnClickListener { view -> onCloseClicked(view) }
        shareAdapter = IconTextAdapter(shareContext ?: requireContext(), iconResIds, nameResIds)
        gridView?.setAdapter(shareAdapter)
        gridView?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            onShareItemClicked(
                parent,
                view,
                position,
                id
            )
        })
        // If the presenter has no bitmap, the image view keeps its layout's default.
        if (presenter?.getBitmap() != null) {
            qrImageView?.setImageBitmap(presenter?.getBitmap())
        }
    }
}
