/*
 * Static helpers for an Android app that check and trim strings, limit input by GBK byte length,
 * and convert between Markdown image syntax and lists of EditItem, where type 0 is text and type 1
 * is an image URL. They also format numbers, file sizes and timestamps into labels, and build
 * spanned comment text with a styled dissent tag, linkified URLs and an inline picture marker.
 * bindCommentText and bindPersonCommentText assemble a comment's text and hand it to
 * setLinkedContentText, which draws the marker with CenteredImageSpan. The date formatters share
 * isSameDay, isYesterday and isSameDateAtLevel, which compare calendar fields in each calendar's
 * own time zone. The only shared field is the precompiled urlPattern.
 */
package com.belvinia.evnenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.view.SingleImageSpan;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.section.EditItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Abstract and made only of static members, so it acts as a namespace rather than something to
 * instantiate.
 */
public abstract class StringUtils {

    /**
     * Concatenating with an empty string yields the decimal form, e.g. -7 gives "-7".
     */
    public static String intToString(int i) {
        return "" + i;
    }

    /**
     * Copies date1, moves the copy forward one day and tests whether it lands on date2's calendar
     * day, so month and year rollover follow Calendar.add (Dec 31 plus one is Jan 1).
     */
    private static boolean isYesterday(Calendar date1, Calendar date2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date1.getTimeInMillis());
        calendar.add(Calendar.DATE, 1);
        return isSameDay(calendar, date2);
    }

    /**
     * Compares year, month and day-of-month fields only, so the time of day is ignored.
     */
    private static boolean isSameDay(Calendar date1, Calendar date2) {
        boolean sameYear = date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
        boolean sameMonth = date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH);
        boolean sameDay = date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
        return (sameYear && sameMonth && sameDay);
    }


    /**
     * Level 0 compares year, 1 adds month, 2 adds day; any other level returns false. For example
     * 2023-05-10 against 2023-06-10 is true at level 0 and false at levels 1 and 2.
     */
    public static boolean isSameDateAtLevel(Calendar date1, Calendar date2, int level) {
        boolean r1 = (date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR));
        boolean r2 = (date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH));
        boolean r3 = (date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH));
        switch (level) {
            case 2:
                return r1 && r2 && r3;
            case 1:
                return r2 && r1;
            case 0:
                return r1;
            default:
                return false;
        }
    }

    /**
     * True only when the string parses as a URL with a known protocol and also converts to a URI;
     * a null, a missing scheme such as "example.com", or bad syntax prints the exception and
     * returns false.
     */
    public static boolean isValidUrl(String url) {
        try {
            URL u = new URL(url);
            URI uri = u.toURI();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The stored ids are split on commas and compared exactly with no trimming, so an entry
     * written as " 42" does not match "42"; an empty list or empty wid returns false.
     */
    public static boolean isInSavedList(Context context, String wid) {
        String shownIds = UserApi.getWallpaperShownId(context);
        if (TextUtils.isEmpty(shownIds) || TextUtils.isEmpty(wid)) return false;
        String[] ids = shownIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            if (wid.equals(ids[i])) return true;
        }
        return false;
    }


    /**
     * True for null and "" only; whitespace counts as text.
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * An amount of money with two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatAmount(float amount) {
        // DecimalFormat built from a pattern uses the default locale's symbols, so some locales
        // print "12,50".
        return new DecimalFormat("0.00").format(amount);
    }

    /**
     * 是否空白，null、"" 和只含空格、全角空格、换行的字符串都返回true
     */
    public static boolean isBlank(String str) {
        // Empty input returns early; otherwise trimWhitespace strips edge spaces, full-width
        // spaces, CR and LF, so a string of only tabs still counts as not blank.
        if (TextUtils.isEmpty(str)) return true;
        String _str = trimWhitespace(str);
        return _str == null || _str.length() <= 0;
    }

    /**
     * Two nulls count as equal, a single null as unequal, and otherwise String.equals decides.
     */
    public static boolean equalsNullable(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        } else if (str1 == null || str2 == null) {
            return false;
        } else {
            return str1.equals(str2);
        }

    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * One or more ASCII digits covering the whole string, so "" and "-1" are false; the argument
     * must be non-null because the matcher needs text.
     */
    public static boolean isNumeric(String str) {
        return matchesRegex("[0-9]{1,}", str);
    }

    /**
     * The pattern is compiled on every call.
     */
    private static boolean matchesRegex(String regex, String str) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Text over 220 characters keeps its first 100 and last 130 characters with no marker between
     * them; a 300-character text yields characters 0 to 99 followed by 170 to 299, 230 in all.
     * Null and shorter text come back unchanged.
     */
    public static String abbreviateLongText(String text) {
        int numOfCharacter = 220;
        if (text != null && text.length() > numOfCharacter) {
            text = text.substring(0, 100) + text.substring(text.length() - 130, text.length());
        }
        return text;
    }

    /**
     * Reads the stream in 512-byte chunks, decodes with the platform default charset and parses
     * the result as a JSON object; any read or parse failure prints the exception and returns
     * null.
     */
    public static JSONObject readJsonObject(InputStream is) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[512];
            int len;
            while ((len = is.read(data)) != -1) {
                bos.write(data, 0, len);
            }
            is.close();
            bos.close();
            String result = new String(bos.toByteArray());
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Splits Markdown into ordered text and image items. The text pieces between image tags and
     * the full image tags are gathered separately, then each pass consumes whichever one the
     * remaining content starts with, text first; an empty text piece always matches startsWith and
     * is consumed without adding an item. For "a![x](u)b" the pieces are ["a","b"] and
     * ["![x](u)"], and three passes emit text "a", image "u" and text "b".
     */
    public static List parseMarkdownImages(String content) {
        String RE_LINK_IMAGE = "!\\[(.*?)\\]\\((.*?)\\)";
        List mdList = new ArrayList<EditItem>();
        List<String> segs = new ArrayList<>(Arrays.asList(TextUtils.split(content, RE_LINK_IMAGE)));
        List<String> imgUrls = new ArrayList<>();
        Matcher matcher = Pattern.compile(RE_LINK_IMAGE).matcher(content);
        while (matcher.find()) {
            imgUrls.add(matcher.group());
        }
        // One pass per piece is enough because every pass removes exactly one text piece or one
        // image tag from the front.
        int imgCount = segs.size() + imgUrls.size();
        for (int i = 0; i < imgCount; i++) {
            if (segs.size() > 0 && content.startsWith(segs.get(0))) {
                if (!TextUtils.isEmpty(segs.get(0))) {
                    mdList.add(new EditItem(0, segs.get(0)));
                }
                content = TextUtils.substring(content, segs.get(0).length(), content.length());
                segs.remove(0);
            } else if (imgUrls.size() > 0 && content.startsWith(imgUrls.get(0))) {
                // The lookbehind and lookahead take the first run of non-parenthesis characters
                // inside parentheses, which for "![x](u)" is the URL "u".
                Matcher matcher1 = Pattern.compile("(?<=\\()[^()]*(?=\\))").matcher(imgUrls.get(0));
                matcher1.find();
                String url = matcher1.group();
                mdList.add(new EditItem(1, url));
                content = TextUtils.substring(content, imgUrls.get(0).length(), content.length());
                imgUrls.remove(0);
            }

        }
        return mdList;
    }

    /**
     * Case-insensitive http or https URL: optional dotted sub-labels, a host label, a dot and up
     * to six letters, an optional port of one to four digits, path segments, and a final character
     * from a limited set.
     */
    public static final Pattern urlPattern = Pattern.compile("((?:https|http)://)(?:[0-9a-z_!~*'()-]+\\.)*(?:[0-9a-z][0-9a-z!~*#&'.^:@+$%-]{0,61})?[0-9a-z]\\.[a-z]{0,6}(?::[0-9]{1,4})?(?:/[0-9A-Za-z_!~*'().?:@&=+,$%#-]*)*[0-9A-Za-z-/?~#%*&()$+=^]", Pattern.CASE_INSENSITIVE);

    /**
     * Returns a set, so duplicate URLs collapse and their order is lost; blank text gives an empty
     * set.
     */
    public static Set extractUrls(String text) {
        Set<String> extractUrls = new HashSet<String>();
        if (isBlank(text)) return extractUrls;
        Matcher m = urlPattern.matcher(text);
        boolean result = m.find();
        StringBuffer sb = new StringBuffer();
        while (result) {
            extractUrls.add(m.group());
            result = m.find();
        }
        m.appendTail(sb);
        return extractUrls;
    }

    /**
     * Encodes in GBK, where Chinese characters take two bytes and ASCII one. When over the limit
     * it keeps the decoded prefix minus its last character and appends "...": "你好世界" (8 bytes)
     * with length 5 decodes to "你好", so the result is "你...". If GBK is unavailable the byte array
     * stays empty and the string comes back unchanged.
     */
    public static String truncateGbkBytes(String string, int length) {
        StringBuffer result = new StringBuffer();
        byte[] bytes = new byte[0];
        //将bytes输出到中文GBK编码
        try {
            bytes = string.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
        }
        if (bytes.length > length) {
            String chinese = decodeTruncated(bytes, length, "GBK");
            if (string.length() > chinese.length()) {
                result.append(string.substring(0, chinese.length() - 1));
                result.append("...");
            } else {
                result.append(string);
            }
        } else {
            result.append(string);
        }
        return result.toString();
    }


    /**
     * The counter shows (maxTokenCount - bytes) / 2, the number of two-byte characters still
     * allowed, and goes negative once over: with max 20, "abc你" is 5 bytes and shows 7. When over,
     * the tail of the Editable past the decoded prefix is deleted. The returned bytes are those
     * measured before trimming.
     */
    public static byte[] limitInputBytes(Editable editable, AppCompatTextView mTextCapacity, int maxTokenCount) {
        byte[] bytes = new byte[0];
        try {
            bytes = editable.toString().getBytes("GBK");
            mTextCapacity.setText(((maxTokenCount - bytes.length) / 2) + "");
        } catch (UnsupportedEncodingException e) {
        }
        // With max 4, "你好世" is 6 bytes and decodes to "你好", so the Editable is cut back to two
        // characters.
        if (bytes.length > maxTokenCount) {
            String chinese = decodeTruncated(bytes, maxTokenCount, "GBK");
            if (editable.length() > chinese.length()) {
                editable.delete(chinese.length(), editable.length());
            }
        }
        return bytes;
    }

    /**
     * Same counting and trimming as limitInputBytes, with the counter shown in a CTTextView.
     */
    public static byte[] limitTextViewInputBytes(Editable editable, CTTextView mTextCapacity, int maxTokenCount) {
        byte[] bytes = new byte[0];
        try {
            bytes = editable.toString().getBytes("GBK");
            mTextCapacity.setText(((maxTokenCount - bytes.length) / 2) + "");
        } catch (UnsupportedEncodingException e) {
        }
        if (bytes.length > maxTokenCount) {
            String chinese = decodeTruncated(bytes, maxTokenCount, "GBK");
            if (editable.length() > chinese.length()) {
                editable.delete(chinese.length(), editable.length());
            }
        }
        return bytes;
    }


    /**
     * Renders a comment as styled, clickable text. When a picture is present and depth exceeds 2,
     * a string resource is appended, chosen by whether the content is empty. The text is then
     * parsed as HTML, the leading dissent tag is styled, and web URLs are linkified and styled. In
     * the picture case spans go on the last five characters, so the appended resource must end
     * with a five-character run meant to carry the icon and the link.
     */
    public static void setLinkedContentText(Context context, StringBuffer stringBuffer, String pictureUrl, String dissentTag, CTTextView tv, boolean showImageIcon, int commentDepth) {

        if ((!TextUtils.isEmpty(pictureUrl)) && commentDepth > 2) {
            if (TextUtils.isEmpty(stringBuffer)) {
                stringBuffer.append(context.getResources().getString(R.string.commtent_empyt_content_with_pic));
            } else {
                stringBuffer.append(context.getResources().getString(R.string.commtent_content_with_pic));
            }
        }

        final SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(stringBuffer.toString()));

        // The range uses the raw tag length on the HTML-rendered text, so it lines up only when
        // the buffer starts with the tag and the tag renders to the same number of characters.
        if (!TextUtils.isEmpty(dissentTag)) {
            sb.setSpan(new TextAppearanceSpan(context, R.style.DissentedText), 0, dissentTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Linkify.addLinks(sb, Linkify.WEB_URLS);


        URLSpan[] urls = sb.getSpans(0, sb.length(), URLSpan.class);

        for (int i = 0; i < urls.length; i++) {
            // Each URLSpan created by Linkify gets the LinkedText appearance over the same range.
            sb.setSpan(new TextAppearanceSpan(context, R.style.LinkedText), sb.getSpanStart(urls[i]), sb.getSpanEnd(urls[i]),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if ((!TextUtils.isEmpty(pictureUrl)) && commentDepth > 2) {
            float textSize = UserApi.getTextSize(context);
            Bitmap mQuoteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.quote_icon_comment);
            float defaultWidth;
            float defaultHeight;
            // Icon size in dp follows the user's text size only when showImageIcon is true. At
            // textSize 17 on a device above 400 dpi the width is (17-15)*4+34 = 42 and the height
            // 42*28/32 = 36.75; at lower density it is (17-15)*3+28 = 34 wide and 34*23/30 ≈ 26.07
            // high.
            if (context.getResources().getDisplayMetrics().densityDpi > 400) {
                defaultWidth = (showImageIcon ? (textSize - 15) * 4 + 34 : 43);
                defaultHeight = defaultWidth * 28 / 32;
            } else {
                defaultWidth = (showImageIcon ? (textSize - 15) * 3 + 28 : 31);
                defaultHeight = defaultWidth * 23 / 30;
            }
            mQuoteIcon = ImageUtil.scaleBitmap(mQuoteIcon,
                    UiUtils.dpToPxWithApp(defaultWidth), UiUtils.dpToPxWithApp(defaultHeight));
            // The first of the last five characters becomes the quote icon, all five open the
            // picture through SingleImageSpan, and the last four take the link style.
            sb.setSpan(new CenteredImageSpan(mQuoteIcon), sb.length() - 5, sb.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new SingleImageSpan(context, pictureUrl), sb.length() - 5, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(new TextAppearanceSpan(context, R.style.LinkedText), sb.length() - 4, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        tv.setLinksClickable(true);
        tv.setText(sb);
        // LinkMovementMethod is what makes the URL and picture spans respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Removes entities preceded by a space such as " &nbsp;", then anything between angle
     * brackets, then every remaining "(", "/", ">", ")" and "<" one by one, so "a/b (c)" becomes
     * "ab c".
     */
    public static String stripHtmlTags(String htmlString) {
        if (TextUtils.isEmpty(htmlString)) return htmlString;
        return htmlString.replaceAll(" \\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");
    }

    /**
     * Gson serialises the raw list by each element's runtime fields.
     */
    public static String toJson2(List list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    /**
     * Null becomes "". Spaces and full-width spaces are stripped from both ends before CR and LF,
     * in one pass each, so " \n a \n " becomes " a ": the spaces inside the newlines survive.
     */
    public static String trimWhitespace(String str) {
        if (str == null) return "";
        while (str.startsWith(" ") || str.startsWith("　")) {
            str = str.substring(1, str.length());
        }
        while (str.endsWith(" ") || str.endsWith("　")) {
            str = str.substring(0, str.length() - 1);
        }
        while (str.startsWith("\n") || str.startsWith("\r")) {
            str = str.substring(1, str.length());
        }
        while (str.endsWith("\n") || str.endsWith("\r")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;

    }

    public static void setSmallTextSize(Context context, CTTextView tv, float textSize) {
        // Always one sp below the size passed in.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1);
    }


    /**
     * Reads the user's chosen text size and uses it one sp smaller when the image icon is shown.
     */
    public static void applyTextSizeSetting(Context context, CTTextView tv, boolean showImageIcon) {
        float textSize = UserApi.getTextSize(context);
        if (showImageIcon) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Uses 1024-based units, and MB and KB drop the decimal above 100 of the unit. 1536 gives "1.5
     * KB", 150 MiB gives "150 MB", exactly 100 KiB gives "100.0 KB" and 1023 gives "1023 B". GB
     * always keeps one decimal, and String.format follows the default locale.
     */
    public static String formatFileSize(long bytes) {
        final long BYTES_PER_KB = 1024L;
        final long BYTES_PER_MB = 1024L * 1024;
        final long BYTES_PER_GB = 1024L * 1024 * 1024;

        if (bytes >= BYTES_PER_GB) {
            // GB
            float gb = (float) bytes / BYTES_PER_GB;
            return String.format("%.1f GB", gb);
        } else if (bytes >= BYTES_PER_MB) {
            // MB
            float mb = (float) bytes / BYTES_PER_MB;
            if (mb > 100) {
                return String.format("%.0f MB", mb);
            } else {
                return String.format("%.1f MB", mb);
            }
        } else if (bytes >= BYTES_PER_KB) {
            // KB
            float kb = (float) bytes / BYTES_PER_KB;
            if (kb > 100) {
                return String.format("%.0f KB", kb);
            } else {
                return String.format("%.1f KB", kb);
            }
        } else {
            // B
            return String.format("%d B", bytes);
        }
    }


    /**
     * Collects non-empty URLs of type-1 items, each followed by a comma, so two images give
     * "u1,u2," with a trailing comma; type 0 and other types are skipped.
     */
    public static String joinImageUrls(List list) {
        StringBuffer sb = new StringBuffer();
        Iterator<EditItem> il = list.iterator();
        while (il.hasNext()) {
            EditItem editItem = il.next();
            if (editItem.getType() == 0) {
                continue;
            } else if (editItem.getType() == 1) {
                if (!TextUtils.isEmpty(editItem.getUrl())) {
                    sb.append(editItem.getUrl() + ",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Rounds down. Over one million it shows millions with one decimal and "m" (1,234,567 gives
     * "1.2m"); from 10,000 through exactly 1,000,000 it shows whole ten-thousands and "w" (15,999
     * gives "1w", 1,000,000 gives "100w"). Zero gives "" and anything else, negatives included,
     * the plain number.
     */
    public static String formatCount(int count) {
        String friendlyCount = "";
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setRoundingMode(RoundingMode.FLOOR);
        if (count > 1000000) {
            numberFormat.setMaximumFractionDigits(1);
            friendlyCount = numberFormat.format((float) count / 1000000) + "m";
        } else if (count >= 10000) {
            numberFormat.setMaximumFractionDigits(0);
            friendlyCount = numberFormat.format((float) count / 10000) + "w";
        } else if (count == 0) {
            friendlyCount = "";
        } else {
            friendlyCount = "" + count;
        }
        return friendlyCount;
    }

    /**
     * Above 100000 the value is shown in units of ten thousand with "万", e.g. 123456 gives
     * "12.35万"; 100000 itself stays "100000.00".
     */
    public static String formatWan(float f) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (f > 100000) {
            return df.format(f / 10000) + "万";
        } else {
            return df.format(f);
        }
    }

    /**
     * The resource must hold exactly one integer placeholder such as %d.
     */
    public static String formatResourceString(Context context, int resorceId, int count) {
        return String.format(context.getResources().getString(resorceId), count);
    }

    /**
     * Yesterday is checked first, so it also works across a year boundary (Dec 31 seen on Jan 1).
     * Within the same year, the same month and day gives only HH:mm and any other day gives MM-dd
     * HH:mm; another year adds the year. Fields are compared without regard to past or future.
     */
    public static String formatShortTime(long time) {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        Calendar currentCalendar = Calendar.getInstance();
        if (isYesterday(timeCalendar, currentCalendar)) {
            return new SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(new Date(time));
        }
        if (isSameDateAtLevel(timeCalendar, currentCalendar, 0)) {
            if (isSameDateAtLevel(timeCalendar, currentCalendar, 1)) {
                if (isSameDateAtLevel(timeCalendar, currentCalendar, 2)) {
                    return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
                } else if (isYesterday(timeCalendar, currentCalendar)) {
                    return new SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(new Date(time));
                } else {
                    return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
                }
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }
    }

    /**
     * Levels 0 to 10 print as numbers after the prefix; negatives and anything above 10 print
     * "10+".
     */
    public static String formatLevelLabel(Context context, int level) {
        if (level < 0 || level > 10) {
            return context.getString(R.string.level_prefix) + "10+";
        } else {
            return context.getString(R.string.level_prefix) + level;
        }
    }


    /**
     * Counts whole months by stepping a copy of now back one month at a time, at most 12, while
     * the old time is still earlier. The remainder from now minus those months is split into days,
     * hours, minutes and seconds, and only the largest non-zero unit is shown with the suffix. A
     * time 40 days back gives months 1, then "1" plus timeSteps[0] plus the suffix.
     */
    public static String formatTimeAgo(long timeStamp, Context context) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(now.getTimeInMillis());
        Calendar oldTime = Calendar.getInstance();
        oldTime.setTimeInMillis(timeStamp);
        int months = 0;
        for (int i = 1; i <= 12; i++) {
            now.add(Calendar.MONTH, -1);
            if (oldTime.before(now)) {
                months = i;
            } else {
                break;
            }
        }
        Calendar nowNew = Calendar.getInstance();
        nowNew.add(Calendar.MONTH, -months);
        long diff = nowNew.getTimeInMillis() - oldTime.getTimeInMillis();
        long days = diff / (1000 * 60 * 60 * 24);
        diff = diff - (days * (1000 * 60 * 60 * 24));
        long hours = diff / (1000 * 60 * 60);
        diff = diff - (hours * (1000 * 60 * 60));
        long minutes = diff / (1000 * 60);
        diff = diff - (minutes * (1000 * 60));
        long seconds = diff / 1000;
        String[] timeSteps = context.getResources().getStringArray(R.array.time_steps);
        String suffix = context.getString(R.string.before);
        String result = "";
        // Months can reach only 12 here, and the year count comes from year fields with a minimum
        // of 1, so the array needs at least seven entries.
        if (months > 11) {
            int years = nowNew.get(Calendar.YEAR) - oldTime.get(Calendar.YEAR);
            result = (years > 0 ? years : 1) + timeSteps[6] + suffix;
            return result;
        }
        if (months > 0) {
            result += months + timeSteps[0];
            result += suffix;
            return result;
        }
        if (days > 0) {
            result += days + timeSteps[1];
            result += suffix;
            return result;
        }
        if (hours > 0) {
            result += hours + timeSteps[2];
            result += suffix;
            return result;
        }
        if (minutes > 0) {
            result += minutes + timeSteps[3];
            result += suffix;
            return result;
        }
        // Under a minute, and also for future timestamps whose differences are negative, only
        // timeSteps[5] is returned, with no suffix.
        if (seconds > 0) {
            result += timeSteps[5];
            return result;
        } else {
            result += timeSteps[5];
            return result;
        }
    }


    /**
     * Reverses parseMarkdownImages: text items are appended as they are and images as "![](url)"
     * with empty alt text, so alt text does not survive a round trip and empty URLs are dropped.
     */
    public static String toMarkdown(List list) {
        StringBuffer sb = new StringBuffer();
        Iterator<EditItem> il = list.iterator();
        while (il.hasNext()) {
            EditItem editItem = il.next();
            if (editItem.getType() == 0) {
                sb.append(editItem.getContent());
            } else if (editItem.getType() == 1) {
                if (!TextUtils.isEmpty(editItem.getUrl())) {
                    sb.append("![](" + editItem.getUrl() + ")");
                }
            }
        }
        return sb.toString();
    }

    /**
     * The resource needs one integer placeholder for the current year.
     */
    public static String currentYearLabel(Context context) {
        String label;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        label = String.format(context.getResources().getString(R.string.current_year), year);
        return label;
    }

    /**
     * A null Editable gives "" rather than failing.
     */
    public static String getTextOrEmpty(EditText et) {
        if (et.getText() == null) {
            return "";
        }
        return et.getText().toString();
    }

    /**
     * Same year gives MM-dd HH:mm; any other year adds the year.
     */
    public static String formatDateTime(long timeStamp) {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(timeStamp);
        Calendar currentCalendar = Calendar.getInstance();
        if (isSameDateAtLevel(timeCalendar, currentCalendar, 0)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(timeStamp));
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeStamp));
        }
    }


    /**
     * Only an earlier time on today's date is shown as HH:mm; every other case, past or future,
     * uses yyyy/MM/dd HH:mm.
     */
    public static String formatDateLabel(long timeStamp) {
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(timeStamp);
        Calendar currentCalendar = Calendar.getInstance();
        if (timeCalendar.before(currentCalendar)) {
            if (isSameDay(timeCalendar, currentCalendar)) {
                return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeStamp));
            } else {
                return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(timeStamp));
            }
        }
        long diff = Math.abs(timeStamp - System.currentTimeMillis());
        if (diff < 24 * 60 * 60 * 1000) {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(timeStamp));
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(timeStamp));

    }

    public static String formatRelativeTime(long timeStamp, Context context) {
        return formatRelativeTimeWithOffset(timeStamp, context, 0);
    }

    /**
     * The offset moves back only the reference used to count months; the days, hours and minutes
     * split below is measured from an unshifted now. Twelve counted months switch to a plain date.
     * Otherwise up to two adjacent units are shown, e.g. 1 day 3 hours 20 minutes gives "1",
     * timeSteps[1], "3", timeSteps[2] and the suffix. Under a minute gives the prefix, "1" and the
     * minute unit.
     */
    public static String formatRelativeTimeWithOffset(long timeStamp, Context context, long offset) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(now.getTimeInMillis() - offset);
        Calendar oldTime = Calendar.getInstance();
        oldTime.setTimeInMillis(timeStamp);
        int months = 0;
        for (int i = 1; i <= 12; i++) {
            now.add(Calendar.MONTH, -1);
            if (oldTime.before(now)) {
                months = i;
            } else {
                break;
            }
        }
        Calendar nowNew = Calendar.getInstance();
        nowNew.add(Calendar.MONTH, -months);
        if (months >= 12) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(oldTime.getTimeInMillis()));
        }
        long diff = nowNew.getTimeInMillis() - oldTime.getTimeInMillis();
        long days = diff / (1000 * 60 * 60 * 24);
        diff = diff - (days * (1000 * 60 * 60 * 24));
        long hours = diff / (1000 * 60 * 60);
        diff = diff - (hours * (1000 * 60 * 60));
        long minutes = diff / (1000 * 60);
        diff = diff - (minutes * (1000 * 60));
        long seconds = diff / 1000;
        String[] timeSteps = context.getResources().getStringArray(R.array.time_steps);
        String suffix = context.getString(R.string.before);
        String prefix = context.getString(R.string.less_than);
        String result = "";
        if (months > 0) {
            result += months + timeSteps[0];
            if (days > 0) {
                result += days + timeSteps[1];
            }
            result += suffix;
            return result;
        }
        if (days > 0) {
            result += days + timeSteps[1];
            if (hours > 0) {
                result += hours + timeSteps[2];
            }
            result += suffix;
            return result;
        }
        if (hours > 0) {
            result += hours + timeSteps[2];
            if (minutes > 0) {
                result += minutes + timeSteps[3];
            }
            result += suffix;
            return result;
        }
        if (minutes > 0) {
            result += minutes + timeSteps[3];
            result += suffix;
            return result;
        }
        if (seconds > 0) {
            result = prefix + "1" + timeSteps[3];
            result += suffix;
            return result;
        }
        result = prefix + "1" + timeSteps[3];
        result += suffix;
        return result;
    }

    public static String getHostName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            if (url.equals("null")) {
                return "";
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            URI uri = new URI(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return "";
            }
            if (host.toLowerCase(Locale.ROOT).startsWith("www.")) {
                host = host.substring(4);
            } else {
                host = uri.getHost();
            }
            return host;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Splits the time left until expiry into days, hours and minutes and skips parts that are not
     * positive, so 1 day 2 hours 30 minutes gives "1天2小时30分钟后过期". A past expiry truncates every
     * part toward zero or below, leaving only "后过期".
     */
    public static String formatExpiryRemaining(Context context, long expiryTimeStamp) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(now.getTimeInMillis());
        Calendar oldTime = Calendar.getInstance();
        oldTime.setTimeInMillis(expiryTimeStamp);
        long diff = oldTime.getTimeInMillis() - now.getTimeInMillis();
        long days = diff / (1000 * 60 * 60 * 24);
        diff = diff - (days * (1000 * 60 * 60 * 24));
        long hours = diff / (1000 * 60 * 60);
        diff = diff - (hours * (1000 * 60 * 60));
        long minutes = diff / (1000 * 60);
        String result = "";

        if (days > 0) {
            result += days + "天";
        }
        if (hours > 0) {
            result += hours + "小时";
        }
        if (minutes > 0) {
            result += minutes + "分钟";
        }
        result += "后过期";

        return result;
    }


    /**
     * Type 0 always gets the date. For other types, since a day match implies a month match, the
     * condition reduces to "not the same calendar day as the history creation time", and a
     * same-day time gives "".
     */
    public static String formatDateOnly(long timeStamp, long chatHistoryCreateTime, int chatType, Context context) {
        Calendar chatTimeCalendar = Calendar.getInstance();
        chatTimeCalendar.setTimeInMillis(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (chatType == 0) {
            return simpleDateFormat.format(new Date(timeStamp));
        } else {
            Calendar chatHistoryCreateCalendar = Calendar.getInstance();
            chatHistoryCreateCalendar.setTimeInMillis(chatHistoryCreateTime);
            if (!isSameDateAtLevel(chatTimeCalendar, chatHistoryCreateCalendar, 1) || !isSameDateAtLevel(chatTimeCalendar, chatHistoryCreateCalendar, 2)) {
                return simpleDateFormat.format(new Date(timeStamp));
            } else {
                return "";
            }
        }
    }

    /**
     * A limit beyond the buffer gives "". top flips on each byte with the high bit set and resets
     * on a zero byte, so it ends negative when the kept bytes hold an odd count of high-bit bytes;
     * the last byte is then taken as half of a two-byte character and dropped. For "a你" with limit
     * 2 the count is 1, so only "a" is decoded. An unsupported encoding gives "".
     */
    public static String decodeTruncated(byte[] buffer, int maxLength, String encoding) {
        if (maxLength > buffer.length) return "";
        int top = 1;
        for (int i = 0; i < maxLength; i++) {
            if ((buffer[i] * top) < 0) {
                top = -1;
            } else {
                top = 1;
            }
        }
        try {
            String result;
            if (top < 0) {
                result = new String(buffer, 0, maxLength - 1, encoding);
            } else {
                result = new String(buffer, 0, maxLength, encoding);
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * MONTH is zero-based, hence the +1 for display.
     */
    public static String formatMonthLabel(long chatTime, long chatHistoryCreateTime, int chatType, Context context) {
        String result = "";
        Calendar chatCalendar = Calendar.getInstance();
        chatCalendar.setTimeInMillis(chatTime);
        int chatYear = chatCalendar.get(Calendar.YEAR);
        int chatMonth = chatCalendar.get(Calendar.MONTH) + 1;
        // Against now, the same year and month gives the this_month label, the same year the month
        // label, and other years the year label. Against the history creation time, the same year
        // and month gives "" instead.
        if (chatType == 0) {
            Calendar currentCalendar = Calendar.getInstance();
            if (isSameDateAtLevel(chatCalendar, currentCalendar, 0)) {
                if (isSameDateAtLevel(chatCalendar, currentCalendar, 1)) {
                    result = context.getString(R.string.this_month);
                } else {
                    result = String.format(context.getString(R.string.month), chatMonth);
                }
            } else {
                result = String.format(context.getString(R.string.year), chatYear);
            }
        } else {
            Calendar chatHistoryCreateCalendar = Calendar.getInstance();
            chatHistoryCreateCalendar.setTimeInMillis(chatHistoryCreateTime);
            chatYear = chatCalendar.get(Calendar.YEAR);
            chatMonth = chatCalendar.get(Calendar.MONTH) + 1;
            if (isSameDateAtLevel(chatCalendar, chatHistoryCreateCalendar, 0)) {
                if (isSameDateAtLevel(chatCalendar, chatHistoryCreateCalendar, 1)) {
                    return "";
                } else {
                    result = String.format(context.getString(R.string.month), chatMonth);
                }
            } else {
                result = String.format(context.getString(R.string.year), chatYear);
            }
        }
        return result;
    }

    /**
     * Moves to the next day and zeroes the time, giving the local midnight after millis. At
     * 23:30:00 the result is 1,800,000 ms, and at exactly midnight it is a full day.
     */
    public static long millisUntilNextDay(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - millis;
    }

    /**
     * The boxed time is unboxed, so it must not be null.
     */
    public static String formatSlashDate(Long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Builds dissent tag plus content, falling back to commentContent. Without the image icon
     * every picture URL is passed and depth is forced to 3; with the icon only depth 3 or more
     * passes one, so the marker appears only then. The margin code casts the layout params, so the
     * view must sit in a LinearLayout.
     */
    public static void bindCommentText(Context context, Comment comment, CTTextView tv, boolean showImageIcon) {
        StringBuffer content;
        content = new StringBuffer();

        if (!TextUtils.isEmpty(comment.getDissentTag())) {
            content.append(comment.getDissentTag());
        }


        if (TextUtils.isEmpty(comment.getContent())) {
            if (!TextUtils.isEmpty(comment.getCommentContent())) {
                content.append(comment.getCommentContent());
            } else {
                content.append("");
            }
        } else {
            content.append(comment.getContent());
        }


        setLinkedContentText(context, content, ((!showImageIcon || comment.getDepth() >= 3) && !TextUtils.isEmpty(comment.getPictureUrl()) ? comment.getPictureUrl() : ""), comment.getDissentTag(), tv, showImageIcon, showImageIcon ? comment.getDepth() : 3);

        // Action 2 selects the agree colour; every other action uses the normal comment colour.
        if (comment.getAction() == 2) {
            tv.setTextColor(context.getResources().getColor(R.color.comment_action_agree));
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.comment_text_color));
        }

        if (showImageIcon) {
            // With the icon shown, content holding an http or https link gets a 20 dp right margin
            // instead of 8 dp.
            if (content.toString().contains("http://") || content.toString().contains("https://")) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                params.setMargins(0, 0, UiUtils.dpToPxWithApp(20), 0);
                tv.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                params.setMargins(0, 0, UiUtils.dpToPxWithApp(8), 0);
                tv.setLayoutParams(params);
            }
        }
    }


    public static void bindPersonCommentText(Context context, PersonComment comment, CTTextView tv) {
        StringBuffer content;
        content = new StringBuffer();

        if (!TextUtils.isEmpty(comment.getDissentTag())) {
            content.append(comment.getDissentTag());
        }

        // Writes "" back into the entity so that the append below cannot add the text "null".
        if (TextUtils.isEmpty(comment.getContent())) {
            comment.setContent("");
        }


        content.append(comment.getContent());

        // Depth 3 passes the depth check, so any non-empty picture URL produces the marker.
        setLinkedContentText(context, content, comment.getPictureUrl(), comment.getDissentTag(), tv, false, 3);
    }


    /**
     * Draws a bitmap centred on the line and sizes the line's metrics to it.
     */
    public static class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Bitmap b) {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {

            Drawable b = getDrawable();
            canvas.save();

            // Centres the drawable within the line, then shifts it 2 px down: for a line from 0 to
            // 60 with a 40 px drawable, center is 10 and it draws at 12.
            int center = (bottom - top - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, center + 2);
            b.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end,
                           Paint.FontMetricsInt fm) {

            // Width is the drawable's right bound. Ascent and descent are set so the line spans
            // half the drawable plus a quarter of the font height above and half minus that
            // quarter below: a 40 px drawable with a 48 px font gives ascent -32 and descent 8, 40
            // in all.
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int halfDrHeight = (rect.bottom - rect.top) / 2;
                int quarterFontHeight = fontHeight / 4;
                int bottom = halfDrHeight - quarterFontHeight;

                fm.ascent = -(halfDrHeight + quarterFontHeight);
                fm.top = fm.ascent;
                fm.bottom = bottom;
                fm.descent = bottom;
            }

            return rect.right;
        }
    }

    /**
     * Keeps URLSpan's colouring from the parent but turns the underline off; the protected
     * constructor passes a null URL.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        protected URLSpanNoUnderline() {
            super((String) null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }


}
