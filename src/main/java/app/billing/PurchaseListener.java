/*
 * Callbacks through which BillingManager reports a purchase outcome.
 */
package app.billing;

public interface PurchaseListener {
    void onSuccess();
    void onCancel();
    void onError(String msg);
}
