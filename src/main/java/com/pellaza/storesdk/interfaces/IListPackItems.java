package com.pellaza.storesdk.interfaces;

import com.pellaza.storesdk.models.PackItems;

/**
 * Interface for listing pack items
 * 
 */
public interface IListPackItems {
	
	/**
	 * Callback when request is completed successful
	 *
	 * @param packItems
	 * 				- the listed pack items
	 */
	public void onCompleteListPackItemsOK(PackItems packItems);
	/**
	 * This String overload sits next to the PackItems form, so implementers must define both
	 * onCompleteListPackItemsOK methods.
	 */
	public void onCompleteListPackItemsOK(String arg);

	/**
	 * Callback when request is ended with an error
	 *
	 * @param arg
	 * 				- that is calling the request
	 */
	public void onCompleteListPackItemsWithError(String arg);
}
