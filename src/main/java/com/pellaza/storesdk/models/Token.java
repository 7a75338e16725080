package com.pellaza.storesdk.models;

import com.google.gson.annotations.Expose;

/**
 * Answer of GetAppToken: the token identifying the user.
 */
public class Token extends StoreModel {

    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
