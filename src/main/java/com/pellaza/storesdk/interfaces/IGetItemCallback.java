package com.pellaza.storesdk.interfaces;

/**
 * Interface for request item details
 *
 */
public interface IGetItemCallback {
        /**
         * Callback when request is completed successful
         *
         * @param arg
         * - that is calling the request
         */
        public void onCompleteGetItemOK(String arg);

        /**
         * Callback when request is ended with an error
         *
         * @param arg
         * - that is calling the request
         */
        public void onCompleteGetItemWithError(String arg);
}
