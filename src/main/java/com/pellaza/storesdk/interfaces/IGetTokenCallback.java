package com.pellaza.storesdk.interfaces;

/**
 * Interface for getting Token identifying user.
 *
 */
public interface IGetTokenCallback {
	
	/**
	 * Callback when request is completed successful containing the unique Token identifying the user
	 *
	 * @param arg
	 * - that is calling the request
	 */
	public void onCompleteGetTokenOK(String arg);

	/**
	 * Callback when request is ended with an error
	 *
	 * @param arg
	 * - that is calling the request
	 */
	public void onCompleteGetTokenWithError(String arg);
}
