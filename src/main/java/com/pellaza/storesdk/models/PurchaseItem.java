/*
 * Binds the same JSON keys as Purchase, adding no fields.
 */
package com.pellaza.storesdk.models;

public class PurchaseItem extends Purchase {
}
