/*
 * Callback pair for a free-product request: a PurchaseProduct on success, a string on error.
 */
package com.pellaza.storesdk.interfaces;

import com.pellaza.storesdk.models.PurchaseProduct;

public interface IProductIsFREECallback {

public void onCompleteProductIsFREEOK(PurchaseProduct result);
    
    public void onCompleteProductIsFREEWithError(String arg);
}
