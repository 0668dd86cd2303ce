/*
 * Top-level helpers that load bitmaps, strings, drawables and colours by resource id. Each one
 * uses the context passed in, or EvneNiaApp.getAppContext() when none is given.
 */
package app.resources

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.belvinia.evnenia.activity.EvneNiaApp

fun getBitmap(resId: Int, context: Context = EvneNiaApp.getAppContext()): Bitmap? {
    // Returns null when BitmapFactory cannot decode the resource.
    return BitmapFactory.decodeResource(context.resources, resId)
}

fun getString( resId: Int, context: Context = EvneNiaApp.getAppContext()): String {
    return context.getString(resId)
}

fun getStringWithArg(resId: Int, width: Int?, context: Context = EvneNiaApp.getAppContext()): String {
    // width is used as the single format argument of the string resource. A null value is
    // formatted as the text "null".
    return context.getString(resId, width)
}

fun getDrawable( resId: Int, context: Context = EvneNiaApp.getAppContext()): Drawable? =
        ContextCompat.getDrawable(context, resId)

/**
 * ContextCompat resolves the colour consistently across API levels.
 */
fun getColor(resId: Int, context: Context = EvneNiaApp.getAppContext()): Int =
        ContextCompat.getColor(context, resId)
