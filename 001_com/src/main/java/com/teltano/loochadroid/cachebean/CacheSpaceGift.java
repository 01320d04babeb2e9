/*
 * Describes the cached form of a space message whose space type is 0 and message type is 8, with a
 * GiftContent body. The constructor passes that pair to the base class, and isCommonType tests for
 * the same pair. GiftContent sets its display and filter flags once, in its constructor. Its goods
 * item comes either from setGiftItem or, lazily, from the content part of type 24.
 */
package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;

public class CacheSpaceGift extends CacheSpaceBase<SpaceMessage, CacheSpaceGift.GiftContent> {
    private static final long serialVersionUID = -7266389131152802217L;

    public CacheSpaceGift() {
        // Same (0, 8) pair that isCommonType checks for.
        super(0, 8);
    }

    public static boolean isCommonType(int spaceType,int messageType) {
        return (spaceType == 0 && 8 == messageType);
    }

    @Override
    public GiftContent newMessageContent() {
        return new GiftContent();
    }

    @Override
    public boolean isSpecialSubject() {
        return true;
    }

    @Override
    protected boolean isRealtimeInfoOn() {
        return false;
    }

    public static class GiftContent extends MessageContent {
        private static final long serialVersionUID = -5231345391735830391L;
        private GoodsItem goodsItem;

        public GiftContent() {
            super(false);
            setNeedThumbSizeInfo(false);
            setKeepDoubleThumb(false);
            setTitleFilterOn(true);
            setPhotoFilterOn(true);
        }

        public void setGiftItem(GoodsItem mg) {
            this.goodsItem = mg;
        }

        /**
         * Only a null field triggers the lookup, so a value given to setGiftItem wins. If no
         * type-24 part exists, the result is null and the lookup runs again on the next call. A
         * part whose base is not a GoodsItem makes the cast throw.
         */
        public GoodsItem getGiftItem() {
            if(goodsItem == null) {
                MContent mc = getMContentByType(24);
                if(mc != null) {
                    goodsItem = (GoodsItem) mc.getBase();
                }
            }
            return goodsItem;
        }
    }
}
