/*
 * This is the first step of account deletion. The next button follows the checkbox, and tapping it
 * opens the confirm screen. The screen registers on EventBus for its whole lifetime and finishes
 * when a DESTORY_ACCOUNT event arrives, so a successful deletion on the confirm screen also closes
 * this one.
 */
package com.belvinia.evnenia.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ActivityCancleAccountBinding
import com.belvinia.evnenia.util.manager.MyEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DestoryAccountActivity : BaseActivity() {
    private lateinit var binding: ActivityCancleAccountBinding

    private fun initViews() {
        binding.titleView.leftImg.setOnClickListener { finish() }
        binding.checkBox.setOnCheckedChangeListener { _, isChecked -> updateButtonState(isChecked) }
        binding.secondButton.setOnClickListener {
            val intent = Intent(this@DestoryAccountActivity, DestoryAccountConfirmActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The enabled state and the background change together, so a disabled button always looks
     * gray. Nothing here sets the state before the first checkbox change.
     */
    private fun updateButtonState(isCheck: Boolean) {
        binding.secondButton.isEnabled = isCheck
        if (isCheck) {
            binding.secondButton.background = resources.getDrawable(R.drawable.common_btn_orange_normal)
        } else {
            binding.secondButton.background = resources.getDrawable(R.drawable.btn_gray_shape)
        }
    }

    /**
     * These public handlers take a View, which is the signature XML onClick attributes need.
     * confirmClick opens the same screen as the second button.
     */
    fun cancleClick(v: View) {
        finish()
    }

    fun confirmClick(v: View) {
        val intent = Intent(this, DestoryAccountConfirmActivity::class.java)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCancleAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This guard avoids EventBus's error on registering the same subscriber twice. onDestroy
        // mirrors it when unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: MyEvent) {
        if (event.type == MyEvent.EventType.DESTORY_ACCOUNT) {
            finish()
        }
    }


}
