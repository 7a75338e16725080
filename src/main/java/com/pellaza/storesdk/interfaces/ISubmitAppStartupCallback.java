/*
 * Signals the end of the app-startup submission, success or error, with no data.
 */
package com.pellaza.storesdk.interfaces;

/**
 * Interface for SubmitAppStartup
 *
 */
public interface ISubmitAppStartupCallback {

	 public void onCompleteSubmitAppStartupOK();
	 
	    public void onCompleteSubmitAppStartupWithError();
}
