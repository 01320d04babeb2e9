/*
 * Turns text holding mentions written as "@name(id)" either into a SpannableString with a
 * MentionSpan over each "@name", with the ids cut out, or into plain text with the mentions
 * removed. The three scanners share one loop. It finds the next "@", then the first "(" after it
 * and the first ")" after that, and accepts the mention only when a space immediately follows the
 * ")". Before scanning, each ")@" gets a space between the two characters and a space is appended
 * at the end, so the last mention can pass that rule.
 */
package com.teltano.loochadroid.util;

import android.text.Spannable;
import android.text.SpannableString;

import com.teltano.loochadroid.ui.adapter.holder.MentionSpan;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse mention on the given string
 */
public class MentionParser {

	/**
	 * Remove mention suffix
	 */
	public static String stripAtSuffix(String str){
		// Keeps only what comes before the first "@": "bob@home" gives "bob", "@x" gives "", and
		// null stays null.
		String result=null;
		if(str!=null){
			result=str;
			int mentionIndex=str.indexOf("@");
			if(mentionIndex!=-1){
				result=str.substring(0, mentionIndex);
			}
		}
		return result;
		
	}
	
	public static SpannableString toSpannable(String text) {
		return toSpannableWithFlag(text,false);
	}
	/**
	 * convert String text to Spannable text
	 */
	public static SpannableString toSpannableWithFlag(String text,boolean isClickMyBlog) {
		// With isClickMyBlog true, the text is wrapped unchanged with no spans. Empty text or text
		// with no "@" still returns null.
		List<MentionSpan> list = null;
		SpannableString sText = null;
		if (StringUtil.isAllEmpty(text)) {
			return null;
		}
		int firstAtIndex = text.indexOf("@");
		if (firstAtIndex < 0) {
			return null;
		}
		try {
			if (isClickMyBlog){
				sText = new SpannableString(StringUtil.nullToEmpty(text));
			}else {
				int atIndex = -1, splitterIndex = -1, leftBracket = -1, rightBracket = -1, spaceIndex = -1, nextIndex = -1;
				String name = "", userId = "";
				list = new ArrayList<MentionSpan>();
				// Back-to-back mentions each then meet the space rule: "@A(1)@B(2)" becomes "@A(1)
				// @B(2) " after the trailing space is added.
				text = text.replaceAll("\\)\\@", "\\) \\@");
				if (!text.endsWith(" ")) {
					text += " ";
				}
				long length = text.length();
					MentionSpan span = null;
					// nextIndex is where the search for the next "@" resumes
					while ((atIndex = text.indexOf("@", ++nextIndex)) > -1) {
						splitterIndex = atIndex;
						while (true) {
							// When the ")" is not followed by a space, the search restarts after
							// that "(" for the same "@". So "@a(b)c(7) " yields the name "a(b)c"
							// and the id "7".
							leftBracket = text.indexOf("(", splitterIndex + 1);
							rightBracket = text.indexOf(")", leftBracket + 1);
							spaceIndex = text.indexOf(" ", rightBracket + 1);
							// Requires a "(" after the "@" and at least one character between "("
							// and ")". "@x() " fails this check, so the scan moves on past this
							// "@".
							if (!(atIndex > -1 &&
								  leftBracket > atIndex &&
								  rightBracket - 1 > leftBracket)) {
								nextIndex = atIndex;
								break;
							}
							if (splitterIndex > length) {
								nextIndex = spaceIndex;
								break;
							}
							if (spaceIndex != rightBracket + 1) {
								splitterIndex = leftBracket + 1;
								continue;
							}
							
							// This mention's "(id)" is cut, so the span covers only "@name". For
							// example, "@Ann(42) hi" becomes "@Ann hi " with a span from 0 to 4.
							name = text.substring(atIndex + 1, leftBracket);
							userId = text.substring(leftBracket + 1, rightBracket);
							text = text.substring(0, leftBracket) + text.substring(rightBracket + 1);
							span = new MentionSpan(userId, name);
							span.start = atIndex;
							span.end = leftBracket;
							list.add(span);
							// After the cut, leftBracket points at the space that followed ")", so
							// the next "@" search begins just past it.
							nextIndex = leftBracket;
							break;
						}
					}
					
					LogUtil.d("mention_parser", "parse result: ", text);
					// Spans are set after all cuts. Each start and end was recorded on the text as
					// it was then, and later cuts only remove characters to the right, so the
					// positions still hold.
					sText = new SpannableString(text);
					for (int i = 0; i < list.size(); i++) {
						span = list.get(i);
						sText.setSpan(span, span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			
		} catch (Exception e) {
			// Any exception, including a bad span range, gives null rather than partial output.
			e.printStackTrace();
			sText = null;
		}
		return sText;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * convert String text to Spannable text with @userName
	 */
	public static SpannableString toSpannableFromAt(String text) {
		// Unlike toSpannableWithFlag, this drops the text before the first "@" and cuts the result
		// at the end of the last accepted name. "hi @Ann(42) ok" gives "@Ann", with one span
		// covering all of it.
		List<MentionSpan> list = null;
		SpannableString sText = null;
		if (StringUtil.isAllEmpty(text)) {
			return null;
		}
		int firstAtIndex = text.indexOf("@");
		if (firstAtIndex < 0) {
			return null;
		}
		if (firstAtIndex>0){
			text = text.substring(firstAtIndex, text.length());
		}
		try {
			int atIndex = -1, splitterIndex = -1, leftBracket = -1, rightBracket = -1, spaceIndex = -1, nextIndex = -1;
			String name = "", userId = "";
			list = new ArrayList<MentionSpan>();
			text = text.replaceAll("\\)\\@", "\\) \\@");
			if (!text.endsWith(" ")) {
				text += " ";
			}
			long length = text.length();
				MentionSpan span = null;
				int end = -1;
				// nextIndex is where the search for the next "@" resumes
				while ((atIndex = text.indexOf("@", ++nextIndex)) > -1) {
					splitterIndex = atIndex;
					while (true) {
						leftBracket = text.indexOf("(", splitterIndex + 1);
						rightBracket = text.indexOf(")", leftBracket + 1);
						spaceIndex = text.indexOf(" ", rightBracket + 1);
						if (!(atIndex > -1 &&
							  leftBracket > atIndex &&
							  rightBracket - 1 > leftBracket)) {
							nextIndex = atIndex;
							break;
						}
						if (splitterIndex > length) {
							nextIndex = spaceIndex;
							break;
						}
						if (spaceIndex != rightBracket + 1) {
							splitterIndex = leftBracket + 1;
							continue;
						}
						
						name = text.substring(atIndex + 1, leftBracket);
						userId = text.substring(leftBracket + 1, rightBracket);
						text = text.substring(0, leftBracket) + text.substring(rightBracket + 1);
						span = new MentionSpan(userId, name);
						span.start = atIndex;
						span.end = leftBracket;
						end = Math.max(end, leftBracket);
						list.add(span);
						nextIndex = leftBracket;
						break;
					}
				}
				
				LogUtil.d("mention_parser", "parse result: ", text);
				// If no mention was accepted, end is still -1 and substring throws; the catch
				// below turns that into null.
				sText = new SpannableString(text.substring(0, end));
				for (int i = 0; i < list.size(); i++) {
					span = list.get(i);
					sText.setSpan(span, span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
					
			
		} catch (Exception e) {
			e.printStackTrace();
			sText = null;
		}
		return sText;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	public static String stripMentions(String text) {
		return removeMentions(text,false);
	}
	/**
	 * Removes the "@name(id) " mentions from the text
	 */
	public static String removeMentions(String text,boolean isClickMyBlog) {
		// Each accepted mention is removed together with the one space after it. "hi @Ann(42)
		// there" gives "hi there ", with a trailing space because one is appended before scanning.
		int openingBracketIndex = -1, closingBracketIndex = -1, atIndex = -1, spaceIndex = -1, sourcesIndex = -1, nextIndex = -1;
		String oldStr = "";

		if (StringUtil.isAllEmpty(text)) {
			return text;
		}
		if (isClickMyBlog){
			// Line breaks are removed before the "@" check, so in this mode text without "@" also
			// comes back without its newlines.
			text = text.replaceAll("\n", "");
		}
		int firstAtIndex = text.indexOf("@");
		if (firstAtIndex < 0) {
			return text;
		}

		text = text.replaceAll("\\)\\@", "\\) \\@");
		if (!text.endsWith(" ")) {
			text += " ";
		}
		// nextIndex is where the search for the next "@" resumes
		while ((atIndex = text.indexOf("@", ++nextIndex)) > -1) {
			sourcesIndex = atIndex;
			while (true) {
				openingBracketIndex = text.indexOf("(", sourcesIndex + 1);
				closingBracketIndex = text.indexOf(")", openingBracketIndex + 1);
				spaceIndex = text.indexOf(" ", closingBracketIndex + 1);
				if (atIndex <= -1 ||
					openingBracketIndex <= atIndex ||
					closingBracketIndex - 1 <= openingBracketIndex) {
					nextIndex = atIndex;
					break;
				}
				if (sourcesIndex > text.length()) {
					nextIndex = spaceIndex;
					break;
				}
				if (spaceIndex != closingBracketIndex + 1) {
					// Unlike the spannable scanners, a failed space check here restarts after ")"
					// rather than after "(". So all of "@a(b)c(7) " is removed and "" remains.
					sourcesIndex = closingBracketIndex + 1;
					continue;
				}
				nextIndex = spaceIndex;
				try {
					oldStr = text;
					text = text.substring(0, atIndex) + text.substring(spaceIndex + 1);
					if (!StringUtil.isAllEmpty(text) && !text.equals(oldStr)) {
						// The text after the removed mention now starts at atIndex, so the search
						// must resume there; nextIndex is set one lower because the loop
						// increments it first.
						nextIndex = atIndex - 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return text;
	}
}
