/*
 * Tracks verified users with two stores: LoochaCookie's set of known ids, which filters out
 * repeats, and the _user_verifyed table in DatabaseHelper2, which stores them. The constructor
 * loads the known ids, saveVerifiedUser inserts a row only for a new verified id, and
 * getVerifiedUserIds reads every stored id back.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.UserEntityProcessor;

import java.util.ArrayList;
import java.util.List;

public class VerifiedUserProcessor implements UserEntityProcessor{
	public VerifiedUserProcessor(){
		// Runs before any method can be called on the instance, so ids stored earlier are loaded
		// before saveVerifiedUser consults addKnownId.
		LoochaCookie.loadKnownIds();
	}
	@Override
	public List<String> getVerifiedUserIds() {
		List<String> ids = new ArrayList<String>();
		DatabaseHelper2 helper = DatabaseHelper2.getInstance();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("_user_verifyed", null, null, null, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					ids.add(cursor.getString(cursor.getColumnIndex("_user_id")));
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return ids;
	}
	
    @Override
    public void saveVerifyState(String userId, String verifyState, SQLiteDatabase db){
        UserEntity user = new UserEntity();
        user.id = userId;
        user.verifyState = verifyState;
        saveVerifiedUser(user, db);
    }

	@Override
	public void saveVerifiedUser(UserEntity user, SQLiteDatabase db) {
        try{
        	// Only verifyState "2" is stored. A row is inserted only when addKnownId returns true,
        	// so an id that is already known gets no second row. Exceptions are printed and
        	// dropped.
        	if(user != null && TextUtils.equals(String.valueOf(2), user.verifyState)){
        		boolean addResult = LoochaCookie.addKnownId(user.id);
        		if(addResult){
                    ContentValues cv = new ContentValues();
                    cv.put("_user_id", user.id);
                    db.insert("_user_verifyed", null, cv);
        		}
        	}	        
        }catch(Exception e){
        	e.printStackTrace();
        }
	}		


}
