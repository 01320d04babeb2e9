package com.teltano.loochadroid.model;

/**
 * The stored (serialized) form of an Upload, as kept in the _obj_data column of _uploads.
 */
public class UploadProxy extends SerializeProxy<Upload> {
    private static final long serialVersionUID = 1L;

    @Override
    protected Upload get() {
        return new Upload();
    }
}
