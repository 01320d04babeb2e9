/*
 * A message notice that points at a catalog and a message, with an optional realtime info object,
 * parsed from server JSON by parseObjectData; a parse failure prints the stack trace and returns
 * null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoNotice extends MessageNotice {

    public String catalog_id;

    public String message_id;

    public SpaceRealtimeInfo realtimeInfo;

    @Override
    public BaseContent parseObjectData(String jsonString) {
        InfoNotice notice = null;
        try{
            notice = JsonUtil.getObject(jsonString, InfoNotice.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return notice;
    }
}
