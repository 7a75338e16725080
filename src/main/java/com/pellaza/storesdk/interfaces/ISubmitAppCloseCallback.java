/*
 * Signals the end of the app-close submission, success or error, without data.
 */
package com.pellaza.storesdk.interfaces;

/**
 * Interface for SubmitAppClose
 *
 */
public interface ISubmitAppCloseCallback {

    public void onCompleteSubmitAppCloseOK();

    public void onCompleteSubmitAppCloseWithError();
}
