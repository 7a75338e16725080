package com.pellaza.storesdk.interfaces;

import com.pellaza.storesdk.models.PurchaseItem;

/**
 * Interface for creating a purchase order
 *
 */
public interface IItemPurchaseCallback {
	
	/**
	 * Callback when request is completed successful
	 *
	 * @param purchaseItem
	 * - the purchased item
	 */
	public void onCompleteItemPurchaseOK(PurchaseItem purchaseItem);
	/**
	 * This String overload sits next to the PurchaseItem form, so implementers must define both
	 * onCompleteItemPurchaseOK methods.
	 */
	public void onCompleteItemPurchaseOK(String arg);

	/**
	 * Callback when request is ended with an error
	 *
	 * @param arg
	 * - that is calling the request
	 */
	public void onCompleteItemPurchaseWithError(String arg);
}
