/*
 * Static text helpers for the screens: a random loading message, a phone check handed to
 * BaseFunction, cleanup of city names and room counts, tag stripping, and building
 * SpannableStrings that colour or resize part of a text. Each span helper returns the text
 * unstyled when its marks are not found.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.solravik.xs.R;

import java.util.Random;

/**
 * 字符串处理
 */
public class StringUtil {

	/** 加载框随机提示语 */
	public static String getShowText(Context context) {
		String[] items = context.getResources().getStringArray(R.array.show_text_item);
		// nextInt needs a positive bound, so an empty show_text_item array throws
		// IllegalArgumentException here.
		return items[new Random().nextInt(items.length)];
	}

	/** 手机号：同 BaseFunction.isPhoneNum */
	public static boolean isPhoneNum(String phoneNum) {
		return BaseFunction.isPhoneNum(phoneNum);
	}

	/** 定位城市名去掉“市” */
	public static String formatCity(String city) {
		// Only one trailing 市 is removed, e.g. "上海市" gives "上海"; a null city throws
		// NullPointerException.
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** 可订房间数，非数字时为1 */
	public static int formatRoomNums(String nums) {
		try {
			int n = Integer.parseInt(nums.trim());
			// " 3 " gives 3. Zero, negatives, non-numbers and null (whose NullPointerException is
			// caught) all give 1.
			return n > 0 ? n : 1;
		} catch (Exception e) {
			return 1;
		}
	}

	/** 去掉HTML标签 */
	public static String Html2Text(String html) {
		if (html == null) return "";
		// [^>]* stops at the first '>', so "<b>hi</b>&nbsp;" becomes "hi " and then "hi" after
		// trim. Other entities are left as they are.
		return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
	}

	/** mark 之后的文字着色 */
	public static CharSequence setTextColorSpan(String text, String mark) {
		SpannableString span = new SpannableString(text);
		int start = text.indexOf(mark);
		if (start >= 0) {
			// The coloured range starts right after the first mark and runs to the end of the
			// text, e.g. "价格：100" with mark "：" colours "100". A mark at the very end gives an
			// empty range.
			span.setSpan(new ForegroundColorSpan(0xffff6600), start + mark.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** startMark 到 endMark 之间（含）的文字放大为 size dip */
	public static CharSequence setTextSizeSpan(String text, String startMark, String endMark, int size) {
		SpannableString span = new SpannableString(text);
		int start = text.indexOf(startMark);
		// endMark is searched from startMark's position, so an endMark that comes earlier is
		// ignored. When startMark is missing, the search begins at 0, but the check below still
		// skips the span.
		int end = text.indexOf(endMark, Math.max(start, 0));
		if (start >= 0 && end >= 0) {
			// The span covers both marks, and the true flag makes size dip rather than pixels;
			// e.g. "共¥100元" with "¥" and "元" enlarges "¥100元".
			span.setSpan(new AbsoluteSizeSpan(size, true), start, end + endMark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
