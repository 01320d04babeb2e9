/*
 * Input filter that blocks any inserted chunk of text containing '@', '(' or ')' and queues a
 * short toast saying which kind of character was refused.
 */
package com.teltano.loochadroid.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;

public class AtBracketInputFilter implements InputFilter{

    private boolean filterEnabled = true;
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning an empty string drops the whole chunk, so pasting "a@b" inserts nothing. '@'
        // is checked first, so text with both kinds only reports the '@' message.
        if(filterEnabled){
            if(source.length() < 1){
                source = "";
            }else if(containsAt(source.toString())) {
                BroadcastScheduler.sendDelayedResource(LoochaApplication.getInstance().getApplicationContext(),R.string.not_input_at_char, Toast.LENGTH_SHORT);
                source = "";
            }else if(containsBracket(source.toString())){
                BroadcastScheduler.sendDelayedResource(LoochaApplication.getInstance().getApplicationContext(),R.string.not_input_bracket_char, Toast.LENGTH_SHORT);
                source = "";
            }
        }
        return source;
    }
    public static boolean containsAt(String s){
        return s != null && !s.isEmpty() && s.contains("@");
    }

    /**
     * True only when s holds an opening or closing round bracket; null and empty strings give
     * false.
     */
    public static boolean containsBracket(String s) {
        if(s != null && !s.isEmpty()){
            if(s.contains("(")||s.contains(")")) {
                return true;
            }
        }
        return false;
    }
}
