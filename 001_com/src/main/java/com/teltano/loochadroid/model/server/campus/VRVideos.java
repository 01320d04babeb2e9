/*
 * A collection of VR videos whose getList returns the list field as it is. That field stays null
 * until set, since no constructor creates it.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VRVideos extends CollectionBase<VRVideo> {

    public List<VRVideo> list;

    @Override
    public List<VRVideo> getList() {
        return list;
    }

}
