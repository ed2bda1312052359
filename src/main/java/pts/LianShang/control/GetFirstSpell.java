package pts.LianShang.control;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** The pinyin spelling of Chinese names, used to sort cities. */
public class GetFirstSpell {

	/** Each Chinese character as its lower-case pinyin without tones; other characters stay. */
	public static String getSpells(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder spell = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// a fixed, valid format: not reached
			}
			if (pinyin != null && pinyin.length > 0) {
				spell.append(pinyin[0]);
			} else {
				spell.append(c);
			}
		}
		return spell.toString();
	}
}
