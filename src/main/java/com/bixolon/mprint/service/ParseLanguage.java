/*
 * Turns stored English setting values into display text for the current language, which is kept in
 * the static nLanguage shared by all callers. getParseVlaue uses getKor when the language is KOR
 * and getEng for any other number. It falls back to the input if the lookup result is empty.
 * Values outside the known set pass through unchanged.
 */
package com.bixolon.mprint.service;

import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_NOT_USED;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_ALIGNMENT_CENTER;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_ALIGNMENT_LEFT;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_ALIGNMENT_RIGHT;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_RANGE_ALL;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_RANGE_CURRENT;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_RANGE_CUSTOM;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_TYPE_LABEL;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_PRINTER_TYPE_POS_MOBILE;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_SELECT_PRINTER_CONNECT_AUTO;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_SELECT_PRINTER_CONNECT_MANUAL;
import static com.bixolon.mprint.db.PrintSettingsManager.SETTING_USED;

public class ParseLanguage {
    public static final int KOR = 0;
    public static final int ENG = 1;

    /**
     * Starts as ENG. setLanguage accepts any int, and only KOR selects Korean text.
     */
    public static int nLanguage = ENG;

    public static void setLanguage(int nLang) {
        nLanguage = nLang;
    }

    public static int getLanguage() {
        return nLanguage;
    }

    /**
     * str must not be null, since both lookups call equals on it. An empty result comes only from
     * an empty input, so the fallback returns that same empty string. For example, with KOR
     * selected, "Center" gives its Korean label, while "50" comes back as "50".
     */
    public static String getParseVlaue(String str) {
        String strVal = "";

        if (nLanguage != KOR)
            strVal = getEng(str);
        else
            strVal = getKor(str);

        if (strVal.length() != 0)
            return strVal;
        else
            return str;

    }

    /**
     * Maps each recognized English value (used flags, connect mode, printer type, alignment and
     * range) to its Korean label. Any other string, such as a width or a path, is returned as
     * given.
     */
    public static String getKor(String str) {
        String strKor = str;

        if (strKor.equals(SETTING_USED)) {
            strKor = "사용 함";
        } else if (strKor.equals(SETTING_NOT_USED)) {
            strKor = "사용 안함";
        } else if (strKor.equals(SETTING_SELECT_PRINTER_CONNECT_MANUAL)) {
            strKor = "수동";
        } else if (strKor.equals(SETTING_SELECT_PRINTER_CONNECT_AUTO)) {
            strKor = "자동";
        } else if (strKor.equals(SETTING_PRINTER_TYPE_LABEL)) {
            strKor = "라벨 프린터";
        } else if (strKor.equals(SETTING_PRINTER_TYPE_POS_MOBILE)) {
            strKor = "포스/모바일 프린터";
        } else if (strKor.equals(SETTING_PRINTER_ALIGNMENT_LEFT)) {
            strKor = "왼쪽";
        } else if (strKor.equals(SETTING_PRINTER_ALIGNMENT_CENTER)) {
            strKor = "가운데";
        } else if (strKor.equals(SETTING_PRINTER_ALIGNMENT_RIGHT)) {
            strKor = "오른쪽";
        } else if (strKor.equals(SETTING_PRINTER_RANGE_CURRENT)) {
            strKor = "현재 페이지";
        } else if (strKor.equals(SETTING_PRINTER_RANGE_ALL)) {
            strKor = "전체 페이지";
        } else if (strKor.equals(SETTING_PRINTER_RANGE_CUSTOM)) {
            strKor = "사용자 지정";
        }

        return strKor;
    }

    /**
     * Every branch assigns the value it just matched, so the result always equals the input. The
     * chain only lists which values count as recognized.
     */
    public static String getEng(String str) {
        String strEng = str;

        if (strEng.equals(SETTING_USED)) {
            strEng = SETTING_USED;
        } else if (strEng.equals(SETTING_NOT_USED)) {
            strEng = SETTING_NOT_USED;
        } else if (strEng.equals(SETTING_SELECT_PRINTER_CONNECT_MANUAL)) {
            strEng = SETTING_SELECT_PRINTER_CONNECT_MANUAL;
        } else if (strEng.equals(SETTING_SELECT_PRINTER_CONNECT_AUTO)) {
            strEng = SETTING_SELECT_PRINTER_CONNECT_AUTO;
        } else if (strEng.equals(SETTING_PRINTER_TYPE_LABEL)) {
            strEng = SETTING_PRINTER_TYPE_LABEL;
        } else if (strEng.equals(SETTING_PRINTER_TYPE_POS_MOBILE)) {
            strEng = SETTING_PRINTER_TYPE_POS_MOBILE;
        } else if (strEng.equals(SETTING_PRINTER_ALIGNMENT_LEFT)) {
            strEng = SETTING_PRINTER_ALIGNMENT_LEFT;
        } else if (strEng.equals(SETTING_PRINTER_ALIGNMENT_CENTER)) {
            strEng = SETTING_PRINTER_ALIGNMENT_CENTER;
        } else if (strEng.equals(SETTING_PRINTER_ALIGNMENT_RIGHT)) {
            strEng = SETTING_PRINTER_ALIGNMENT_RIGHT;
        } else if (strEng.equals(SETTING_PRINTER_RANGE_CURRENT)) {
            strEng = SETTING_PRINTER_RANGE_CURRENT;
        } else if (strEng.equals(SETTING_PRINTER_RANGE_ALL)) {
            strEng = SETTING_PRINTER_RANGE_ALL;
        } else if (strEng.equals(SETTING_PRINTER_RANGE_CUSTOM)) {
            strEng = SETTING_PRINTER_RANGE_CUSTOM;
        }

        return strEng;
    }
}
