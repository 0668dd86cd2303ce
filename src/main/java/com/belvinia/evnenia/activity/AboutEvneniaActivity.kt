/*
 * Shows the about screen as a menu of three rows: the first opens AboutActivity, the second opens
 * BrowserActivity on the privacy link, and the third opens SafeInChoutitActivity. The title's left
 * image closes the screen. Pause and resume are reported to AnalyticsUtils.
 */
package com.belvinia.evnenia.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.config.LinkConfig
import com.belvinia.evnenia.databinding.AboutEvneniaBinding
import com.belvinia.evnenia.util.AnalyticsUtils

class AboutEvneniaActivity : BaseActivity() {
    private lateinit var binding: AboutEvneniaBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AboutEvneniaBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        binding.titleView.setLeftImagClick { finish() }
        binding.firstLayout.setOnClickListener { view: View? ->
            val aboutTb = Intent()
            aboutTb.setClass(this@AboutEvneniaActivity, AboutActivity::class.java)
            startActivity(aboutTb)
        }
        binding.thirdLayout.setOnClickListener { view: View? ->
            val aboutTb = Intent()
            aboutTb.setClass(
                this@AboutEvneniaActivity,
                SafeInChoutitActivity::class.java
            )
            startActivity(aboutTb)
        }
        binding.secondLayout.setOnClickListener { view: View? ->
            val webIntent =
                Intent(this@AboutEvneniaActivity, BrowserActivity::class.java)
            // The link is passed under the key "url", so the screen that receives it must read
            // that same key.
            webIntent.putExtra("url", LinkConfig.PRIVACY_URL)
            startActivity(webIntent)
        }
    }

    /**
     * Pause and resume are reported as a pair, so AnalyticsUtils sees both the start and the end
     * of each visit to this screen.
     */
    override fun onPause() {
        super.onPause()
        AnalyticsUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.onActivityResume(this)
    }
}
