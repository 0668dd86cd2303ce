/*
 * Static checks for user input. Each isValid method tests a string against a regular expression
 * that must match the whole string. The matching check method shows a cached toast from a string
 * resource when that test fails and returns false.
 */
package com.belvinia.evnenia.util;

import android.content.Context;
import android.text.TextUtils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.manager.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入检查工具类
 */
public abstract class InputValidator {


    /**
     * Returns true, after a toast, when any whitespace appears, so here true means the input is
     * rejected, unlike the other check methods.
     */
    public static boolean checkNoWhitespace(Context context, String content) {
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(content);
        if (m.find()) {
            ToastUtils.showCachedToast(context, R.string.input_has_whitespace);
            return true;
        }
        return false;
    }

    public static boolean checkVerifyCode(Context context, String content) {
        if (!isValidVerifyCode(content)) {
            ToastUtils.showCachedToast(context, R.string.verify_code_invalid);
            return false;
        }
        return true;
    }
    public static boolean isValidVerifyCode(String code) {
        // Four digits in total (one, then two, then one), so "0427" passes while "427" and "04a7"
        // fail.
        String pattern = "^[0-9]{1}[0-9]{2}[0-9]{1}$";
        return matchesPattern(pattern, code);
    }

    public static boolean checkNickname(Context context, String content) {
        if (!isValidNickname(content)) {
            ToastUtils.showCachedToast(context, R.string.nickname_invalid);
            return false;
        }
        return true;
    }
    public static boolean isValidEmail(String email) {
        String pattern = "^[a-zA-Z0-9]{1,}[a-zA-Z0-9\\_\\.\\-]{0,}@(([a-zA-Z0-9]){1,}\\.){1,3}[a-zA-Z0-9]{0,}[a-zA-Z]{1,}$";
        return matchesPattern(pattern, email);
    }


    public static boolean isValidNickname(String nickname) {

        // The GBK byte count caps the length: a Chinese character takes two bytes, so at most ten
        // Chinese characters or twenty ASCII letters pass. If GBK is unsupported, the cap is
        // skipped.
        try{
            if (nickname.getBytes("gbk").length > 20)
                return false;
        }
        catch (UnsupportedEncodingException e)
        {
        }
        // Only ideographs from U+4E00 to U+9FA5 and ASCII letters, digits and underscore are
        // allowed, at least one of them.
        String pattern = "[\\u4e00-\\u9fa5\\w]{1,}";
        return matchesPattern(pattern, nickname);
    }

    public static boolean checkPassword(Context context, String content) {
        if (!isValidPassword(content)) {
            ToastUtils.showCachedToast(context, R.string.password_invalid);
            return false;
        }
        return true;
    }

    public static boolean isValidPassword(String password) {

        // Six to sixteen characters of any kind except whitespace.
        String pattern = "[\\S]{6,16}";
        return matchesPattern(pattern, password);
    }

    private static boolean matchesPattern(String pattern, String content) {
        Pattern p = Pattern.compile(pattern);
        // matches() needs the pattern to cover the whole string, so patterns without anchors still
        // reject extra text.
        Matcher m = p.matcher(content);
        return m.matches();
    }


    public static boolean checkNotEmpty(Context context, String content, boolean toast) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showCachedToast(context, R.string.input_not_empty);
            return false;
        }
        return true;
    }

}
