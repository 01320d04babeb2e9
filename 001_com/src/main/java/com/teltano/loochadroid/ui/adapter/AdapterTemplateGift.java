/*
 * Lists gift messages. Each row shows the sender's avatar, one styled line naming the sender, the
 * count and the gift, and the time since the message was sent. The adapter sets no click handling
 * on its rows.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

public class AdapterTemplateGift extends BaseTemplateAdapter<SpaceMessage> {
    public AdapterTemplateGift(Context context) {
        super(context, R.layout.layout_learn_pa_personal_item, R.id.id_loocha_friends_item_title);
    }

    @Override
    protected QueryCollection<SpaceMessage> createQuery() {
        return new Myspace();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
            holder.itemGroup = convertView.findViewById(R.id.id_loocha_friends_item_group);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_time);
            convertView.setTag(holder);
        }
        SpaceMessage spaceMessage = getItem(position);
        // A message without content gets only the background and divider setup below.
        if (spaceMessage.content != null) {
            String publisher = spaceMessage.content.publisher;
            String name = spaceMessage.content.name;
            String avatar = spaceMessage.content.avatar;
            // The avatar's user is built from the content's publisher, name and avatar fields.
            CacheUser cacheUser = new CacheUser(publisher, name, avatar);
            holder.avatarView.setCacheUser(cacheUser);

            String giftName = "";
            if (spaceMessage.content.content != null) {
                // Takes the name from the first type "24" entry whose base is not null. giftName
                // stays "" if there is none.
                for (MContent mContent : spaceMessage.content.content) {
                    if (String.valueOf(24).equals(mContent.getType())) {
                        GoodsItem goodsItem = (GoodsItem) mContent.getBase();
                        if (goodsItem != null) {
                            giftName = goodsItem.name;
                            break;
                        }
                    }
                }
            }

            // The count is "1" unless messageInfo holds key 52, whose value is used as is.
            String giftNum = "1";
            if(spaceMessage.messageInfo != null && spaceMessage.messageInfo.containsKey(Integer.valueOf(52))) {
                giftNum = spaceMessage.messageInfo.get(Integer.valueOf(52));
            }
            // The first constant wraps the gift name and the second wraps the sender's name, each
            // in a font tag. A sender name longer than six characters is cut to six plus "...", so
            // "abcdefgh" becomes "abcdef...", and a null name becomes "".
            final String NEW_NUM_OF_GIFT = "<font color=\"#c1ab7f\">"+giftName+"</font>";
            final String NEW_NAME_OF_GIFT = "<font color=\"#000000\">"+(name == null ? "" : name.length()>6?name.substring(0,6)+"...":name)+"</font>";

            // The string resource receives the sender, the count and the gift in that order, and
            // Html.fromHtml turns the font tags into styled text.
            String str = getContext().getString(R.string.top_ten_rereceive_gift, NEW_NAME_OF_GIFT, giftNum, NEW_NUM_OF_GIFT);
            holder.nameText.setText(Html.fromHtml(str));

            // content.time is a string, converted to a long before it is formatted as a relative
            // time.
            holder.timeText.setText(DateUtil.formatTimeAgo(getContext(), ConvertUtil.stringToLong(spaceMessage.content.time)));
        }

        // The last row gets the bottom background with no divider, and every other row gets the
        // middle one with a divider.
        if (position >= getCount() - 1) {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
