/*
 * Wraps a page of classify entries for the CollectionBase contract, answering its string getters
 * from boxed fields and serving classifys as the list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscribeInfos extends CollectionBase<ClassifyInfo> {
    public Boolean recommend;
    public List<ClassifyInfo> classifys = new Vector<ClassifyInfo>();
    public Boolean all;
    public Integer index;

    @Override
    public String getAll() {
        // Boolean.TRUE gives "true"; an absent all gives the text "null".
        return String.valueOf(all);
    }

    @Override
    public String getIndex() {
        return String.valueOf(index);
    }

    @Override
    public String getBefore() {
        // Returns the same value as getIndex, for example index 20 gives "20" for both.
        return String.valueOf(index);
    }

    @Override
    public List<ClassifyInfo> getList() {
        return classifys;
    }

    public Boolean isRecommend() {
        return ConvertUtil.returnBoolean(recommend);
    }


}
