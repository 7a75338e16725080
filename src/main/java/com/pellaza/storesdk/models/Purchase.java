/*
 * Holds one purchase response as a Gson-bound bean. Each field is marked @Expose, and the
 * underscored JSON keys map to camel-case fields through @SerializedName, while ok, url, price and
 * waiting use their own names as keys. There is no logic beyond plain getters and setters, so a
 * field the response lacks keeps its default: false for the flags and null for the strings.
 * PurchaseItem and PurchasePackItems reuse these fields unchanged.
 */
package com.pellaza.storesdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Purchase extends StoreModel {

    @Expose
    private boolean ok;

    @Expose
    private String url;

    @Expose
    @SerializedName("is_purchased")
    private boolean isPurchased;

    @Expose
    @SerializedName("purchased_ok")
    private boolean purchasedOk;

    @Expose
    @SerializedName("requires_tariff_purchase")
    private boolean requiresTariffPurchase;

    @Expose
    @SerializedName("requires_product_purchase")
    private boolean requiresProductPurchase;

    /**
     * Kept as text, so no numeric parsing or currency handling happens here, and callers get the
     * price exactly as it was sent.
     */
    @Expose
    private String price;

    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    /**
     * Stays null when the response omits minimum_tariff_required, unlike the boolean flags above,
     * which fall back to false.
     */
    @Expose
    @SerializedName("minimum_tariff_required")
    private String minimumTariffRequired;

    @Expose
    @SerializedName("redirect_url")
    private String redirectUrl;

    @Expose
    @SerializedName("package_name")
    private String packageName;

    @Expose
    @SerializedName("file_name")
    private String fileName;

    @Expose
    private boolean waiting;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Named isIsPurchased because the field is already called isPurchased. It reads the
     * is_purchased key, which is separate from purchasedOk, filled from purchased_ok.
     */
    public boolean isIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isPurchasedOk() {
        return purchasedOk;
    }

    public void setPurchasedOk(boolean purchasedOk) {
        this.purchasedOk = purchasedOk;
    }

    public boolean isRequiresTariffPurchase() {
        return requiresTariffPurchase;
    }

    public void setRequiresTariffPurchase(boolean requiresTariffPurchase) {
        this.requiresTariffPurchase = requiresTariffPurchase;
    }

    public boolean isRequiresProductPurchase() {
        return requiresProductPurchase;
    }

    public void setRequiresProductPurchase(boolean requiresProductPurchase) {
        this.requiresProductPurchase = requiresProductPurchase;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getMinimumTariffRequired() {
        return minimumTariffRequired;
    }

    public void setMinimumTariffRequired(String minimumTariffRequired) {
        this.minimumTariffRequired = minimumTariffRequired;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

}
