/*
 * Turns Chinese characters into toneless pinyin through pinyin4j, taking the first reading of each
 * character, writing ü as v and copying other characters unchanged. toPinyin and
 * toPinyinWithSeparator delegate to toPinyinFull with preset options. Results go into a static
 * map, guarded by synchronizing on it and keyed by source, separator and case mode, which drops
 * its oldest inserted entry once it holds more than 10000.
 */
package app.util;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * <p>汉字转拼音类</p>
 */
public class PinyinConverter {

    /**
     * 中文数字
     */
    public static final String[] chineseDigits = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * 阿拉伯数字
     */
    public static final String[] arabicDigits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

    /**
     * The map keeps insertion order, so reading an entry does not save it from eviction;
     * removeEldestEntry is consulted after each put.
     */
    private static final LinkedHashMap<String, String> cache = new LinkedHashMap<String, String>(1000) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return cache.size() > 10000;
        }
    };

    public enum CaseMode {
        /**
         * 输出大写
         */
        UPPERCASE,
        /**
         * 输出小写
         */
        LOWERCASE,
        /**
         * 第一个字符大写
         */
        FIRSTUPPER,
    }

    public static String toPinyin(String srcStr) {
        return toPinyinWithSeparator(srcStr, "", CaseMode.LOWERCASE);
    }

    public static String toPinyinWithSeparator(String srcStr, String separator, CaseMode caseMode) {
        return toPinyinFull(srcStr, separator, caseMode, true);
    }

    /**
     * 将汉字串转换成拼音
     *
     * @param srcStr      需要转换成拼音的汉字
     * @param separator   分隔符
     * @param caseMode    大小写
     * @param keepSrcChar 是否保留中文数字(为 false 时把中文数字转换成阿拉伯数字)
     * @return 转换后的拼音串
     */
    public static String toPinyinFull(String srcStr, String separator, CaseMode caseMode, boolean keepSrcChar) {
        // Null or blank input returns an empty string without touching the cache.
        if (srcStr == null || srcStr.trim().length() == 0) {
            return "";
        }
        synchronized (cache) {
            // Key example: "中国" with separator "-" and LOWERCASE gives "中国_-_LOWERCASE".
            String combined = srcStr + "_" + separator + "_" + caseMode.name();
            String values = cache.get(combined);
            if (!TextUtils.isEmpty(values)) {
                return values;
            }
        }
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        // FIRSTUPPER also requests lowercase; its first letter is raised further down.
        if (caseMode == CaseMode.UPPERCASE) {
            outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        } else {
            outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        }
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder strBuilder = new StringBuilder();
        // Conversion runs on the trimmed text, while the cache key uses the untrimmed source.
        final char[] chars = srcStr.trim().toCharArray();
        charLoop:
        for (int i = 0; i < chars.length; i++) {
            char curChar = chars[i];
            // Characters up to 128 take the else branch and are copied as they are.
            if (curChar > 128) {
                if (!keepSrcChar) {
                    // With keepSrcChar false a Chinese digit becomes its Arabic form with no
                    // separator, so "三十" gives "310".
                    for (int index = 0; index < chineseDigits.length; index++) {
                        if (String.valueOf(curChar).equals(chineseDigits[index])) {
                            strBuilder.append(arabicDigits[index]);
                            continue charLoop;
                        }
                    }
                }
                try {
                    // Only the first reading of a character with several is used; a null or empty
                    // array keeps the character itself.
                    String[] rawValue = PinyinHelper.toHanyuPinyinStringArray(curChar, outputFormat);
                    if (rawValue != null && rawValue.length != 0) {
                        if (caseMode == CaseMode.FIRSTUPPER) {
                            // For example "zhong" becomes "Zhong".
                            strBuilder.append(String.valueOf(rawValue[0].charAt(0)).toUpperCase()).append(rawValue[0].substring(1));
                        } else {
                            strBuilder.append(rawValue[0]);
                        }
                        // 分隔符只跟在转换出的拼音后面
                        if (i < chars.length && !TextUtils.isEmpty(separator)) {
                            // Every converted syllable gets the separator, the last one too: "中国"
                            // with "-" gives "zhong-guo-".
                            strBuilder.append(separator);
                        }
                    } else {
                        strBuilder.append(curChar);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // An invalid format combination falls back to the raw character.
                    strBuilder.append(curChar);
                }

            } else {
                strBuilder.append(curChar);
            }
        }
        String result = strBuilder.toString();
        synchronized (cache) {
            cache.put(srcStr + "_" + separator + "_" + caseMode.name(), result);
        }
        return result;
    }

}
