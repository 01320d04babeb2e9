/*
 * Declares saving a list of SubClassify objects and clearing them; neither declares a checked
 * exception.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.model.server.campus.SubClassify;
import com.teltano.loochadroid.provider.processor.BaseProcessor;

import java.util.List;

public interface SubClassifyService extends BaseProcessor {

    void saveSubClassifies(List<SubClassify> subClassifies);

    void clearSubClassifies();
}
