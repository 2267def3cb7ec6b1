/*
 * Fixed option arrays back the profile pickers; the height and weight lists are generated by range
 * when the class loads, the rest are literal. Each getSelect method maps a stored string back to
 * its picker index through one linear, exact-match search, so a stored value must match an option
 * character for character.
 */
package com.peltenia.profile.edit;

/**
 * The option lists the profile editors offer in InputSelectAcitivity, and the lookup of a stored
 * value's index in them (-1 when the value is not one of the options).
 */
public class ProfileDataProvider {

    /**
     * Heights from 150cm, so the index is the height minus 150.
     */
    public static final String[] DATA = range(150, 210, "cm");

    /**
     * Weights from 40kg, so the index is the weight minus 40.
     */
    public static final String[] WEIGHT = range(40, 120, "kg");

    public static final String[] SEXORIENTATION = { "1", "0.5", "0", "不确定" };

    public static final String[] OUTCLOSED = { "已出柜", "未出柜", "半出柜" };

    public static final String[] INCOME = { "2000以下", "2000-5000", "5000-10000", "10000-20000", "20000以上" };

    public static final String[] PROFESSION = { "计算机/互联网", "金融", "教育", "医疗", "媒体/广告", "制造业", "服务业",
            "政府/事业单位", "学生", "其他" };

    public static final String[] LOVE_STATUS = { "单身", "恋爱中", "已婚", "保密" };

    public static final String[] LIVE_STATUS = { "与父母同住", "租房", "已购房", "宿舍" };

    public static final String[] CAR_STATUS = { "未购车", "已购车" };

    public static final String[] BLOOD = { "O型", "A型", "B型", "AB型", "其他" };

    public static final String[] COLLEGE = { "高中及以下", "大专", "本科", "硕士", "博士" };

    public static int getSelectSEXORIENTATION(String value) {
        return indexOf(SEXORIENTATION, value);
    }

    public static int getSelectOUTCLOSED(String value) {
        return indexOf(OUTCLOSED, value);
    }

    public static int getSelectINCOME(String value) {
        return indexOf(INCOME, value);
    }

    public static int getSelectPROFESSION(String value) {
        return indexOf(PROFESSION, value);
    }

    public static int getSelectLOVE_STATUS(String value) {
        return indexOf(LOVE_STATUS, value);
    }

    public static int getSelectLIVE_STATUS(String value) {
        return indexOf(LIVE_STATUS, value);
    }

    public static int getSelectCAR_STATUS(String value) {
        return indexOf(CAR_STATUS, value);
    }

    public static int getSelectBLOOD(String value) {
        return indexOf(BLOOD, value);
    }

    public static int getSelectCOLLEGE(String value) {
        return indexOf(COLLEGE, value);
    }

    /**
     * Case-sensitive equals; a null value or one not in the list gives -1, so callers must check
     * before using the result as a picker position.
     */
    private static int indexOf(String[] items, String value) {
        if (value != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static String[] range(int from, int to, String unit) {
        // Both ends are included: range(150, 210, "cm") has 61 items, "150cm" at index 0 through
        // "210cm" at index 60.
        String[] items = new String[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            // The label is the number followed directly by the unit with no space, so 40 with "kg"
            // gives "40kg".
            items[i] = (from + i) + unit;
        }
        return items;
    }
}
