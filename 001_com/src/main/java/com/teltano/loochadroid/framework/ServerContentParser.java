/*
 * Deserializes server JSON into model objects by choosing a model class from a numeric type code
 * and passing the string to ConvertUtil.parseObjectData. It has two parallel lookups, one for
 * general content and one for notices. Any code not listed here goes to the same method in
 * ContentParser, so these overrides add to or replace the parent's mappings rather than replacing
 * the whole table. The result is whatever parseObjectData returns for that class; no
 * post-processing is done here.
 */
package com.teltano.loochadroid.framework;

import com.teltano.loochadroid.model.server.AvatarPicture;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.BonusItemUsers;
import com.teltano.loochadroid.model.server.CompeteNotice;
import com.teltano.loochadroid.model.server.FallInLoveCardContent;
import com.teltano.loochadroid.model.server.GamePropsNotice;
import com.teltano.loochadroid.model.server.GossipFile;
import com.teltano.loochadroid.model.server.LiveContent;
import com.teltano.loochadroid.model.server.MallOrder;
import com.teltano.loochadroid.model.server.PMTrick;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.ShareContent;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.model.server.UserRankNotice;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.model.server.campus.SubSecretaryContentData;
import com.teltano.loochadroid.utils.ConvertUtil;

public class ServerContentParser extends ContentParser {

    @Override
    public BaseContent parseBaseContent(int iType, String sJsonInfo) {
        // Every case assigns this, so the null start value is only what a case's parse call or the
        // parent returns.
        BaseContent content = null;
        switch (iType) {
            case 22:
                content = ConvertUtil.parseObjectData(sJsonInfo, AvatarPicture.class);
                break;
            // Codes 33 and 34 both map to TestContent, so one model class reads two content types.
            case 33:
            case 34:
                content = ConvertUtil.parseObjectData(sJsonInfo, TestContent.class);
                break;
            case 43:
                content = ConvertUtil.parseObjectData(sJsonInfo, PMAppInfo.class);
                break;
            case 44:
                content = ConvertUtil.parseObjectData(sJsonInfo, PMTrick.class);
                break;
            case 64:
                content = ConvertUtil.parseObjectData(sJsonInfo, BonusItemUsers.class);
                break;
            case 65:
                content = ConvertUtil.parseObjectData(sJsonInfo, SubSecretaryContentData.class);
                break;
            case 67:
                content = ConvertUtil.parseObjectData(sJsonInfo, GossipFile.class);
                break;
            case 68:
                content = ConvertUtil.parseObjectData(sJsonInfo, MallOrder.class);
                break;
            case 70:
                content = ConvertUtil.parseObjectData(sJsonInfo, ShareContent.class);
                break;
            case 73:
                content = ConvertUtil.parseObjectData(sJsonInfo, LiveContent.class);
                break;
            case 75:
                content = ConvertUtil.parseObjectData(sJsonInfo, FallInLoveCardContent.class);
                break;
            case 77:
                content = ConvertUtil.parseObjectData(sJsonInfo, SFLevel.class);
                break;
            // Unlisted content codes, for example 23, are resolved by ContentParser and may still
            // give null there.
            default:
                content = super.parseBaseContent(iType, sJsonInfo);
                break;
        }
        return content;
    }

    @Override
    public BaseContent parseNoticeContent(int iType, String sJsonInfo) {
        BaseContent content = null;
        switch (iType) {
            case 6:
                content = ConvertUtil.parseObjectData(sJsonInfo, UserRankNotice.class);
                break;
            // The braces scope the local GamePropsNotice to this case; it is assigned to content
            // unchanged.
            case 105: {
                GamePropsNotice notice = ConvertUtil.parseObjectData(sJsonInfo, GamePropsNotice.class);

                content = notice;
            }
            break;
			// These eight notice codes all parse into CompeteNotice.
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 110:
			case 116:
			case 117:
				content = ConvertUtil.parseObjectData(sJsonInfo, CompeteNotice.class);
				break;
            // Every other notice code, including 6's neighbours such as 5 or 7, is handed to
            // ContentParser.
            default:
                content = super.parseNoticeContent(iType, sJsonInfo);
                break;

        }
        return content;
    }
}
