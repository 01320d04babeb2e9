/*
 * Static helpers for strings, numbers and money: emptiness checks, removing mentions and control
 * whitespace, reading values after tags, dp-to-pixel conversion, byte-width truncation, SQL LIKE
 * escaping, format checks, and formatting and parsing amounts. Converting digits to Chinese
 * numerals flows from toChineseWithoutLeadingYi to toChineseNumber, then normalizeDigits, then
 * convertGroupToChinese once per four-digit group. The digit and unit words come from string
 * arrays read through the LoochaApplication singleton, so those methods and the money formatters
 * need the application instance to exist.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonTextUtils {
	public static final String NUL_CHAR=String.valueOf((char)0);
	public static final String NBSP=String.valueOf((char)160);
	public static final String NONCHARACTER=String.valueOf((char)0xFFFF);
	private static Pattern CHINESE_PATTERN=Pattern.compile("/[\\u4e00-\\u9fa5]+");
	private static Pattern LOWERCASE_PATTERN = Pattern.compile("/[a-z]+");

	@Deprecated
	public static boolean isBlank(String value) {
		// Returns true for null and for any string that is empty after trimming, so "  \n" counts
		// as blank.
		return value == null ? true : value.trim().equals("") ? true : false;
	}

	public static boolean isEmpty(String value) {
		return TextUtils.isEmpty(value);
	}

	/**
	 * A null element counts as empty, and an empty varargs call returns true.
	 */
	public static boolean areAllEmpty(String... values) {
		for (String value : values) {
			if (!TextUtils.isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	public static String copyString(String text) {
		// Returns a distinct String instance with the same characters, so identity comparison with
		// the argument is false.
		return text == null ? null : new String(text);
	}

	private static boolean isInitialized = false;
	private static boolean isEnabled = false;

	public static String removeMentions(String text) {
		if (text == null) {
			return null;
		}
		return removeMentionsInternal(text);
	}

	private static String removeMentionsInternal(String text) {
        // Each match is removed together with the whitespace after it, so "hi @Tom(42) there"
        // becomes "hi there".
        return text.replaceAll(MENTION_REGEX, "");
    }

    public static List<String> extractTaggedValues(StringBuffer strBuffer, String startTag,
                                            String endTag) {
        // startTag is placed into the pattern unescaped, so regex metacharacters in it act as
        // syntax. Each capture runs to the next '<' or to the end of the buffer, so an unclosed
        // tag still yields its trailing text.
        List<String> values = new ArrayList<>();
        // Group 1 stops at the first '<', where the closing tag starts.
        Pattern p = Pattern.compile("<" + startTag + ">([^<]*)");
        Matcher m = p.matcher(strBuffer);
        while (m.find()) {
            String value = m.group(1);
            values.add(value);
        }
        return values;
    }

	/**
	 * 去除字符串中多余的空格
	 * 但是，只考虑"\n" "\r" 之类的空字符，不考虑连续多个空格的情况
	 */
	public static String stripWhitespace(String text) {
		StringBuilder settings = new StringBuilder();
		settings.append("\t|\r|\n");
		settings.append("|");
		settings.append(NBSP);
		Pattern pattern = Pattern.compile(settings.toString());
		return text != null ? pattern.matcher(text).replaceAll("") : "";
	}

	public static int dpToPx(Context context, int dp) {
		// Math.round rounds the float result half up, so 3dp at density 1.5 is 4.5 and becomes 5.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static float dpToPxFloat(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * 按字节数截取字符串内容
	 */
	public static String truncateByWidth(String content, int maxLength, String symbol, boolean ifAppend) {
		if (TextUtils.isEmpty(content)) {
			content = "";
		} else {
			boolean cutted = false;
			int cutIndex = -1;
			int curLength = 0;
			String chars = "";
			for (int i = 0; i < content.length(); i++) {
				chars = content.substring(i, i + 1);
				// A character whose default-charset encoding takes more than one byte counts as
				// width 2; any other character counts as 1.
				if (chars.getBytes().length > 1) {
					curLength += 2;
					// The cut falls before the character that pushes the width past maxLength.
					// With maxLength 3, "ab中d" reaches 2 after "ab", and 中 makes 4, so the result
					// is "ab" plus symbol.
					if (curLength > maxLength) {
						cutIndex = i;
						cutted = true;
						break;
					}
				} else {
					curLength++;
					if (curLength > maxLength) {
						cutIndex = i;
						cutted = true;
						break;
					}
				}
			}

			if (cutted) {
				// The width of symbol is not counted, so the result can be wider than maxLength.
				content = content.substring(0, cutIndex) + symbol;
			} else {
				if (ifAppend)
					content = content + symbol;
			}
		}
		return content;
	}
    /**
     * Matches '@', then a run of characters other than '(', '|', '^' and '@', then digits in
     * parentheses, then any following whitespace.
     */
    private static final String MENTION_REGEX = "\\@([^\\(|^\\@]+)\\(([0-9]+)\\)([\\s]*)";
	public static String escapeSqlLike(String like){
		// '/' is doubled first so that the slashes added by the later replacements are not doubled
		// again; the output escapes with '/' and doubles single quotes for a SQL string literal.
		return like.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]").replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
	}
	/**
	 * 转换为汉字后，若以R.string.str_yi_shi开头，则去掉第一个字符
	 */
	public static String toChineseWithoutLeadingYi(String numstr){
		// String.valueOf turns null into "null", which fails the digit check, so a null input
		// returns null.
		String tempCN = toChineseNumber(String.valueOf(numstr));
		if (!TextUtils.isEmpty(tempCN)&&tempCN.startsWith(LoochaApplication.getInstance().getString(R.string.str_yi_shi))) {
			return tempCN.substring(1);
		} else {
			return tempCN;
		}
	}
	/**
	 * 将数字转化为汉字
	 */
	public static String toChineseNumber(String numstr) {

		String[] units = LoochaApplication.getInstance().getResources().getStringArray(R.array.cover_date_array_2);
		String retcn = null;
		// Only strings made entirely of digits and commas are converted; anything else returns
		// null.
		if (numstr != null && numstr.matches("[\\d,]+")) {
			retcn = "";
			StringBuffer digits = normalizeDigits(numstr);
			// The leading partial group has length % 4 digits. "123456789" gives left 1 and
			// quartets 2: "1" is followed by units[5], "2345" by units[4], then "6789" with no
			// group unit.
			int left = digits.length() % 4;
			int quartets = digits.length() / 4;
			int start = 0;
			if (left > 0) {
				retcn = convertGroupToChinese(digits.substring(start, start + left));
				if (quartets > 0) {
					// The group unit alternates with the parity of the full groups that still
					// follow, odd giving units[4] and even giving units[5].
					retcn += (quartets % 2 == 1 ? units[4] : units[5]);
				}
				start += left;
			}
			while (quartets > 1) {
				quartets--;
				retcn += convertGroupToChinese(digits.substring(start, start + 4));
				retcn += (quartets % 2 == 1 ? units[4] : units[5]);
				start += 4;
			}
			if (quartets > 0) {
				retcn += convertGroupToChinese(digits.substring(start, start + 4));
			}
		}
		return retcn;
	}

	/**
	 * 去除数字中的多余"0"值，去除首部的"0"值，去除逗号
	 */
	protected static StringBuffer normalizeDigits(String digits) {

		StringBuffer normalizedDigits = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			char c = digits.charAt(i);
			if (c != ',') {
				normalizedDigits.append(c);
			}
		}

		// Leading zeros are skipped; an all-zero input collapses to "0".
		int offset = 0;
		while (offset < normalizedDigits.length()) {
			if (normalizedDigits.charAt(offset) != '0') {
				break;
			}
			offset++;
		}
		if (offset >= normalizedDigits.length()) {
			normalizedDigits = new StringBuffer("0");
		} else {
			normalizedDigits.delete(0, offset);
			// A zero becomes ':' when it is the last digit of a four-digit group counted from the
			// right, or when another zero follows it. convertGroupToChinese skips ':', so each run
			// of zeros is spoken at most once, and zeros at the end of a group are not spoken.
			offset = normalizedDigits.indexOf("0", 0);
			while (offset != -1) {
				// When offset is the last index, the modulo test is 0 and short-circuits, so
				// charAt(offset + 1) never reads past the end. Example: "1001" becomes "1:01".
				if (((normalizedDigits.length() - offset - 1) % 4 == 0) ||
						normalizedDigits.charAt(offset + 1) == '0') {
					normalizedDigits.setCharAt(offset, ':');
				}
				offset = normalizedDigits.indexOf("0", offset + 1);
			}
		}
		return normalizedDigits;
	}

	/**
	 * 转换最多为4个字符的数字序列为汉语表示
	 * 
	 * @param digits
	 *            4个字符或者更少的数字序列
	 */
	protected static String convertGroupToChinese(String digits) {
		String retcn = null;
		String[] chineseDigits = LoochaApplication.getInstance().getResources().getStringArray(R.array.cover_date_array);
		String[] tempUnits = LoochaApplication.getInstance().getResources().getStringArray(R.array.cover_date_array_2);

		int digitCount = digits.length();
		// Input longer than four characters returns null.
		if (digitCount <= 4) {
			retcn = "";
			for (int i = digitCount - 1; i >= 0; i--) {
				if (digits.charAt(i) != ':') {
					if (digits.charAt(i) != '0') {
						// Digits are read right to left, and the subtraction of 48 maps '0'..'9'
						// to indexes 0..9. A nonzero digit takes the unit for its place from the
						// right; a zero keeps only its digit word.
						retcn = chineseDigits[digits.charAt(i) - 48] + tempUnits[digitCount - i - 1] + retcn;
					} else {
						retcn = chineseDigits[digits.charAt(i) - 48] + retcn;
					}
				}
			}
		}

		return retcn;
	}

	/**
	 * 将以分为单位的金额格式化为带两位小数的字符串
	 */
	public static String formatCurrency(long number) {
		long pointNumber = Math.abs(number % 100);
		long buket = Math.abs(number / 100);
		// The sign is applied once and both parts use absolute values, so -1205 becomes "-12.05".
		return (number < 0 ? "-" : "") + buket + (pointNumber < 10 ? ".0" + pointNumber : "." + pointNumber);
	}

	/**
	 * 解析金额字符串  ，转换为分
	 */
	public static long parseMoneyToCents(String money){
		long cent = 0l;
		boolean positive = true;
		if (money != null) {
			positive = !money.startsWith("-");
			// Every '+' and '-' anywhere in the string is removed, while the sign comes only from
			// a leading '-'.
			money = money.replace("+", "").replace("-", "");
			String[] moneys = money.split("\\.");
			if (moneys.length > 0) {
				cent += ConvertUtil.stringToLong(moneys[0]) * 100;
				if (moneys.length > 1) {
					money = moneys[1];
					if (money.length() == 1) {
						money = money.substring(0, 1);
						cent += ConvertUtil.stringToLong(money) * 10;
					} else if (money.length() > 1) {
						// Fraction digits past the second are dropped, not rounded: "1.239" gives
						// 123, and "-3.5" gives -350. A null input returns 0.
						cent += ConvertUtil.stringToLong(money.substring(0, 2));
					}
				}
			}
		}
		return positive ? cent : 0 - cent;
	}
	
	public static boolean isDigits(String str) {
		// The '*' quantifier lets the empty string match.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 校验8位编码：前7位为数字，前两位为1-12，第3-4位为1-31，末位为数字或x
	 */
	public static boolean isValidDateCode(String toBeCheck){
		// Lowercasing first lets an uppercase 'X' pass the last-character check. Integer.parseInt
		// cannot fail here because the first seven characters are already known to be digits.
		toBeCheck = toBeCheck.toLowerCase();
		if(toBeCheck.length() == 8
			&& isDigits(toBeCheck.substring(0, 7))){
			String day;
			String month;
			day = toBeCheck.substring(0, 2);
			month = toBeCheck.substring(2, 4);
			if(Integer.parseInt(day) > 12 || Integer.parseInt(day) == 0){
				return false;
			}
			if(Integer.parseInt(month) > 31 || Integer.parseInt(month) == 0){
				return false;
			}
			String last = toBeCheck.substring(7, 8);
			if(!isDigits(last)){
				if(!TextUtils.equals(last, "x")){
					return false;
				}
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * 判断用户输入的邮政编码是否有效
	 */
	public static boolean  isValidPostalCode(String toBeCheck){
		// matches() needs the whole string to match, so the input must be exactly six digits with
		// a nonzero first digit.
		Pattern pattern = Pattern.compile("[1-9]\\d{5}(?!\\d)");
		Matcher matcher = pattern.matcher(toBeCheck);
		return matcher.matches();
	}

	/**
	 * 按flag将text与num比较（0x1：小于，0x10：等于，0x100：大于），
	 * 满足任一条件时返回原值，否则（包括无法解析时）返回"0"
	 */
	public static String filterNumberByFlags(String text,int num, int flag){
		int value = 0;
		try{
			value = Integer.parseInt(text);
		}catch (NumberFormatException e){
			return "0";
		}
		// The flag bits are hex 0x1, 0x10 and 0x100. For example, flag 0x11 with num 5 keeps "5"
		// and "3", but turns "6" into "0".
		if((flag & 0x1) == 0x1 && value < num
				|| (flag & 0x10) == 0x10 && value == num
				|| (flag & 0x100) == 0x100 && value > num){
			return text;
		}
		return "0";
	}

	public static String getFormatOrDefault(String DATE_FORMAT) { //this will replace 0 to %d
		if(DATE_FORMAT==null||"0".equals(DATE_FORMAT)){
			DATE_FORMAT="%d";
		}
		return DATE_FORMAT;
	}
	public static String padVersionSegments(String version) {
		/**
		 * 格式化版本号
		 * 仅处理多于三段的'.'分隔版本号，每段补零至三位，否则返回空字符串
		 */
		if (!TextUtils.isEmpty(version)) {
			String[] split = version.split("\\.");
			int length = split.length;
			if (length > 3) {
				StringBuffer sb = new StringBuffer();
				for (String strCode : split) {
					int intCode = ConvertUtil.stringToInt(strCode);
					if (intCode < 10) {
						sb.append(".").append("00").append(intCode);
					} else if (intCode < 100) {
						sb.append(".").append("0").append(intCode);
					} else {
						sb.append(".").append(intCode);
					}
				}
				return sb.toString().substring(1);
			}
		}
		return "";
	}

	/**
	 * 金额有单位时
	 */
	public static String formatMoneyWithUnit(int lead,boolean origin) {

		DecimalFormat df = new DecimalFormat(".0");

		// lead is in cents. DecimalFormat(".0") keeps one decimal place, so lead 1234500 (12345
		// yuan) gives "1.2" plus the ten_thousand_yuan text when origin is true.
		if (lead * 1.0f / 100 >= 100000000) {
			float intrator = lead * 1.0f / 100;
			intrator = intrator / 100000000;
			return df.format(intrator)+(origin?LoochaApplication.getInstance().getResources().getString(R.string.ten_million_yuan):"");
		} else if (lead * 1.0f / 100 >= 10000) {
			float intrator = lead * 1.0f / 100;
			intrator = intrator / 10000;
			return df.format(intrator)+(origin?LoochaApplication.getInstance().getResources().getString(R.string.ten_thousand_yuan):"");
		} else {
			float intrator = lead * 1.0f / 100;
			// Below the thresholds, String.valueOf(float) is used, so 500 gives "5.0" and 1999
			// gives "19.99".
			return String.valueOf(intrator)+(origin?LoochaApplication.getInstance().getResources().getString(R.string.str_yuan):"");
		}
	}
	public static String formatCountWithWan(int lead) {

		DecimalFormat df = new DecimalFormat(".0");

	// Counts of 10000 or more are divided by 10000 with one decimal, so 12345 gives "1.2" plus
	// str_w; smaller counts print as floats, so 42 gives "42.0".
	if (lead * 1.0f  >= 10000) {
			float intrator = lead * 1.0f ;
			intrator = intrator  / 10000;
			return df.format(intrator)+LoochaApplication.getInstance().getResources().getString(R.string.str_w);
		} else {
			float intrator = lead * 1.0f ;
			return String.valueOf(intrator);
		}
	}


	public static Pair<String,String> pickRandomCredentials(){
		 // nextInt(4) picks 0..3, so the pair comes back on one draw in four and null otherwise;
		 // callers must handle null.
		 int index = new Random().nextInt(4);
		if(index == 3){
			return new Pair<>("YOUR_APP_ID","YOUR_APP_KEY");
		}else{
			return null;
		}

	}
}
