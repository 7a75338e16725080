package com.pellaza.storesdk.interfaces;

/**
 * Interface for get user orders
 * 
 */
public interface IGetUserOrdersCallback {
	
	/**
	 * Callback when request is completed successful
	 *
	 * @param arg
	 * 				- that is calling the request
	 */
	public void onCompleteGetUserOrdersOK(String arg);

	/**
	 * Callback when request is ended with an error
	 *
	 * @param arg
	 * 				- that is calling the request
	 */
	public void onCompleteGetUserOrdersWithError(String arg);
}
