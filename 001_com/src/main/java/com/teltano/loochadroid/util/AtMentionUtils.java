/*
 * Parses and strips "@name(uid)" mentions in plain text. buildMentionSpans and parseMentionsFromAt
 * share one scan: a '@' must be followed by a '(', at least one id character and a ')' that is
 * directly followed by a space; the "(uid)" part is cut out and a MentionSpan is kept over
 * "@name". removeMentionsIn applies the same rules to delete whole mentions instead. Each method
 * first puts a space into every ")@" pair and appends a trailing space, so back-to-back mentions
 * and a mention at the very end still meet the space rule.
 */
package com.teltano.loochadroid.util;

import android.text.Spannable;
import android.text.SpannableString;

import com.teltano.loochadroid.ui.adapter.holder.MentionSpan;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;

/**
 * Helpers for "@name(uid)" mentions in text.
 */
public class AtMentionUtils {

	/**
	 * Returns the text before the first '@', e.g. "abc@x" gives "abc"; null, or text without '@',
	 * comes back unchanged.
	 */
	public static String trimAtSuffix(String raw){
		String trimmedStr=raw;
		if(raw!=null){
			int indexOfAt=raw.indexOf("@");
			if(indexOfAt!=-1){
				trimmedStr=raw.substring(0,indexOfAt);
			}
		}
		return trimmedStr;
	}

	public static SpannableString parseMentions(String source){
		return buildMentionSpans(source, false);
	}

	/**
	 * @param rawContent    text that may contain "@name(uid)" mentions
	 * @param stripWrapping true  => text run through CommonTextUtils.removeMentions, without spans
	 *                      false => "(uid)" parts removed and a MentionSpan set over each "@name"
	 * @return SpannableString, or null when the text is empty, has no '@' or cannot be parsed
	 */
	public static SpannableString buildMentionSpans(String rawContent, boolean stripWrapping){
		SpannableString result;
		if(CommonTextUtils.areAllEmpty(rawContent)){
			result=null;
		}else if(rawContent.indexOf("@")<0){
			result=null;
		}else{
			try{
				// With stripWrapping true the scan is skipped and control falls through to the
				// plain removal below.
				if(!stripWrapping){
					int spanIdx=-1;
					ArrayList<MentionSpan> mentionSpans=new ArrayList<MentionSpan>();
					/** insert space between '@.*)' && '@' symbol */
					String insertSpaceStr=rawContent.replaceAll("\\)\\@","\\) \\@");
					/** content must end with ' ' */
					if(!insertSpaceStr.endsWith(" ")){
						insertSpaceStr=insertSpaceStr+" ";
					}
					long contentLength=insertSpaceStr.length();
					// The outer loop finds the next '@' from spanIdx; the inner loop tries later
					// '(' for the same '@' while a ')' lacks a following space. It ends only
					// through the return below or an exception, so the removeMentions line after
					// it runs only for stripWrapping.
					while(true){
						spanIdx++;
						int indexOfAt=insertSpaceStr.indexOf('@',spanIdx);
						int searchFrom=indexOfAt;
						while(true){
							int leftBracketIdx=insertSpaceStr.indexOf('(',searchFrom+1);
							int rightBracketIdx=insertSpaceStr.indexOf(')',leftBracketIdx+1);
							spanIdx=insertSpaceStr.indexOf(' ',rightBracketIdx+1);
							// Needs '(' after '@' and at least one character between the
							// parentheses; otherwise the search moves past this '@'.
							if(indexOfAt>-1 && leftBracketIdx>indexOfAt && rightBracketIdx-1>leftBracketIdx){
								if(searchFrom<=contentLength){
									// ')' is not followed by ' ': try the next '('
									if(spanIdx!=rightBracketIdx+1){
										searchFrom=leftBracketIdx+1;
										continue;
									}
									String userName=insertSpaceStr.substring(indexOfAt+1,leftBracketIdx);
									String uid=insertSpaceStr.substring(leftBracketIdx+1,rightBracketIdx);
									// After "(uid)" is cut, "@name" keeps its indices, so the span
									// runs from indexOfAt to leftBracketIdx. Example: "@Tom(12)
									// @Ann(34) " becomes "@Tom @Ann(34) " with span 0..4, then
									// "@Tom @Ann " with span 5..9.
									insertSpaceStr=insertSpaceStr.substring(0,leftBracketIdx)+insertSpaceStr.substring(rightBracketIdx+1);

									/**add mention span*/
									MentionSpan mentionSpan=new MentionSpan(uid,userName);
									mentionSpan.start=indexOfAt;
									mentionSpan.end=leftBracketIdx;
									mentionSpans.add(mentionSpan);
									// The next outer pass resumes just after this name in the
									// shortened text.
									spanIdx=leftBracketIdx;
								}
							}else{
								spanIdx=indexOfAt;
							}
							// No '@' left: the shortened text, trailing space included, gets every
							// collected span.
							if(indexOfAt<0){
								/** set span */
								result=new SpannableString(insertSpaceStr);

								for(int idx=0;idx<mentionSpans.size();idx++){
									MentionSpan mentionSpan=mentionSpans.get(idx);
									result.setSpan(mentionSpan, mentionSpan.start, mentionSpan.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								}
								return result;
							}
							break;
						}
					}
				}
				result=new SpannableString(CommonTextUtils.removeMentions(rawContent));
			}catch (Exception e){
				e.printStackTrace();
				result=null;
			}
		}
		return result;
	}

	/**
	 * Drops any content before the first "@" and cuts the result after the
	 * name of the last mention found.
	 */
	public static SpannableString parseMentionsFromAt(String source) {
		SpannableString result;
		if(CommonTextUtils.areAllEmpty(source)){
			result=null;
		}else{
			int indexOfFirstAt=source.indexOf("@");
			if(indexOfFirstAt<0){
				result=null;
			}else{
				if(indexOfFirstAt>0){ // content may exist before first '@' eg: reply comment "For xxx: "
					source = source.substring(indexOfFirstAt, source.length());
				}
				// End of the last mention name found; the result is cut there, so text after the
				// last mention is dropped. With no valid mention it stays -1, substring throws and
				// the catch returns null. Example: "For x: @Tom(12) hi" gives "@Tom".
				int resultLength=-1;
				try{
					int indexOfEnd=-1;
					ArrayList<MentionSpan> mentionSpans=new ArrayList<MentionSpan>();
					/** insert space between '@.*)' && '@' symbol */
					String insertSpaceStr=source.replaceAll("\\)\\@","\\) \\@");
					/** content must end with ' ' */
					if(!insertSpaceStr.endsWith(" ")){
						insertSpaceStr=insertSpaceStr+" ";
					}
					long insertSpaceStrLength=insertSpaceStr.length();
					while(true){
						indexOfEnd++;
						int indexOfAt=insertSpaceStr.indexOf('@',indexOfEnd);
						int searchFrom=indexOfAt;
						while(true){
							int leftParenIdx=insertSpaceStr.indexOf('(',searchFrom+1);
							int rightParenIdx=insertSpaceStr.indexOf(')',leftParenIdx+1);
							indexOfEnd=insertSpaceStr.indexOf(' ',rightParenIdx+1);
							if(indexOfAt>-1 && leftParenIdx>indexOfAt && rightParenIdx-1>leftParenIdx){
								if(searchFrom<=insertSpaceStrLength){
									if(indexOfEnd!=rightParenIdx+1){
										searchFrom=leftParenIdx+1;
										continue;
									}
									String userName=insertSpaceStr.substring(indexOfAt+1,leftParenIdx);
									String uid=insertSpaceStr.substring(leftParenIdx+1,rightParenIdx);
									insertSpaceStr=insertSpaceStr.substring(0,leftParenIdx)+insertSpaceStr.substring(rightParenIdx+1);
									/**add mention span*/
									MentionSpan mentionSpan=new MentionSpan(uid,userName);
									mentionSpan.start=indexOfAt;
									mentionSpan.end=leftParenIdx;
									resultLength=Math.max(resultLength,leftParenIdx);
									mentionSpans.add(mentionSpan);
									indexOfEnd=leftParenIdx;
								}
							}else{
								indexOfEnd=indexOfAt;
							}
							if(indexOfAt<0){
								/** set span */
								result=new SpannableString(insertSpaceStr.substring(0,resultLength));

								for(int idx=0;idx<mentionSpans.size();idx++){
									MentionSpan mentionSpan=mentionSpans.get(idx);
									result.setSpan(mentionSpan, mentionSpan.start, mentionSpan.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								}
								return result;
							}
							break;
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					result=null;
				}
			}
		}
		return result;
	}

	public static String removeMentions(String str){
		return removeMentionsIn(str, false);
	}

	public static String removeMentionsIn(String source, boolean shrinkNewlines){
		if(!CommonTextUtils.areAllEmpty(source)){
			// With shrinkNewlines every newline is dropped before scanning, joining the lines.
			if(shrinkNewlines) {
				// @XXX（）\n @xxx(xx)
				source = source.replaceAll("\n", "");
			}
			if(source.indexOf("@")>=0){
				/** insert space between '@.*)' && '@' symbol */
				String insertSpaceStr=source.replaceAll("\\)\\@","\\) \\@");
				int indexOfEnd;
				/** content must end with ' ' */
				if(!insertSpaceStr.endsWith(" ")){
					insertSpaceStr=insertSpaceStr+" ";
					indexOfEnd=-1;
				}else{
					indexOfEnd=-1;
				}
				int indexOfAt;
				do{
					indexOfEnd++;
					indexOfAt=insertSpaceStr.indexOf('@',indexOfEnd);
					int searchFrom=indexOfAt;
					while(true) {
						int leftParenIdx = insertSpaceStr.indexOf('(', searchFrom + 1);
						int rightParenIdx = insertSpaceStr.indexOf(')', leftParenIdx + 1);
						indexOfEnd = insertSpaceStr.indexOf(' ', rightParenIdx + 1);
						// No usable '(' and ')' after this '@': the next pass searches beyond it.
						if (indexOfAt <= -1 || leftParenIdx <= indexOfAt || rightParenIdx - 1 <= leftParenIdx) {
							indexOfEnd = indexOfAt;
							break;
						}
						if (searchFrom > insertSpaceStr.length()) {
							break;
						}
						// Unlike the span builders, a ')' without a following space makes the
						// search continue after that ')', not after the '('.
						if (indexOfEnd != rightParenIdx + 1) {
							searchFrom = rightParenIdx + 1;
							continue;
						}
						try {
							// Deletes from '@' through the space after ')', the whole mention plus
							// one separator. Example: "@Tom(1) hi " becomes "hi ".
							String removeParentStr=insertSpaceStr.substring(0,indexOfAt) + insertSpaceStr.substring(indexOfEnd + 1);
							// When something is left, the next pass restarts where the deleted
							// mention began, since later text has moved into that place.
							if(!CommonTextUtils.isBlank(removeParentStr)&&!removeParentStr.equals(insertSpaceStr)){
								indexOfEnd=indexOfAt-1;	// @XXX(111) @YYY(222) -> @YYY(222)
								insertSpaceStr = removeParentStr;
								break;
							}
							// When only blank text is left it is kept and the scan ends, as no '@'
							// remains; e.g. "@Tom(1)" gives an empty string.
							insertSpaceStr = removeParentStr;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}while(indexOfAt>=0);
				// The trailing space added above stays in the result.
				source=insertSpaceStr;
				return source;
			}
		}
		return source;
	}
}
