package com.pellaza.storesdk.models;

/**
 * Product items the user has bought, as IListProductItemsBoughtCallback names them.
 */
public class UserProductItems {
}
