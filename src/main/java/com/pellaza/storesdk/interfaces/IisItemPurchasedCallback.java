/*
 * Delivers a boolean purchased check on success, or a string on error.
 */
package com.pellaza.storesdk.interfaces;

public interface IisItemPurchasedCallback {
	
	public void onCompleteisItemPurchasedOK(boolean result);
    
    public void onCompleteisItemPurchasedWithError(String arg);
}
