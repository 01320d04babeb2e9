/*
 * Stores a space message as a row with id, owner and credit columns and reads it back.
 * fillContentValues parses the message into the fields first, then writes only the non-null ones.
 * fromCursor reads whichever of those columns the cursor has, then hands the same row to the
 * nested CacheSpaceMessage. Only fromCursor sets credit.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheSpaceList implements CacheElement<SpaceMessage>{
	private static final long serialVersionUID = 5449869627222698010L;

	public String id;
	public String owner;
	public String credit;
	public CacheSpaceMessage cacheSpace;
	
	public CacheSpaceList() {
		// Created here so fromCursor can delegate to it without a null check.
		cacheSpace = new CacheSpaceMessage();
	}
	
	// [parser] ===================================================================================
    @Override
    public ContentValues fillContentValues(ContentValues values, SpaceMessage base) {
    	if(values == null) {
    		values = new ContentValues();
    	}
    	// Fields the message does not supply keep their earlier values and are still written, for
    	// example a credit read from a cursor.
    	parserElement(base);
    	
    	MessageContent.putContentValuesNotNull(values, "_id", id);
    	MessageContent.putContentValuesNotNull(values, "_owner", owner);
    	MessageContent.putContentValuesNotNull(values, "_credit", credit);
    	
        return values;
    }

    @Override
    public boolean parserElement(SpaceMessage base) {
        // Returns false only for a null message. A null id or owner keeps the previous value
        // instead of clearing it.
        if(base != null){
        	if(base.getId() != null){
        		this.id = base.getId();
        	}
        	if(base.spaceOwner != null){
        		this.owner = base.spaceOwner;
        	}
        	return true;
        }

        return false;
    }
    
    @Override
    public void fromCursor(Cursor cursor) {
        if(cursor != null){
        	int fieldIndex = cursor.getColumnIndex("_id");
            // A column missing from the projection (index -1) leaves its field unchanged.
            if(fieldIndex != -1){
            	id = cursor.getString(fieldIndex);
            }
            
            fieldIndex = cursor.getColumnIndex("_owner");
            if(fieldIndex != -1){
            	owner = cursor.getString(fieldIndex);
            }
            
            fieldIndex = cursor.getColumnIndex("_credit");
            if(fieldIndex != -1){
            	credit = cursor.getString(fieldIndex);
            }
            
            cacheSpace.fromCursor(cursor);
        }
    }

    public int getCredit() {
		// Credit is kept as a string and converted on each call, so "120" gives 120.
		return ConvertUtil.stringToInt(credit);
	}
}
