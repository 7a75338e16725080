/*
 * Reports a product purchase: a PurchaseProduct on success, a string on error.
 */
package com.pellaza.storesdk.interfaces;

import com.pellaza.storesdk.models.PurchaseProduct;

public interface IProductPurchaseCallback {

public void onCompletePurchaseProductOK(PurchaseProduct result);
    
    public void onCompletePurchaseProductWithError(String arg);
}
