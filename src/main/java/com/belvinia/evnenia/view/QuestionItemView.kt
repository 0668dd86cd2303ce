/*
 * Shows one question, either as a single-choice option list or as a free-text field, and forwards
 * answers to a QuestionAdapter.OnQuestionClickListener. Until bindQuestion stores the question and
 * listener, option clicks and text edits are not reported. MyAdapter keeps at most one selected
 * option; a click toggles it and then calls OptionSelectListener, which redraws every row and
 * passes the selection, or null, to the question listener. Text edits go through
 * StringUtils.limitInputBytes with a limit of 200 before the full text is reported.
 */
package com.belvinia.evnenia.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.activity.adapter.QuestionAdapter
import com.belvinia.evnenia.databinding.ItemQuestionRadioBinding
import com.belvinia.evnenia.databinding.LayoutQuestionItemViewBinding
import com.belvinia.evnenia.entity.Option
import com.belvinia.evnenia.entity.Question
import com.belvinia.evnenia.util.StringUtils

class QuestionItemView: LinearLayout {
    private lateinit var binding: LayoutQuestionItemViewBinding
    private var optionAdapter: MyAdapter? = null
    /**
     * Remains null until bindQuestion runs; both callbacks check it first.
     */
    private var question: Question? = null
    private var listener: QuestionAdapter.OnQuestionClickListener? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context!!)
    }

    private fun initView(context: Context) {
        binding = LayoutQuestionItemViewBinding.inflate(LayoutInflater.from(context), this, true)
        optionAdapter = MyAdapter()
        optionAdapter!!.setSelectListener(object : OptionSelectListener {
            override fun onOptionSelected(position: Int, option: Option?) {
                // Every row is redrawn so that the previously checked box is unchecked.
                optionAdapter?.notifyDataSetChanged()
                question?.let {
                    // A null option means the user cleared the selection.
                    listener?.onOptionClick(it, option)
                }
            }
        })
        binding.recyclerView.adapter = optionAdapter
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                StringUtils.limitInputBytes(s, binding.titleText, 200)
                question?.let {
                    // The full current text is reported after every edit, not only when typing
                    // ends.
                    listener?.onItemTextClick(it, s.toString())
                }
            }
        })
    }

    fun bindQuestion(data: Question, listener: QuestionAdapter.OnQuestionClickListener) {
        question = data
        this.listener = listener
        binding.descriptionText.text = data.title
        val options = question?.options
        // A null or empty option list shows the text container instead; the adapter keeps its old
        // rows in that case, but they are hidden.
        if (options != null && !options.isEmpty()) {
            binding.container.visibility = GONE
            binding.recyclerView.visibility = VISIBLE
            // Options replace those the adapter already holds; a selection from another question
            // is cleared.
            optionAdapter?.addOptions(options)
        } else {
            binding.container.visibility = VISIBLE
            binding.recyclerView.visibility = GONE
        }
    }

    class MyAdapter : RecyclerView.Adapter<MyAdapter.MyHolder>() {
        /**
         * The adapter owns this list; addOptions replaces its contents rather than appending to
         * them.
         */
        private val options = ArrayList<Option>()
        /**
         * Compared with ==, that is equals, against each row as it binds, so at most one row shows
         * as checked.
         */
        private var selectedOption: Option? = null
        private var selectListener: OptionSelectListener? = null

        class MyHolder(val binding: ItemQuestionRadioBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(option: Option, checkOption: Option?) {
                binding.checkBox.text = option.text
                if (checkOption != null) {
                    binding.checkBox.isChecked = checkOption == option
                } else {
                    binding.checkBox.isChecked = false
                }
            }
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val option = options[position]
            // This writes the row index back into the shared Option object as a side effect of
            // binding.
            option.position = position
            holder.bind(option, selectedOption)
            // Each bind installs a new click listener that captures this row's option and
            // position.
            holder.binding.container.setOnClickListener { view: View ->
                onOptionClicked(
                    option,
                    position,
                    view
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val binding = ItemQuestionRadioBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MyHolder(binding)
        }

        private fun onOptionClicked(option: Option, position: Int, view: View) {
            // Example: with A selected, clicking A clears the selection, while clicking B selects
            // B instead.
            if (selectedOption != null && selectedOption == option) {
                if (selectedOption == option) {
                    selectedOption = null
                }
            } else {
                selectedOption = option
            }
            // After a deselection the listener receives null.
            selectListener?.onOptionSelected(position, selectedOption)
        }

        fun setSelectListener(listener: OptionSelectListener) {
            this.selectListener = listener
        }

        fun addOptions(options: ArrayList<Option>) {
            // An empty list is ignored, so the previous options and selection stay.
            if (options.isEmpty()) {
                return
            }
            this.options.clear()
            // The selection survives only if an equal option is present in the new list.
            if (selectedOption !in options) {
                selectedOption = null
            }
            this.options.addAll(options)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return options.size
        }
    }

    interface OptionSelectListener {
        fun onOptionSelected(position: Int, option: Option?)
    }
}
