/*
 * Deserializes space replies and picks which message acts as the generic server entity.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseSpace extends BaseServerResponse<SpaceMessage> {
    public static final long serialVersionUID = -4598641489646272702L;
    public Myspace myspace = null;
    public SpaceMessage spacemessage = null;
    public SpaceMessage campusMessage;
    public CompeteInfo competeInfo;
    public CompeteArea area;


    /**
     * Falls back to campusMessage only when spacemessage is absent. With both present spacemessage
     * wins, and with neither the result is null.
     */
    @Override
    public SpaceMessage getServerEntity() {
        if(spacemessage == null && campusMessage != null){
            return campusMessage;
        }
        return spacemessage;
    }

    @Override
    public List<SpaceMessage> getEntityList() {
        return null;
    }

}
