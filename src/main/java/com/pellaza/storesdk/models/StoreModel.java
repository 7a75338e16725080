package com.pellaza.storesdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the server's answers: its error number (0 when all went well) and error text.
 */
public class StoreModel {

    @Expose
    private int errno;

    @Expose
    @SerializedName("error_description")
    private String errorDescription;

    public int getErrno() {
        return errno;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
