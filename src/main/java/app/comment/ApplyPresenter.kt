/*
 * Drives the two steps of the application. loadNotices fills a fixed notice list and starts a
 * countdown on the main thread that reports each remaining second to the callback. loadQuestions
 * asks CommentApi for the questionnaire, and the listener set in init routes each result by its
 * operation code. The view then edits answers per question, checks isAllAnswered, and calls
 * submitAnswers. destroy stops the countdown and drops the callback, after which no result or tick
 * reaches the view.
 */
package app.comment

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.CommentApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.entity.Answer
import com.belvinia.evnenia.entity.Option
import com.belvinia.evnenia.entity.Question
import com.belvinia.evnenia.entity.QuestionData
import com.google.gson.Gson
import callback.ApplyCallback

/**
 * The application for a higher daily comment count: the notice is read for a few seconds
 * (type 0 fetches the questionnaire), then the questions are answered and submitted (type 1).
 */
class ApplyPresenter(context: Context, private var callback: ApplyCallback?) {

    /**
     * The type constants double as CommentApi operation codes, which is how the listener tells
     * which request a result belongs to.
     */
    companion object {
        const val TYPE_QUESTIONS = 0
        const val TYPE_SUBMIT = 1
        /**
         * The countdown starts from this value: with 10, onCountDown(10) is reported at once, then
         * 9 down to 0, one second apart.
         */
        private const val READ_SECONDS = 10
    }

    private val commentApi = CommentApi(context)
    private val handler = Handler(Looper.getMainLooper())
    private val notices = ArrayList<String>()
    private val questions = ArrayList<Question>()
    /**
     * Holds answers keyed by question id, as the typed text or the option position as a string. A
     * missing key means the question is unanswered.
     */
    private val answers = LinkedHashMap<Int, String>()
    private var questionData: QuestionData? = null
    private var remaining = 0

    /**
     * Each run decrements and reports, and reposts itself only while the count is above zero, so
     * the last report is 0 and the chain then stops.
     */
    private val countDown = object : Runnable {
        override fun run() {
            remaining--
            callback?.onCountDown(remaining)
            if (remaining > 0) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    init {
        commentApi.setListener(object : ResultCallback {
            override fun onReturnSucceedResult(operationCode: Int, response: ApiResponse) {
                if (operationCode == TYPE_QUESTIONS) {
                    // The questionnaire is stored before onSuccess is called, so the view can read
                    // questionList and questionData as soon as it hears of success.
                    initQuestionData(response.getSerializable("data") as QuestionData)
                }
                callback?.onSuccess(operationCode)
            }

            override fun onReturnFailResult(operationCode: Int, response: ApiResponse) {
                // A failure hands the view the response's message and total along with the
                // operation code.
                callback?.onError(operationCode, response.message, response.total)
            }
        })
    }

    fun noticeList(): ArrayList<String> = notices

    /** Fills the notice and starts the reading countdown. */
    fun loadNotices() {
        notices.clear()
        notices.add("申请通过后，每日可发表的评论数将提高。")
        // Characters 19 to 23 of this one open the safety page (ApplyNoticeAdapter).
        notices.add("发表评论前请先阅读社区守则与本站关于《社区安全》的说明。")
        notices.add("请认真回答下一步的全部问题，提交后由管理员审核。")
        notices.add("违反社区守则者，将被取消资格。")
        // Removes any pending tick before restarting; otherwise a second call would run two chains
        // and count down twice per second.
        handler.removeCallbacks(countDown)
        remaining = READ_SECONDS
        callback?.onCountDown(remaining)
        handler.postDelayed(countDown, 1000)
    }

    fun loadQuestions() {
        commentApi.fetchQuestionnaire(TYPE_QUESTIONS)
    }

    fun questionData(): QuestionData? = questionData

    fun initQuestionData(data: QuestionData) {
        questionData = data
        questions.clear()
        data.questions?.let { questions.addAll(it) }
        // Answers are cleared because ids from an earlier questionnaire would otherwise count
        // toward isAllAnswered.
        answers.clear()
    }

    fun questionList(): ArrayList<Question> = questions

    fun updateTextAnswer(question: Question, text: String) {
        // Blank text counts as no answer and removes any earlier one.
        if (text.isBlank()) answers.remove(question.id) else answers[question.id] = text
    }

    /** The option's position is the answer; a null option clears it. */
    fun updateOptionAnswer(question: Question, option: Option?) {
        if (option == null) answers.remove(question.id) else answers[question.id] = option.position.toString()
    }

    /**
     * An empty questionnaire never counts as answered, so submission stays closed until questions
     * arrive.
     */
    fun isAllAnswered(): Boolean = questions.isNotEmpty() && questions.all { answers.containsKey(it.id) }

    /** Sends the answers as a JSON list of {questionId, value}. */
    fun submitAnswers() {
        // Does nothing before a questionnaire has loaded.
        val data = questionData ?: return
        // Builds one Answer per question in questionnaire order; an unanswered question gets a
        // null value.
        val list = questions.map { Answer(it.id, answers[it.id]) }
        commentApi.submitQuestionnaire(TYPE_SUBMIT, data.id, Gson().toJson(list))
    }

    fun destroy() {
        // Cancels the pending tick so the handler holds no further reference to the countdown.
        handler.removeCallbacks(countDown)
        callback = null
    }
}
