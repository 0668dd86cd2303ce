/*
 * Full-screen share sheet that shows a grid of five icon-and-label entries through
 * IconTextAdapter. Tapping a cell passes platforms[position] to SharePresenter.share and closes
 * the sheet, so the icon, label and platform arrays are matched by index. A close button also
 * dismisses it, and the constructor context is used only to inflate views and build the presenter
 * and adapter.
 */
package app.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import cc.shinichi.library.tool.image.ShareEnum
import cc.shinichi.library.view.dialog.NoScrollGridView

import com.belvinia.evnenia.R
import com.belvinia.evnenia.mvp.presenter.SharePresenter

import app.search.suggest.IconTextAdapter

import app.share.ShareCallback

class SharePopupWindow(mContext: Context) : PopupWindow() {

    private var presenter: SharePresenter? = null
    private lateinit var closeButton: ImageView
    private lateinit var logoView: ImageView
    private lateinit var gridView: NoScrollGridView
    private lateinit var adapter: IconTextAdapter

    /**
     * Must have the same length and order as labelResIds, because the adapter pairs them by
     * position.
     */
    private val iconResIds = intArrayOf(R.drawable.share_qq,
            R.drawable.share_qzone,
            R.drawable.share_wechat,
            R.drawable.share_wechatmoments,
            R.drawable.share_microblog)
    private val labelResIds = intArrayOf(R.string.mob_share_qq,
            R.string.mob_share_qzone,
            R.string.mob_share_wechat,
            R.string.mob_share_wechatmoments,
            R.string.mob_share_weibo)

    /**
     * Indexed by the tapped grid position, so it needs at least as many entries as the grid has
     * cells.
     */
    private val platforms = arrayOf(ShareEnum.SINA, ShareEnum.QZONE, ShareEnum.WEIXIN, ShareEnum.WEIXIN_FRIEND, ShareEnum.QQ)

    init {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_share, null)
        setContentView(contentView)
        presenter = SharePresenter(mContext, ShareChannelListener())
        closeButton = contentView.findViewById(R.id.closeBtn)!!
        logoView = contentView.findViewById(R.id.logoImage)!!
        gridView = contentView.findViewById(R.id.gridView)!!
        closeButton.setOnClickListener {
            dismiss()
        }
        adapter = IconTextAdapter(mContext, iconResIds, labelResIds)
        gridView.adapter = adapter
        gridView.setOnItemClickListener { parent, view, position, id ->
            presenter?.share(platforms[position])
            dismiss()
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        update()
        // Lets the full-screen popup extend beyond the screen bounds instead of being clipped to
        // them.
        setClippingEnabled(false)
        animationStyle = R.style.CategoryPopupAnimation
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    class ShareChannelListener : ShareCallback {

    }
}
