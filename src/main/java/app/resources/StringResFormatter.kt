package app.resources

import android.content.Context

import com.belvinia.evnenia.activity.EvneNiaApp

/**
 * Plural strings with their count filled in.
 */
object StringResFormatter {

    /**
     * The plural form of resId for count, with count as its format argument.
     */
    fun format(resId: Int, count: Int, context: Context = EvneNiaApp.getAppContext()): String =
        context.resources.getQuantityString(resId, count, count)
}
