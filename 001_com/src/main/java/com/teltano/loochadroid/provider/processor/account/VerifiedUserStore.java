/*
 * Persists verified user ids in the _user_verifyed table, with LoochaCookie deciding whether each
 * id is new. saveVerifyState wraps an id and state into a UserEntity for saveVerifiedEntity, and
 * getVerifiedUserIds reads every stored id back.
 */
package com.teltano.loochadroid.provider.processor.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.VerifiedUserContract;

import java.util.ArrayList;
import java.util.List;

public class VerifiedUserStore implements VerifiedUserContract
{

    /**
     * Each construction calls LoochaCookie.loadVerifiedUsers before any save can consult
     * addVerifiedUser.
     */
    public VerifiedUserStore()
    {
        LoochaCookie.loadVerifiedUsers();
    }

    @Override
    public List<String> getVerifiedUserIds()
    {
        // Returns an empty list when the cursor is null or the table has no rows; the cursor is
        // closed either way.
        List<String> items = new ArrayList<String>();
        SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = database.query("_user_verifyed",null, null, null, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do {
                    items.add(cursor.getString(cursor.getColumnIndex("_user_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    @Override
    public void saveVerifyState(String userId, String verifyStatus, SQLiteDatabase database)
    {
        UserEntity user = new UserEntity();
        user.id = userId;
        user.verifyState = verifyStatus;
        saveVerifiedEntity(user,database);
    }

    @Override
    public void saveVerifiedEntity(UserEntity user, SQLiteDatabase database)
    {
        try{
            // Only verifyState "2" is stored, and only when addVerifiedUser returns true; any
            // exception during the insert is printed and not rethrown.
            if(user != null && TextUtils.equals(String.valueOf(2),user.verifyState) && LoochaCookie.addVerifiedUser(user.id)){
                ContentValues values = new ContentValues();
                values.put("_user_id", user.id);
                database.insert("_user_verifyed",null, values);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
