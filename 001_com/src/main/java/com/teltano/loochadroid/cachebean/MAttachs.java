package com.teltano.loochadroid.cachebean;

import com.teltano.loochadroid.model.server.MAttach;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A task's attachments, kept together so that they are stored as one serialized blob.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MAttachs implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<MAttach> attachList;

    public MAttachs() {
    }

    public MAttachs(List<MAttach> attachList) {
        this.attachList = attachList;
    }
}
