/*
 * Caches one advert between the server model, the database and the UI. parserElement copies the
 * fields from an AdvertInfo, fillContentValues runs it and writes each field as a column, and
 * fromCursor reads the columns back into the same fields. The users list is kept in one column as
 * a base64 protobuf of an AdvertUserHolder. The description has one trailing punctuation mark
 * removed and an ellipsis added. getType turns the bit flags in type into a small code.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.model.server.campus.AdvertUserHolder;

import java.util.List;

public class CacheAdverInfo implements CacheElement<AdvertInfo>,IAdData {

    public String name;
    public String id;
    public String icon;//图片的uri
    public long remainTime;
    public String refId;
    public String redirect;

    public int type;//广告的类型
    public String background;//广告的背景图
    public String description;//描述的文字
    /**
     * ASCII and full-width punctuation marks; parserElement strips at most one of them from the
     * end of the description.
     */
    String[]  endStr = {",",":","!","?",";","。","，","：","！","？","；"};

    public List<AdvertUser> users;

    @Override
    public ContentValues fillContentValues(ContentValues values , AdvertInfo element) {
        if(values==null){
            values = new ContentValues();
        }
        parserElement(element);
        MessageContent.putContentValuesNotNull(values ,"_id",id);
        MessageContent.putContentValuesNotNull(values ,"_name",name);
        MessageContent.putContentValuesNotNull(values ,"_icon",icon);
        // The key is spelled _reamin_time both here and in fromCursor, and the two must stay
        // matched.
        MessageContent.putContentValuesNotNull(values ,"_reamin_time",remainTime);
        MessageContent.putContentValuesNotNull(values ,"_ref_id",refId);
        MessageContent.putContentValuesNotNull(values ,"_redirect",redirect);
        // Stored as text here but read back with getInt in fromCursor.
        MessageContent.putContentValuesNotNull(values, "_type", String.valueOf(type));
        MessageContent.putContentValuesNotNull(values,"_background",background);
        MessageContent.putContentValuesNotNull(values, "_description", description);

        // The users list goes in an AdvertUserHolder and is written as one base64 text column;
        // fromCursor decodes it back into users.
        AdvertUserHolder advertUserHolder = new AdvertUserHolder();
        advertUserHolder.users = users;
        MessageContent.putContentValuesNotNull(values,"_users", ProtobufUtils.toBase64(advertUserHolder));
        return values;
    }

    @Override
    public boolean parserElement(AdvertInfo element) {
        id = element.getId();
        name = element.name;
        icon = element.icon;
        remainTime = element.remainTime;
        refId = element.refId;
        redirect = element.redirect;
        type = element.type;
        background = element.background;
        users = element.users;
        // With an empty desc, description keeps whatever value it had before, and the method still
        // reports success.
        if(TextUtils.isEmpty(element.desc)){
            return true;
        }

        String temp = element.desc.trim();
        // Removes only the first mark that matches, then trims again. Example: " Hello world! "
        // becomes "Hello world", which gives "Hello world…"; "Wait?!" loses only the "!" and gives
        // "Wait?…". A desc that is all whitespace trims to "" and gives just "…".
        for(String end:endStr){
            if(temp.endsWith(end) && !TextUtils.isEmpty(temp)){
                temp = temp.substring(0, temp.length()-1);
                temp = temp.trim();
                break;
            }
        }
        description = temp+"…";

        // Every path returns true.
        return true;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        if(cursor==null){
            return;
        }

        int index = cursor.getColumnIndex("_name");
        if(index!=-1){
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("_id");
        if(index!=-1){
            // Read as a long and turned into its decimal string, so id comes back in numeric form.
            id = String.valueOf(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("_icon");
        if(index!=-1){
            icon = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_reamin_time");
        if(index!=-1){
            remainTime = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("_ref_id");
        if(index!=-1){
            refId = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_redirect");
        if(index!=-1){
            redirect = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_type");
        if(index!=-1){
            type = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("_background");
        if(index!=-1){
            background = cursor.getString(index);
        }
        index = cursor.getColumnIndex("_description");
        if(index!=-1){
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("_users");
        if(index!=-1){
            String json = cursor.getString(index);
            // A decode failure is printed, and users keeps its previous value.
            try {
                AdvertUserHolder advertUserHolder = ProtobufUtils.fromBase64(json,AdvertUserHolder.class);
                users = advertUserHolder.users;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getType() {
        // Tests bits in priority order: bit 11 (2048) gives -1, then bit 2 (4) gives 2, bit 5 (32)
        // gives 3, bit 6 (64) gives 4, and none of them gives 0. Example: type 36 (32+4) gives 2
        // because bit 2 is checked first; 2048+4 gives -1.
        int ret = 0;
        if((type & (1 << 11)) > 0) {
            ret = -1;
        } else if((type & 0x4) > 0){
            ret = 2;
        } else if((type & (1 << 5)) > 0){
            ret = 3;
        } else if((type & (1 << 6)) > 0){
            ret = 4;
        }
        return ret;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getBackground() {
        return background;
    }

    @Override
    public long getRemainTime() {
        return remainTime;
    }

    @Override
    public String toString() {
        return "{type:" + type + ",name:" + name + "}";
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public String getId() {
        return id;
    }
}
