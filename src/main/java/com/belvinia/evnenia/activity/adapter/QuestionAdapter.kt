/*
 * Shows a list of questions and leaves each row's drawing and input to questionItemView through
 * bindQuestion. Every row receives the same OnQuestionClickListener. Answers from all rows
 * therefore come back through that one listener, each together with its Question.
 */
package com.belvinia.evnenia.activity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.databinding.ItemQuestionViewBinding
import com.belvinia.evnenia.entity.Option
import com.belvinia.evnenia.entity.Question

class QuestionAdapter(
    private val questions: ArrayList<Question>,
    private val clickListener: OnQuestionClickListener
) : RecyclerView.Adapter<QuestionAdapter.MyHolder>() {

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val question = questions[position]
        // Writes the current index into the Question on every bind, so a listener that receives
        // the Question can tell which row it came from. For example, the third row stores 2.
        question.position = position
        holder.bind(question, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val binding =
            ItemQuestionViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyHolder(binding)
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    class MyHolder(private val binding: ItemQuestionViewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(question: Question, itemClickListener: OnQuestionClickListener) {
            binding.questionItemView.bindQuestion(question, itemClickListener)
        }
    }

    /**
     * Callbacks handed down to questionItemView: the item's text as typed, or a chosen option
     * (null when the chosen one was tapped again).
     */
    interface OnQuestionClickListener {
        fun onItemTextClick(question: Question, text: String)
        fun onOptionClick(question: Question, option: Option?)
    }
}
