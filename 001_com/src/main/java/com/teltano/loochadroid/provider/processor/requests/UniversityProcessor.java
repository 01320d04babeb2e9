package com.teltano.loochadroid.provider.processor.requests;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.CampusDepartments;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * The universities the server knows: a university's info (its departments) asked of the server by
 * its id, and kept for the process once found.
 */
public class UniversityProcessor extends ServerRequestProcessor<ServerEntity<String>> {

    private static UniversityProcessor instance;
    private final Map<String, CampusDepartments> universities = new HashMap<String, CampusDepartments>();

    public static synchronized UniversityProcessor getInstance() {
        if (instance == null) {
            instance = new UniversityProcessor();
        }
        return instance;
    }

    /** Whether the university's info was found before. */
    public synchronized boolean containsUniversity(String universityId) {
        return universities.containsKey(universityId);
    }

    /** The university's info from the server, or null when the server does not know it. */
    public CampusDepartments getUniversityInfo(String universityId) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("school_id", universityId);
        ServerResponseArea response = requestAs(params, UrlConstant.school, ServerResponseArea.class);
        CampusDepartments info = response == null ? null : response.campusDepartments;
        if (info != null) {
            synchronized (this) {
                universities.put(universityId, info);
            }
        }
        return info;
    }
}
