/*
 * Edits a user profile: a nickname and an address field capped by their GBK byte length, a gender
 * radio group, an avatar picker, and a province/city chooser built from two loop views.
 * loadDistricts reads the district tree off the main thread. It then fills loopView1 with
 * provinces and loopView2 with the chosen province's cities, preselecting whatever textView1
 * already shows. textView1 holds the "province city" text: the textView2 confirm handler writes
 * it, and the submit button splits it back into province and city for actionListener.onSubmit. The
 * districts field and the two index fields are shared by the loader and the confirm handler, which
 * returns early until districts is set.
 */
package com.belvinia.evnenia.view.view

import io.reactivex.disposables.Disposable
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RadioGroup
import com.belvinia.evnenia.databinding.ViewEditInfoBinding
import com.belvinia.evnenia.entity.District
import com.belvinia.evnenia.util.DistrictLoader
import com.belvinia.evnenia.util.SimpleTextWatcher
import com.belvinia.evnenia.util.StringUtils
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import app.logging.Logger
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

class EditInfoView : BaseLoginView {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        attachContext(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        attachContext(context)
    }

    /**
     * Set only when the loader delivers a non-empty list; while it is null the chooser's confirm
     * handler does nothing.
     */
    var districts: ArrayList<District>? = null
    /**
     * Province and city positions, written by the loader when it preselects from textView1 and by
     * the confirm handler from the loop views' current positions.
     */
    var loopView1Index : Int = 0
    var loopView2Index : Int = 0

    private lateinit var binding: ViewEditInfoBinding

    /**
     * Kept so onDetachedFromWindow can cancel a pending load and onAttachedToWindow can tell
     * whether to start another.
     */
    private var districtsDisposable: Disposable? = null

    override fun initView() {
        // attachToRoot is true, so the inflated layout becomes this view's child; every listener
        // below reads binding, so it must be assigned first.
        binding = ViewEditInfoBinding.inflate(LayoutInflater.from(context), this, true)

        binding.circleImage.setOnClickListener {
            actionListener?.onPickAvatar()
        }

        // A pick from listLoopView closes that list and puts the district name in textView1, which
        // the submit button later parses.
        binding.listLoopView.setLoopViewOnClistener { district ->
            binding.listLoopView.visibility = View.GONE
            binding.textView1.text = district.name
        }


        // Focusing either text field closes the chooser panel layout1.
        binding.editText1.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                binding.layout1.visibility = View.GONE
            }
        }
        binding.editText2.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                binding.layout1.visibility = View.GONE
            }
        }
        // The watcher edits the same Editable it observes, so a truncation fires afterTextChanged
        // again; that second pass finds the text within the limit and changes nothing.
        binding.editText1.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                limitNickLength(s)
            }
        })
        binding.editText2.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                limitAddressLength(s)
            }
        })
        binding.radioGroup.setOnCheckedChangeListener { _: RadioGroup?, _i -> }
        // Tapping the place text toggles the chooser panel; the keyboard is hidden first when the
        // panel opens.
        binding.textView1.setOnClickListener { v ->
            if (binding.layout1.visibility == View.VISIBLE) {
                binding.layout1.visibility = View.GONE
            } else {
                hideKeyboard()
                binding.layout1.visibility = View.VISIBLE
            }
        }

        binding.button.setOnClickListener { v ->
            val nick = binding.editText1.text.toString()
            val address = binding.editText2.text?.toString() ?: ""
            var place = binding.textView1.text.toString()
            place = place.trim { it <= ' ' }
            // "province city" text; defaults to Beijing when nothing has been chosen
            val provinceCity = if (!TextUtils.isEmpty(place)) if (place.contains(" ")) place.split(" ").toMutableList() else mutableListOf(place) else mutableListOf("北京", "北京")
            // A place with no space gives a one-element list, so city becomes "" through
            // getOrElse; "Zhejiang Hangzhou" gives province Zhejiang and city Hangzhou.
            val province = provinceCity[0]
            val city = provinceCity.getOrElse(1) { "" }
            // true when radioButton1 is checked, false otherwise.
            val sex = binding.radioButton1.isChecked
            actionListener?.onSubmit(nick, address, province, city, sex)
        }

        // Started after all listeners are attached, so the loader's preselection can read
        // textView1 and fill the loop views.
        loadDistricts()

        binding.textView2.setOnClickListener { v ->
            if (districts == null) {
                return@setOnClickListener
            }
            // Positions are read from the wheels at confirm time, not from the loop view change
            // listener.
            loopView1Index = binding.loopView1.currentIndex
            loopView2Index = binding.loopView2.currentIndex
            val bigPlace = districts!![loopView1Index].name!!
            // Fall back to the first city when the index is outside the selected province's list
            if (districts!![loopView1Index].child!!.size <= loopView2Index) {
                loopView2Index = 0
            }
            val smallPlace = districts!![loopView1Index].child!![loopView2Index].name!!
            // Joined with a single space, the separator that the submit button and the loader
            // split on.
            val selectedPlace = "$bigPlace $smallPlace"
            binding.textView1.text = selectedPlace
            binding.layout1.visibility = View.GONE
        }
    }

    private fun loadDistricts() {
        // The district file is read on the io scheduler, and results arrive on the main thread,
        // where the loop views are updated.
        Observable.create { emitter: ObservableEmitter<ArrayList<District>> ->
            val districts = DistrictLoader.loadDistricts(mContext)
            emitter.onNext(districts)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ArrayList<District>> {
            override fun onSubscribe(d: Disposable) {
                // Storing the subscription lets a detach cancel a load that has not delivered yet.
                this@EditInfoView.districtsDisposable = d
            }
            override fun onNext(districts: ArrayList<District>) {
                Logger.log("对Next事件" + districts.size + "作出响应")
                // An empty list leaves districts null, so the chooser stays inert.
                if (districts.size > 0) {
                    this@EditInfoView.districts = districts
                    binding.loopView1.setTextSize(18f)
                    binding.loopView2.setTextSize(18f)
                    binding.loopView1.setCyclic(false)
                    binding.loopView2.setCyclic(false)
                    val values = mutableListOf<String?>()
                    for (district in districts) {
                        values.add(district.name)
                    }
                    binding.loopView1.setValues(values)
                    // Preselect the province and city already shown in the text view
                    var province = binding.textView1.text.toString()
                    province = province.trim { it <= ' ' }
                    val provinceCity = if (!TextUtils.isEmpty(province)) if (province.contains(" "))
                        province.split(" ")
                            .toTypedArray() else arrayOf(province) else null
                    // indexOf gives -1 when the shown province is not in the list, and the next
                    // line clamps it. For example, "Nowhere City" gives -1, which becomes 0, the
                    // first province.
                    var loopView1Index = if (provinceCity == null || provinceCity.isEmpty()) 0 else values.indexOf(provinceCity[0])
                    loopView1Index = if (loopView1Index < 0) 0 else loopView1Index
                    this@EditInfoView.loopView1Index = loopView1Index
                    val loopView2Values = districts[loopView1Index].child!!
                    val values2 = mutableListOf<String>()
                    for (district in loopView2Values) {
                        values2.add(district.name!!)
                    }
                    // A one-word place selects the first city; an unknown city name is clamped to
                    // 0 as well.
                    var loopView2Index = if (provinceCity == null || provinceCity.size == 1) 0 else values2.indexOf(provinceCity[1])
                    loopView2Index = if (loopView2Index < 0) 0 else loopView2Index
                    this@EditInfoView.loopView2Index = loopView2Index
                    binding.loopView1.setInitIndex(loopView1Index)
                    binding.loopView2.setValues(values2)
                    binding.loopView2.setInitIndex(loopView2Index)
                    binding.loopView2.setMaxTextCount(4)
                    // Scrolling the province wheel refills the city wheel with that province's
                    // children and resets it to the first city.
                    binding.loopView1.setOnChangeListener { index, name ->
                        val children = this@EditInfoView.districts!![index].child!!
                        val loopValues = mutableListOf<String?>()
                        for (district in children) {
                            loopValues.add(district.name)
                        }
                        binding.loopView2.setValues(loopValues)
                        binding.loopView2.setInitIndex(0)
                        binding.loopView2.currentIndex = 0
                    }
                }
            }

            override fun onError(e: Throwable) {
                // Failures are only logged; districts stays null and the chooser does nothing.
                Logger.log("onError$e")
            }

            override fun onComplete() {
                Logger.log("onComplete")
            }
        })
    }

    // Nick names are limited to 20 bytes in GBK encoding
    private fun limitNickLength(s: Editable?) {
        var byteLength: ByteArray? = null
        try {
            // Chinese characters take two bytes each in GBK and ASCII letters one, so eleven
            // Chinese characters make 22 bytes and pass the 20-byte limit, while twenty ASCII
            // letters fit exactly.
            byteLength = s.toString().toByteArray(Charset.forName("GBK"))
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }
        // Zero bytes means an empty nickname, so the submit button is enabled only while some
        // nickname is typed.
        binding.button.setEnabled(byteLength!!.size != 0)
        if (byteLength.size > 20) {
            // The length of the decoded prefix is used as the character position where the
            // Editable is cut.
            val encodeTruncated = StringUtils.decodeTruncated(byteLength, 20, "GBK")
            if (s!!.length > encodeTruncated.length) {
                // Deleting from that position to the end keeps the prefix and triggers the watcher
                // once more.
                s.delete(encodeTruncated.length, s.length)
            }
        }
    }

    // Addresses are limited to 40 bytes in GBK encoding
    private fun limitAddressLength(s: Editable?) {
        var byteMode: ByteArray? = null
        try {
            byteMode = s.toString().toByteArray(Charset.forName("GBK"))
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }
        // Same cut-back scheme as limitNickLength with a 40-byte limit, except that the address
        // never changes the submit button's state.
        if (byteMode!!.size > 40) {
            val encodeTruncated = StringUtils.decodeTruncated(byteMode, 40, "GBK")
            if (s!!.length > encodeTruncated.length) {
                s.delete(encodeTruncated.length, s.length)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reloads only while no districts are held and the previous subscription is disposed, as
        // after onDetachedFromWindow cancelled a load before it delivered.
        if (districts == null && districtsDisposable?.isDisposed == true) {
            loadDistricts()
        }
    }

    override fun onDetachedFromWindow() {
        districtsDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    fun hideKeyboard() {
        // Returns early when the view is GONE.
        if (visibility == View.GONE) {
            return
        }
        val imm = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard using editText1's window token.
        imm.hideSoftInputFromWindow(binding.editText1.windowToken, 0)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            // After a 50 ms delay the nickname field takes focus and the keyboard is shown each
            // time the view is made visible.
            binding.editText1.postDelayed({
                binding.editText1.requestFocus()
                showKeyboard(binding.editText1)
            }, 50)
        }
    }
}
