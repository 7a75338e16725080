/*
 * Binds the is_purchased and revoked JSON keys through Gson. Two getter/setter pairs read and
 * write the same isPurchased field, so isPurchased and isIsPurchased always agree.
 */
package com.pellaza.storesdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseProduct extends StoreModel {

    @Expose
    @SerializedName("is_purchased")
    private boolean isPurchased;

    @Expose
    private boolean revoked;

    public boolean isPurchased() {
        return isPurchased;
    }

    /**
     * setPurchased and setIsPurchased are interchangeable, and whichever runs last wins.
     */
    public void setPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

}
