package com.teltano.loochadroid.model;

import android.graphics.drawable.Drawable;

import com.teltano.loochadroid.model.server.GoodsItem;

/**
 * A face that is a bought prop: sending it also sends its goods item.
 */
public class PropsFaceObject extends FaceObject {
    private final GoodsItem goodsItem;

    public PropsFaceObject(String text, Drawable drawable, GoodsItem goodsItem) {
        super(text, drawable);
        this.goodsItem = goodsItem;
    }

    public GoodsItem getGoodsItem() {
        return goodsItem;
    }
}
