package com.belvinia.evnenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;


import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat emoji set. An emoji is written in text as "[name]" and drawn from its Unicode glyph;
 * parseEmojiText shows the "[name]" tokens of a text as images.
 */
public abstract class EmojiUtils {

    private static final String[][] EMOJIS = {
            {"微笑", "🙂"}, {"大笑", "😄"}, {"偷笑", "🤭"}, {"眨眼", "😉"}, {"害羞", "😊"},
            {"爱心眼", "😍"}, {"亲亲", "😘"}, {"思考", "🤔"}, {"无语", "😑"}, {"流汗", "😓"},
            {"哭", "😢"}, {"大哭", "😭"}, {"生气", "😠"}, {"惊讶", "😮"}, {"睡觉", "😴"},
            {"酷", "😎"}, {"点赞", "👍"}, {"鼓掌", "👏"}, {"握手", "🤝"}, {"爱心", "❤"},
            {"心碎", "💔"}, {"玫瑰", "🌹"}, {"礼物", "🎁"}, {"咖啡", "☕"}
    };
    private static final String DELETE_GLYPH = "⌫";
    private static final Pattern TOKEN = Pattern.compile("\\[([^\\[\\]]+)\\]");

    private static ArrayList<Emoji> emojis;

    public static class Emoji implements java.io.Serializable {
        private final String content;
        private final String glyph;
        private final boolean deleteIcon;

        Emoji(String content, String glyph, boolean deleteIcon) {
            this.content = content;
            this.glyph = glyph;
            this.deleteIcon = deleteIcon;
        }

        /**
         * The text the emoji is written as, "[name]"; empty for the delete key.
         */
        public String getContent() {
            return content;
        }

        public boolean isDeleteIcon() {
            return deleteIcon;
        }

        /**
         * The emoji drawn square, sizeDp on a side.
         */
        public Bitmap getBitmap(int sizeDp) {
            return draw(glyph, UiUtils.dpToPxWithApp(sizeDp));
        }

        public Bitmap getImage(int sizeDp) {
            return getBitmap(sizeDp);
        }
    }

    public static synchronized ArrayList<Emoji> getEmojis(Context context) {
        if (emojis == null) {
            emojis = new ArrayList<>();
            for (String[] e : EMOJIS) {
                emojis.add(new Emoji("[" + e[0] + "]", e[1], false));
            }
        }
        return new ArrayList<>(emojis);
    }

    /**
     * The delete key that ends each page of the emoji panel.
     */
    public static Emoji getTailItem(Context context) {
        return new Emoji("", DELETE_GLYPH, true);
    }

    /**
     * The text with each known "[name]" shown as its emoji, sizePx on a side; other text is kept.
     */
    public static CharSequence parseEmojiText(Context context, CharSequence text, int sizePx) {
        if (text == null || text.length() == 0 || sizePx <= 0) {
            return text;
        }
        SpannableStringBuilder builder = null;
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            String glyph = glyphOf(m.group(1));
            if (glyph == null) {
                continue;
            }
            if (builder == null) {
                builder = new SpannableStringBuilder(text);
            }
            builder.setSpan(new ImageSpan(context, draw(glyph, sizePx)), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder == null ? text : builder;
    }

    private static String glyphOf(String name) {
        for (String[] e : EMOJIS) {
            if (e[0].equals(name)) {
                return e[1];
            }
        }
        return null;
    }

    private static Bitmap draw(String glyph, int sizePx) {
        int size = Math.max(1, sizePx);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = size / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(glyph, size / 2f, baseline, paint);
        return bitmap;
    }
}
