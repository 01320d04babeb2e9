/*
 * Wraps a private SharedPreferences file, CommonShared.xml unless another name is given, with
 * typed getters and setters. One Editor is created in the constructor and reused, and every change
 * is committed at once with commit.
 */
package com.zalvilio.datas;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper {
	
	private String _PathName = "CommonShared.xml";
	private SharedPreferences _Shared;
	private SharedPreferences.Editor _Editor;
	
	public SharedHelper(Context context){
		_Shared = context.getSharedPreferences(_PathName, Context.MODE_PRIVATE);
		_Editor = _Shared.edit();
	}
	public SharedHelper(Context context,String pathname){
		 _PathName = pathname;
		_Shared = context.getSharedPreferences(_PathName, Context.MODE_PRIVATE);
		_Editor = _Shared.edit();
	}
	
	/**
	 * A missing key yields an empty string here, false from getBooleans and 0 from getIntegers.
	 */
	public String getStrings(String filename){
		return _Shared.getString(filename, "");
	}
	
	public void setStrings(String filename,String filevalue){
		_Editor.putString(filename, filevalue);
		_Editor.commit();					
	}
	
	public boolean getBooleans(String filename){
		return _Shared.getBoolean(filename, false);
	}
	
	public void setBooleans(String filename,Boolean filevalue){
		_Editor.putBoolean(filename, filevalue);
		_Editor.commit();					
	}
	
	public int getIntegers(String filename){
		return _Shared.getInt(filename, 0);
	}
	
	public void setIntegers(String filename,int filevalue){
		_Editor.putInt(filename, filevalue);
		_Editor.commit();					
	}
	
	public void removeKey(String filename){
		_Editor.remove(filename);
		_Editor.commit();					
	}
	
	public void clearAll(){
		// Removes every key in this preferences file, not only those written through this object.
		_Editor.clear();
		_Editor.commit();
	}

}
