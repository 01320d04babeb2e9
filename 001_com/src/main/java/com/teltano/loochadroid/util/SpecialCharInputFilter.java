/*
 * Rejects any typed or pasted chunk that contains "@", "(" or ")", showing a short toast for the
 * first rule it breaks; all other input passes through.
 */
package com.teltano.loochadroid.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;

public class SpecialCharInputFilter implements InputFilter {

	private boolean enabled = true;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
		// Returning "" drops the entire chunk rather than stripping the forbidden characters, so
		// pasting "a(b" inserts nothing. When disabled, source is returned unchanged.
		if(enabled){
			if(source.length()<1){
				source = "";
			}else if(containsAtSign(source.toString())){
				ToastHelper.showToast(LoochaApplication.getInstance().getApplicationContext(),R.string.not_input_at_char,Toast.LENGTH_SHORT);
				source = "";
			}else if(containsBracket(source.toString())){
				ToastHelper.showToast(LoochaApplication.getInstance().getApplicationContext(),R.string.not_input_bracket_char,Toast.LENGTH_SHORT);
				source = "";
			}
		}
		return source;
	}

	public static boolean containsAtSign(String src){
		boolean result = false;
		if (null != src && !src.isEmpty()){
			if(src.contains("@")){
				result = true;
			}
		}
		return result;
	}

	public static boolean containsBracket(String src){
		boolean result = false;
		if (null != src && !src.isEmpty()){
			if(src.contains("(") || src.contains(")")){
				result = true;
			}
		}
		return result;
	}
}
