/*
 * Weex DOM node whose layout measure gives a card height from the available width. The height is a
 * 394:702 image area on the width minus 24 dp, plus 72 dp, plus 34 dp more when the "src" JSON
 * yields a non-empty subtitle. The src attribute is parsed again on every measure.
 */
package com.teltano.weex.component;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.model.server.campus.NewHomePage;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.flex.CSSNode;
import com.taobao.weex.dom.flex.MeasureOutput;

public class WxWaterfallDomObject extends WXDomObject {
    public WxWaterfallDomObject(){
        setMeasureFunction(new MeasureFunction() {
            @Override
            public void measure(CSSNode node, float width, MeasureOutput measureOutput) {
                boolean hasSubTitle = false;
                // Nodes without attributes or with a non-string src are measured as having no
                // subtitle.
                if(node instanceof WxWaterfallDomObject){
                    WXAttr wxAttr = ((WxWaterfallDomObject) node).getAttrs();
                    if(wxAttr != null){
                        Object data = wxAttr.get("src");
                        if(data instanceof String) {
                            NewHomePage  page = JsonUtil.getObject((String)data,NewHomePage.class);
                            CacheWaterfall waterfall = new CacheWaterfall();
                            waterfall.parserElement(page);
                            hasSubTitle = !TextUtils.isEmpty(waterfall.getSubTitle());
                        }
                    }
                }
                measureOutput.width = width;
                // If 24, 72 and 34 dp come to 24, 72 and 34 px, a width of 726 gives
                // 702*394/702+72 = 466, or 500 with a subtitle.
                float height = (width - ConvertUtil.convertDpToPixel(24f)) * 394f / 702f + ConvertUtil.convertDpToPixel(72f);
                if(hasSubTitle){
                    height += ConvertUtil.convertDpToPixel(34f);
                }
                measureOutput.height = height;
            }
        });
    }
}
