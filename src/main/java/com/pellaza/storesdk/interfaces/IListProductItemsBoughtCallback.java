package com.pellaza.storesdk.interfaces;

import com.pellaza.storesdk.models.UserProductItems;

public interface IListProductItemsBoughtCallback {
		/**
		 * Callback when request is completed successful
		 * with the list of items bought
		 *
		 * @param purchaseItems
		 * 				- the items bought
		 */
	
		public void onCompleteListProductItemsBoughtOK(UserProductItems purchaseItems);
		/**
		 * This String overload sits next to the UserProductItems form, so implementers must define
		 * both onCompleteListProductItemsBoughtOK methods.
		 */
		public void onCompleteListProductItemsBoughtOK(String arg);

		/**
		 * Callback when request is ended with an error
		 *
		 * @param arg
		 * 				- that is calling the request
		 */
		public void onCompleteListProductItemsBoughtWithError(String arg);
}
