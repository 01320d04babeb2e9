/*
 * Turns a server container's numeric type code and JSON-like payload string into a model object by
 * choosing a class per code and calling ConvertUtil.parseObjectData. parseBaseContent covers
 * message content and parseNoticeContent covers notices; AppFramework reaches both through its
 * lazily created parser, which subclasses may replace. A code missing from a table gives null
 * without the data being parsed.
 */
package com.teltano.loochadroid.framework;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.GiftNotice;
import com.teltano.loochadroid.model.server.GoodNotice;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupNotice;
import com.teltano.loochadroid.model.server.GroupSpaceNotice;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.InfoNotice;
import com.teltano.loochadroid.model.server.Locate;
import com.teltano.loochadroid.model.server.MessageNotice;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.SystemNotice;
import com.teltano.loochadroid.model.server.TelecomActivityNotice;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;

public class ContentParser {
    /**
     * Each code picks one class, e.g. 45 and 76 both decode as Emoji, 20 as UserEntity and 54 as
     * PMShareMessageInfo; any other code returns null.
     */
    public BaseContent parseBaseContent(int baseType, String data) {
        BaseContent baseContent = null;
        switch (baseType) {
            case 45:
                baseContent = (ConvertUtil.parseObjectData(data, Emoji.class));
                break;
            case 76:
                baseContent = (ConvertUtil.parseObjectData(data, Emoji.class));
                break;
            case 28:
                baseContent = (ConvertUtil.parseObjectData(data, Stationery.class));
                break;
            case 46:
                baseContent = (ConvertUtil.parseObjectData(data, Locate.class));
                break;
            case 20:
                baseContent = (ConvertUtil.parseObjectData(data, UserEntity.class));
                break;
            case 13:
                baseContent = (ConvertUtil.parseObjectData(data, Group.class));
                break;
            case 7:
                baseContent = (ConvertUtil.parseObjectData(data, SyncFile.class));
                break;
            case 23:
                baseContent = (ConvertUtil.parseObjectData(data, IdList.class));
                break;
            case 24:
                baseContent = (ConvertUtil.parseObjectData(data, GoodsItem.class));
                break;
            case 54:
                baseContent = (ConvertUtil.parseObjectData(data,PMShareMessageInfo.class));
                break;
        }
        return baseContent;
    }

    /**
     * Codes here are read independently of parseBaseContent's: 13 decodes as GroupNotice here but
     * as Group there, and 20 as GroupNotice here but as UserEntity there.
     */
    public BaseContent parseNoticeContent(int type, String data) {
        BaseContent baseContent = null;
        switch (type) {
            // SpaceNotice is also chosen by the later group from 112 to 133; both groups produce
            // the same class.
            case 1:
            case 2:
            case 4:
                baseContent = (ConvertUtil.parseObjectData(data, SpaceNotice.class));
                break;
            case 3:
                baseContent = (ConvertUtil.parseObjectData(data, InfoNotice.class));
                break;
            // 0 is a valid code here and decodes as MessageNotice, as do 106, 107 and 111.
            case 0:
            case 106:
            case 107:
            case 111:
                baseContent = (ConvertUtil.parseObjectData(data, MessageNotice.class));
                break;
            case 5:
                baseContent = (ConvertUtil.parseObjectData(data, SystemNotice.class));
                break;
            case 9:
                baseContent = (ConvertUtil.parseObjectData(data, GiftNotice.class));
                break;
            case 400:
                baseContent = (ConvertUtil.parseObjectData(data, GoodNotice.class));
                break;
            // Codes 123 to 126 all decode as TelecomActivityNotice.
            case 123:
            case 124:
            case 125:
            case 126:
                baseContent = (ConvertUtil.parseObjectData(data, TelecomActivityNotice.class));
                break;
            //SpaceNotice
            case 112:
            case 113:
            case 115:
            case 118:
            case 119:
            case 120:
            case 127:
            case 128:
            case 129:
            case 131:
            case 132:
            case 133:
                baseContent = (ConvertUtil.parseObjectData(data, SpaceNotice.class));
                break;
            //GroupNotice
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
                baseContent = ConvertUtil.parseObjectData(data, GroupNotice.class);
                break;
            // 31 is the only code decoding as GroupSpaceNotice.
            case 31:
                baseContent = ConvertUtil.parseObjectData(data, GroupSpaceNotice.class);
                break;
        }
        return baseContent;
    }
}
