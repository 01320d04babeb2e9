/*
 * Models one home-page feed item whose counters are kept as strings, and splits its long mtype
 * into a space type and a message type.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.ServerEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewHomePage extends MAttach implements ServerEntity<String> {
    public static final int TYPE_FUNCTION_RECOMMEN = 1;
    public static final int TYPE_ADVERT = 2;
    public static final int TYPE_THIRD_ADVERT_LINK = 3;//第三方链接
    public UserInfo entity;
    public String vc;
    public String cc;
    public String pc;
    public long mtype;
    public long time;
    public String value;
    public String picCount;
    public String count;
    public String duration;
    public String ownerId;
    public String top;
    public String newflag;	//1：新消息
    public String adType;


    public int getSpaceType() {
        // The high part is mtype/10000000 with Java's truncating division, lowered by one for
        // negatives so the split acts as floor division. So 30000005 gives 3 and -5 gives -1,
        // while -1027 passes through unchanged.
        return mtype == -1027 ? -1027 : (mtype < 0 ? (int) (mtype / 10000000L - 1) : (int) (mtype / 10000000L));
    }

    public int getMessageType() {
        // This is the remainder paired with getSpaceType, so that space*10000000 + message equals
        // mtype. So 30000005 gives 5, and -5 gives 9999995, since -10000000 + 9999995 = -5.
        return mtype == -1027 ? -1027 : (mtype < 0 ? (int) (mtype + ((1 - mtype / 10000000L) * 10000000L)) : (int) (mtype % 10000000L));
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }
}
