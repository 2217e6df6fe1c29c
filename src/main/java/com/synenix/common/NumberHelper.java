/*
 * Converts Chinese numerals, in simple and formal forms, and Arabic or full-width digits into ints
 * or digit strings. A static map gives each recognized character its value: digits get 1 to 9,
 * zeros get 0 and unit characters get their place value. parseChineseNumber filters text through
 * the map. With no unit present it joins the digits one by one; otherwise it splits at 亿, 万, 千, 百
 * and 十 in that order, parses each multiplier recursively and reads leftover digits by position.
 * Failures come back as -1 or an empty string.
 */
package com.synenix.common;

import java.util.HashMap;
import java.util.Map;

// 中文数字转换逻辑

public class NumberHelper {

    /**
     * 简体数字，大写数字，阿拉伯数字，全角数字字典.
     */
    private static final Character[] chineseDigits = new Character[] {
            '一', '二', '三', '四', '五', '六', '七', '八', '九',// 0 ~ 8
            '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖',// 9 ~ 17
            '1', '2', '3', '4', '5', '6', '7', '8', '9',// 18 ~ 26
            '１', '２', '３', '４', '５', '６', '７', '８', '９' // 27 ~ 35
    };

    // 字符到数字转换映射表.
    private static Map<Character, Integer> digitValueMap = null;

    static {
        // The first loop gives each entry its index plus one, which is right only for the first
        // nine. The three loops after it overwrite the other groups, so '贰' at index 10 goes from
        // 11 to 10 - 8 = 2.
        digitValueMap = new HashMap<Character, Integer>(40, 0.85f);
        for (int key = 0; key < chineseDigits.length; key++) {
            digitValueMap.put(chineseDigits[key], key + 1);
        }

        for (int i = 9; i < 18; i++) {
            digitValueMap.put(chineseDigits[i], i - 8);
        }

        for (int i = 18; i < 27; i++) {
            digitValueMap.put(chineseDigits[i], i - 17);
        }

        for (int i = 27; i < 36; i++) {
            digitValueMap.put(chineseDigits[i], i - 26);
        }

        // 数字之外的特殊字符.
        digitValueMap.put('两', 2);

        digitValueMap.put('十', 10);
        digitValueMap.put('拾', 10);

        digitValueMap.put('百', 100);
        digitValueMap.put('佰', 100);

        digitValueMap.put('千', 1000);
        digitValueMap.put('仟', 1000);

        digitValueMap.put('万', 10000);
        digitValueMap.put('亿', 100000000);

        digitValueMap.put('零', 0);
        digitValueMap.put('Ｏ', 0);
        digitValueMap.put('○', 0);
        digitValueMap.put('0', 0);
    }

    /**
     * Gets the digit value corresponding to the specified character.<br>
     *
     * @param digit Unicode char to convert into a digit value.
     * @return the digit value or -1 if unknown when mapping char to digit
     */
    private static int getDigitValue(char digit) {
        // The -1 sentinel is how callers tell numeral characters from other characters.
        Integer value = digitValueMap.get(digit);
        if (value == null) {
            return -1;
        }
        return value.intValue();
    }

    /**
     * 只有数字，没有其它单位。直接拼接成整数值
     *
     * @param value
     * @return
     */
    private static int parseNumberWithoutUnit(String value) {
        // Each character is written as its value, so "一二三" gives "123" and then 123; empty digit
        // text or a value beyond int range gives -1.
        String nums = NumberHelper.getArabicStringIfNoUnit(value);
        if (Utils.isEmptyString(nums)) {
            return -1;
        }
        return parseIntNoException(nums);
    }

    /**
     * 将看起来是中文数字的字符串转成整数<br>
     * 例如"一万三千"--> 13000<br>
     * "四百一十五"--> 415<br>
     * "四千五百"--> 4500<br>
     * "四千五"--> 4500<br>
     * "一二三"--> 123<br>
     * "一千一百二十零五"--> 1125<br>
     *
     * @param value
     * @param pEnableHundredThousand
     * @return 失败返回-1
     */
    private static int parseChineseNumber(String value, boolean pEnableHundredThousand) {
        if (Utils.isEmptyString(value)) {
            return -1;
        }

        // Characters outside the map, such as spaces, are dropped. A single remaining character
        // returns its own value, so "十" gives 10.
        value = filterDigitChars(value);
        if (value.length() == 1) {
            return getDigitValue(value.charAt(0));
        }

        // 将十百千替换掉
        if (pEnableHundredThousand) {
            // Formal units are folded into simple ones so the searches below see only 百, 千 and 十;
            // recursive calls pass false because their text is already folded.
            value = value.replace('佰', '百');
            value = value.replace('仟', '千');
            value = value.replace('拾', '十');
        }

        // With no 十, 百, 千, 万 or 亿, the digits are read one by one and joined, as in "一二三" → 123.
        if (isWithoutUnit(value)) {
            return parseNumberWithoutUnit(value);
        }

        // 零 becomes a space, which is trimmed before the final loop, so it adds nothing: "一千零五"
        // becomes "一千 五", 千 adds 1000 and "五" adds 5, for 1005.
        String temp = value.replace('零', ' ');

        int result = 0;
        int offset = 0;

        // lastIndexOf takes the rightmost unit, so all text before it, smaller units included, is
        // parsed recursively as the multiplier: in "三千万" the part "三千" gives 3000, so the result
        // is 30000000. Only the text after the unit stays in temp for the smaller units.
        int pos = temp.lastIndexOf('亿');
        if (pos > -1) {
            result += 100000000 * parseChineseNumber(temp.substring(offset, pos), false);
            if (pos < temp.length() - 1) {
                temp = temp.substring(pos + 1, temp.length());
            } else {
                temp = "";
            }

            // A lone digit after a unit counts one place lower: "一亿五" adds 50000000. Comparing
            // with 10 keeps 百, 千 and 万 from being taken as such a digit; the same rule follows 万,
            // 千 and 百.
            if (temp.length() == 1) {
                int digit = getDigitValue(temp.charAt(0));
                if (digit <= 10) {
                    result += 10000000 * digit;
                }

                temp = "";
            }
        }

        pos = temp.lastIndexOf('万');
        if (pos > -1) {
            result += 10000 * parseChineseNumber(temp.substring(offset, pos), false);
            if (pos < temp.length() - 1) {
                temp = temp.substring(pos + 1, temp.length());
            } else {
                temp = "";
            }

            // "一万三" adds 10000, then the lone "三" adds 3000, for 13000.
            if (temp.length() == 1) {
                int digit = getDigitValue(temp.charAt(0));
                if (digit <= 10) {
                    result += 1000 * digit;
                }

                temp = "";
            }
        }

        pos = temp.lastIndexOf('千');
        if (pos > -1) {
            result += 1000 * parseChineseNumber(temp.substring(offset, pos), false);
            if (pos < temp.length() - 1) {
                temp = temp.substring(pos + 1, temp.length());
            } else {
                temp = "";
            }

            // In "四千五" the lone "五" adds 500 to 4000, giving 4500.
            if (temp.length() == 1) {
                int digit = getDigitValue(temp.charAt(0));
                if (digit <= 10) {
                    result += 100 * digit;
                }

                temp = "";
            }
        }

        pos = temp.lastIndexOf('百');
        if (pos > -1) {
            result += 100 * parseChineseNumber(temp.substring(offset, pos), false);
            if (pos < temp.length() - 1) {
                temp = temp.substring(pos + 1, temp.length());
            } else {
                temp = "";
            }

            if (temp.length() == 1) {
                int digit = getDigitValue(temp.charAt(0));
                if (digit <= 10) {
                    result += 10 * digit;
                }

                temp = "";
            }
        }
        pos = temp.lastIndexOf('十');
        if (pos > -1) {
            // A leading 十 means ten, so "十五" adds 10 here and 5 in the final loop. No lone-digit
            // rule follows 十, because what remains is already the ones place.
            if (pos == 0) {
                result += 10;
            } else {
                result += 10 * parseChineseNumber(temp.substring(offset, pos), false);
            }

            if (pos < temp.length() - 1) {
                temp = temp.substring(pos + 1, temp.length());
            } else {
                temp = "";
            }
        }

        temp = temp.trim();

        // Leftover digits are read by position: "一百二三" leaves "二三" after 百, mul is 1, and 2 × 10 +
        // 3 × 1 adds 23, for 123.
        for (int i = offset; i < temp.length(); i++) {
            double mul = temp.length() - 1;
            int digit = getDigitValue(temp.charAt(i));

            // 计算数值左边代表十百千什么的.
            // 递减数值注解. temp字符串长度 1 2 3 4
            // 在此表达式中(temp.length() - i) 的值 4 3 2 1
            // 10的幂次 3 2 1 0
            double lTen = Math.pow(10, mul - i);

            // 执行递加操作, 以浮点数计算后再转为int.
            result = (int) (result + digit * lTen);
        }

        return result;
    }

    /**
     * 过滤字符串中为数字和中文数字的字符.
     *
     * @param chineseNumericString 包含中文数字和非中文数字的原字符串.
     * @return 只含数字和中文数字字符的字符串.
     */
    private static String filterDigitChars(String chineseNumericString) {
        // Keeps the characters themselves, units and zeros included, unlike
        // getArabicStringIfNoUnit, which writes their values.
        StringBuilder b = new StringBuilder();
        String tempStr = chineseNumericString.trim();
        for (int i = 0; i < tempStr.length(); i++) {
            char digit = tempStr.charAt(i);
            int value = getDigitValue(digit);
            if (value != -1) {
                b.append(digit);
            }
        }
        return b.toString();
    }

    /**
     * 是否没有单位?
     *
     * @param value
     * @return
     */
    private static boolean isWithoutUnit(String value) {
        // Only simple units are tested, so 佰, 仟 and 拾 must be folded first; otherwise "三拾" would
        // be joined as "310".
        if (value.contains("百") || value.contains("万") || value.contains("千") || value.contains("十")
                || value.contains("亿")) {
            return false;
        }
        return true;
    }

    /**
     * 只有要数字没有单位时, 拼装数字
     *
     * @param s 字符串中包含中文数字与非中文数字.
     * @return 返回字符串中的非中文数字.
     */
    public static String getArabicStringIfNoUnit(String s) {
        if (Utils.isEmptyString(s)) {
            return "";
        }

        StringBuilder b = new StringBuilder();
        String tempStr = s.trim();
        for (int i = 0; i < tempStr.length(); i++) {
            char digit = tempStr.charAt(i);
            int value = getDigitValue(digit);
            if (value != -1) {
                // Unit characters write their whole value, so "十" becomes "10"; the output reads
                // as a number only when the text has no units.
                b.append(getDigitValue(digit));
            }
        }
        return b.toString();
    }

    /**
     * 只有要数字没有单位时, 拼装数字
     *
     * @param s 字符串中包含中文数字与非中文数字.
     * @return 返回字符串中的非中文数字.
     */
    public static String getFloatString(String s) {
        if (Utils.isEmptyString(s)) {
            return "";
        }

        // 替换单个 "点" 字
        s = s.replace("点", ".");

        StringBuilder b = new StringBuilder();
        String tempStr = s.trim();
        for (int i = 0; i < tempStr.length(); i++) {
            char digit = tempStr.charAt(i);
            int value = getDigitValue(digit);
            if (value != -1) {
                b.append(getDigitValue(digit));
            }

            if (digit == '.') {
                b.append(digit);
            }
        }
        return b.toString();
    }

    /**
     * 中文数字数据验证
     *
     * @param strNumber 中文数字字符串
     * @return 验证是否为真的中文数字字符串<br>
     * true 是中文数字字符串<br>
     * false 不是中文数字字符串
     */
    public static boolean isNumericStringComplete(String strNumber) {
        // Every character must be in the map and the text must then pass Integer.parseInt. So "一二"
        // returns false, digit runs within int range return true, and empty text returns false.
        for (int i = 0; i < strNumber.length(); i++) {
            Integer value = digitValueMap.get(strNumber.charAt(i));
            if (value == null) {
                return false;
            }
        }
        if (NumberHelper.parseIntNoException(strNumber) != -1) {
            // int自带的校验更精准，所以这里校验下，防止抛出异常
            return true;
        }
        return false;
    }

    /**
     * 不抛出异常的，解析[阿拉伯]整数字符串
     *
     * @param pIntString
     * @return 解析失败的时候，返回-1
     */
    public static int parseIntNoException(String pIntString) {
        try {
            // Empty text, non-digit characters and values beyond int range all become -1.
            return Integer.parseInt(pIntString);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 将中文数字转换为整型
     *
     * @param value 数字文本
     * @return 转换的数字，如果无法转换，返回-1
     */
    public static int transCnNumericToInt(String value) {
        // 失败：返回-1
        return NumberHelper.parseChineseNumber(value, true);
    }

    /**
     * 将中文数字转换为整型字符串
     *
     * @param value 数字文本
     * @return 转换后的字符串，空文本返回空字符串
     */
    public static String transCnNumericToIntString(String value, boolean oneByOne) {
        if (Utils.isEmptyString(value)) {
            return "";
        }

        String result = "";
        // Runs of numeral characters are converted one run at a time, with the other characters
        // copied between them: "第三章十五节" gives "第3章15节".
        if (oneByOne) {
            StringBuilder b = new StringBuilder();
            // 数字逐个转换连写

            {
                String numericStr = "";
                String tempStr = value.trim();
                for (int i = 0; i < tempStr.length(); i++) {
                    char digit = tempStr.charAt(i);
                    int _value = getDigitValue(digit);
                    if (_value != -1) {
                        numericStr += digit;
                    } else {
                        if (!Utils.isEmptyString(numericStr)) {
                            b.append(Integer.toString(NumberHelper.transCnNumericToInt(numericStr)));
                            numericStr = "";
                        }

                        b.append(digit);
                    }
                }
                // Flushes a run that reaches the end of the text.
                if (!Utils.isEmptyString(numericStr)) {
                    b.append(Integer.toString(NumberHelper.transCnNumericToInt(numericStr)));
                }
            }
            result = b.toString();
        } else {
            // 合并转换成一个数字
            result = Integer.toString(NumberHelper.transCnNumericToInt(value));
        }
        // In whole-text mode, text that cannot be parsed yields "-1".
        return result;
    }
}
