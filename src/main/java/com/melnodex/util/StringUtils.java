/*
 * String helpers that test for emptiness, shorten large counts for display, and screen user text
 * for phone numbers, web addresses and remotely configured banned words. They also check text
 * length and show a toast when it is wrong.
 */
package com.melnodex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具
 *
 */
public class StringUtils {
    private static VersionInfo versionInfo = null;
    private static final String[] HEX_DIGITS = {
            "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "a", "b", "c", "d", "e", "f"};


    public static interface VersionInfo {

    }


    /**
     * Text made only of whitespace is not empty here.
     */
    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }


    /**
     * Counts from 10,000 up are shown in whole 万, cut down: 25,999 gives "2万".
     */
    public static String formatCount(int count) {
        if (count < 10000)
            return count + "";
        else
            return count / 10000 + "万";
    }

    // 含有号码、网址或敏感词时返回 true
    public static boolean hasForbiddenContent(String content){
        // Any run of seven or more digits that starts with 1–9 matches, for example "1234567".
        Pattern phone_p = Pattern.compile("[1-9][0-9]{6,}", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher phone_m = phone_p.matcher(content);

        if(phone_m.find()) {
            return true;
        }

        Pattern phone_p2 = Pattern.compile("1(3[0-9]|5[0-35-9]|8[025-9])\\d{8}");
        Matcher phone_m2 = phone_p2.matcher(content);

        if(phone_m2.find()) {
            return true;
        }

        // A case-insensitive substring match, so "WWW" or ".CN" anywhere in the text matches.
        Pattern url_p = Pattern.compile("\\.com|\\.cn|www|y2002", Pattern.CASE_INSENSITIVE );
        Matcher url_m = url_p.matcher(content);

        if(url_m.find()){
            return true;
        }


        return checkContent(content);
    }

    /**
     * Uses find, so a match anywhere counts; a malformed pattern throws PatternSyntaxException.
     */
    public static boolean matchesRegex(String content, String regex){
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher m = p.matcher(content);

        if(m.find()) {
            return true;
        }
        return false;
    }

    public static boolean checkContent(String content){
        // The pattern comes from the online config key ContentCheckRegex, with the local default
        // used when that value is empty.
        String none_regex = UmengHelper.getOnlineConfig("ContentCheckRegex","奸");
        if(matchesRegex(content, none_regex)){
            return true;
        }
        return false;
    }

    public static boolean checkLength(String tips, String input, int min, int max) {
        if (StringUtils.isEmpty(input)) {
            ToastUtils.showToast(tips + "不能为空哦");
            return false;
        }
        // Length is counted after trimming: with min 2, "  a " has length 1 and is rejected.
        if (input.trim().length() < min) {
            ToastUtils.showToast(tips + "不能少于" + min + "字符哦");
            return false;
        }
        if (input.trim().length() > max) {
            ToastUtils.showToast(tips + "不能多于" + max + "字符哦");
            return false;
        }
        return true;
    }

}
