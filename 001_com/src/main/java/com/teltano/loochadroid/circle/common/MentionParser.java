/*
 * Turns comment text holding mentions of the form "@name(uid) " into a SpannableString that shows
 * only "@name", with a PlainLinkSpan carrying uid and name over each shown mention. It scans left
 * to right, strips each matched "(uid)" as it goes and records span offsets, then applies all
 * spans once no further '@' is found. Empty text, text without '@', or any exception gives null;
 * in send mode the text only goes through StringUtil.formatContent and gets no spans.
 */
package com.teltano.loochadroid.circle.common;

import android.text.SpannableString;
import android.text.Spanned;

import com.teltano.loochadroid.circle.adapter.holder.PlainLinkSpan;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MentionParser {


    public static SpannableString parseMentions(String comment) {
        return parseMentions(comment, false);
    }


    public static SpannableString parseMentions(String comment, boolean isSend) {
        if (StringUtil.isEmpty(comment))
            return null;

        SpannableString resultContent = null;
        if (comment.indexOf("@") < 0)
            return null;

        try {
            if (!isSend) {
                int j = -1;
                List<PlainLinkSpan> mentionObjects = new ArrayList<PlainLinkSpan>();
                // Puts a space between back-to-back mentions so that ")@" does not hide the first
                // one's end; "@Ann(42)@Bo(7)" becomes "@Ann(42) @Bo(7)".
                String content = comment.replaceAll("\\)\\@", "\\) \\@");
                // 确保以空格结尾，以便识别最后一个@的结束位置。
                if (!content.endsWith(" ")) {
                    content = content + " ";
                }
                // Length before any "(uid)" is removed; later removals shrink content but not z.
                long z = content.length();
                while (true) {
                    j++;
                    int position = content.indexOf('@', j);
                    int x = position;
                    while (true) {
                        int open = content.indexOf('(', x + 1);
                        int close = content.indexOf(')', open + 1);
                        j = content.indexOf(' ', close + 1);
                        // A mention has the form "@name(uid) "
                        if (position > -1 && open > position && close - 1 > open) {
                            if (x <= z) {
                                // The space must come right after ')'; otherwise the search moves
                                // to the next '(' after this one, and with none left this '@' is
                                // skipped and its text kept unchanged.
                                if (j != close + 1) {
                                    x = open + 1;
                                    continue;
                                }
                                String name = content.substring(position + 1, open);
                                String uid = content.substring(open + 1, close);
                                // Removes this mention's "(uid)". For "@Ann(42) hi " this gives
                                // "@Ann hi ", and the span covers 0 to 4, which is "@Ann".
                                content = content.substring(0, open) + content.substring(close + 1);
                                PlainLinkSpan popupClickSpan = new PlainLinkSpan(uid, name);
                                // These two fields hold the span's start and end in the shortened
                                // text; earlier offsets stay valid because each later removal
                                // happens after them.
                                popupClickSpan.colorValue = position;
                                popupClickSpan.extraValue = open;
                                mentionObjects.add(popupClickSpan);
                                j = open;
                            }
                        } else {
                            // Not a mention here, so the next outer pass searches from position +
                            // 1.
                            j = position;
                        }
                        if (position < 0) {
                            LogUtil.debug("mention_parser", "parse result: ", content);
                            resultContent = new SpannableString(content);
                            for (int i = 0; i < mentionObjects.size(); i++) {
                                PlainLinkSpan span = mentionObjects.get(i);
                                resultContent.setSpan(span, span.colorValue, span.extraValue, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            return resultContent;
                        }
                        break;
                    }
                }
            } else {
                resultContent = new SpannableString(StringUtil.formatContent(comment));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return resultContent;
    }
}
