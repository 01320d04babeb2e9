/*
 * Holds a counted key/value pair. urlEncoded returns the value UTF-8 URL-encoded, or unchanged if
 * encoding throws.
 */
package com.teltano.loochadroid;

import java.net.URLEncoder;

public class EncodedParam {
	public int count;
	public String key;
	public String value;
	public String urlEncoded(){
		String strValue = value;
		try{
			strValue = URLEncoder.encode(value,"utf-8");
		}catch(Exception e){			
		}
		return strValue;
	}
}
