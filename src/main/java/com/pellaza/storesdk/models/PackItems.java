package com.pellaza.storesdk.models;

/**
 * Items of a pack, as IListPackItems names them.
 */
public class PackItems {
}
