package com.pellaza.storesdk.interfaces;

/**
 * Interface for listing product items
 * 
 */
public interface IListProductItemsCallback {

	/**
	 * Callback when request is completed successful
	 *
	 * @param arg
	 * 				- that is calling the request
	 */
	public void onCompleteListProductItemsOK(String arg);

	/**
	 * Callback when request is ended with an error
	 *
	 * @param arg
	 * 				- that is calling the request
	 */
	public void onCompleteListProductItemsWithError(String arg);
}
