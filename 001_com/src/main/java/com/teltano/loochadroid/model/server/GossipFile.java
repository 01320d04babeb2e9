/*
 * Content model for an uploaded file with owner, ids, type, size, dimensions and blurred image
 * variants, parsed from JSON by parseObjectData.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GossipFile extends BaseContent {
    public String url;
    public String userId;
    public String fileId;
    public int type;
    public int width;
    public int height;
    public long size;
    public String fuzzyUrl;  /** 十倍 */
    public String fuzzyUrl1; /** 二十五倍 */
    public String fuzzyUrl2;
    public int fType;
    @Override
    public BaseContent parseObjectData(String jsonString) {
        GossipFile result = null;
        // Parse failures are printed and give null rather than an exception.
        try{
            result = JsonUtil.getObject(jsonString, GossipFile.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
