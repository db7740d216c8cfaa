/*
 * Turns names into plain pinyin letters one character at a time and leaves everything else
 * untouched.
 */
package cn.cyvoria.mobilerover.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin spelling of names, used to sort and group contacts and friends by letter.
 */
public class PinYinUtils {

	/**
	 * Each Chinese character becomes its (first) pinyin, lowercase without tones, e.g. "张三" gives
	 * "zhangsan"; other characters are kept as they are. Null gives "".
	 */
	public static String getPingYin(String src) {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		// The output is lowercase without tone marks, and with WITH_V ü is written as v, so "绿"
		// becomes "lv".
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String[] pinyin = null;
			// Only the basic block U+4E00 to U+9FA5 is looked up; other Han characters, letters
			// and digits are copied as they are.
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// For a character with several readings only the first one is used, so the spelling
			// may differ from the reading meant in the name.
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
