/*
 * Produces MD5 digests as lowercase hexadecimal text for files and UTF-8 strings; bytesToHex does
 * the byte-to-hex step for md5File and md5Digest, while md5Hash formats its own digest the same
 * way. Failures come back as return values rather than exceptions: an empty string, null, or a
 * Base64 fallback, depending on the method.
 */
package com.belvinia.evnenia.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class Md5Utils {

    /**
     * The file is read in 1024-byte chunks so a large file never sits in memory; any error,
     * including a missing file, returns "", and the stream is closed either way.
     */
    public static String md5File(File file){
        InputStream fis = null;
        String result = "";
        try{
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while ((numRead = fis.read(buffer)) != -1){
                md5.update(buffer, 0, numRead);
            }
            result = bytesToHex(md5.digest());
        }catch (Exception e){

        }finally {
            try{
                if(fis != null) fis.close();
            }catch (Exception e){}
        }
        return result;
    }

    public static String md5(String txt) {
        // This returns the full 32-character hex digest, or null for null or empty input.
        return md5Digest(txt,32);
    }


    /**
     *
     * 获取签名
     *
     * @param txt
     *            要加密的字符串,编码固定UTF-8
     *
     * @param bit
     *            32 或 16
     */
    public static String md5Digest(String txt, int bit){

        if(null == txt || txt.length() <= 0)
            return null;

        try{
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The 16-character form is the middle of the 32-character hex digest, characters 8
            // through 23.
            if(bit == 16)
                return bytesToHex(md5.digest(txt.getBytes("utf-8"))).substring(8,24);
            else
                return bytesToHex(md5.digest(txt.getBytes("utf-8")));
        }catch (Exception e) {
            // If hashing fails, the Base64 form of the text is returned instead, so the result is
            // not always hex; the method returns null only when that also fails.
            try {
                return Base64Util.encode(txt);
            } catch (Exception e1) {
                return null;
            }
        }
    }


    /**
     * 生成String的md5值
     */
    public static String md5Hash(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes("UTF-8"));
            byte[] encrypted = md5.digest();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < encrypted.length; i++) {
                // Masking each byte to 0-255 and padding values below 0x10 with '0' keeps exactly
                // two characters per byte, matching bytesToHex.
                int b = encrypted[i] & 0xff;
                if (b < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(b));
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final int len = bytes.length;

        StringBuilder sb = new StringBuilder(len * 2);

        for (int j = 0; j < bytes.length; j++) {
            // Each byte becomes two lowercase hex digits: -1 masks to 255 and gives "ff", and 10
            // gives "a", which is padded to "0a".
            String temp = Integer.toString(bytes[j] & 0xff, 16);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            sb.append(temp);
        }

        return sb.toString();
    }
}
