package com.pellaza.storesdk.interfaces;

import com.pellaza.storesdk.models.PurchasePackItems;

/**
 * Interface for creating a purchase order
 *
 */
public interface IPackPurchaseCallback {
        /**
         * Callback when request is completed successful
         *
         * @param purchaseItems
         * - the purchased pack items
         */
        public void onCompletePackPurchaseOK(PurchasePackItems purchaseItems);

        /**
         * This String overload sits next to the PurchasePackItems form, so implementers must
         * define both onCompletePackPurchaseOK methods.
         */
        public void onCompletePackPurchaseOK(String arg);

        /**
         * Callback when request is ended with an error
         *
         * @param arg
         * - that is calling the request
         */
        public void onCompletePackPurchaseWithError(String arg);
}
