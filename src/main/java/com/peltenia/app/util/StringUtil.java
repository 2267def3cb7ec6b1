/*
 * Null-tolerant string helpers: null counts as empty, and blank removal gives "" for null.
 */
package com.peltenia.app.util;

public class StringUtil {

    /**
     * 去掉所有空白字符 (空格, 制表符, 换行); null 返回 ""
     */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
