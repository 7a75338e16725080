/*
 * Delivers a boolean pack-purchased check on success, or a string on error.
 */
package com.pellaza.storesdk.interfaces;

public interface IisPackItemsPurchasedCallback {
	
	public void onCompleteisPackItemsPurchasedOK(boolean result);
    
    public void onCompleteisPackItemsPurchasedWithError(String arg);
}
