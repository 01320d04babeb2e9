/*
 * Response that Jackson fills with three nested objects on top of BaseServerResponse. JSON
 * properties the class does not declare are skipped instead of failing.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.MmSchoolHome;
import com.teltano.loochadroid.model.server.campus.RecommendMsgs;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeakMsgResponse extends BaseServerResponse {
    public RecommendMsgs recommendMsgs;
    public ClassifyInfo classifyInfo;
    public MmSchoolHome mmSchoolHome;
}
