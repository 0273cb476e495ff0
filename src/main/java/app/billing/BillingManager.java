package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.alnolor.base.model.Settings;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import purchasing.AcknowledgeCallback;
import purchasing.AcknowledgeParams;
import purchasing.ConnectionCallback;
import purchasing.PurchaseUpdateCallback;
import purchasing.PurchasesCallback;
import purchasing.SkuDetailsCallback;

public class BillingManager {

    private static BillingManager instance;
    private a_2 billingClient;
    private PurchaseListener listener;

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager(ScreenSize.getAppContext());
        }
        return instance;
    }

    public BillingManager(Context context) {
        billingClient = a_2.d(context)
                .b()
                .c(new PurchaseUpdateCallback() {
                    @Override
                    public void onPurchasesUpdated(d_2 result, List<Purchase> purchases) {
                        if (result.b() == 0 && purchases != null && purchases.size() > 0) {
                            // process your purchases

                            for (Purchase purchase : purchases) {
                                for (String sku : purchase.d()) {
                                    Settings.getInstance().setPurchase(sku, true);
                                }
                                a_2 billingClient = BillingManager.this.billingClient;
                                AcknowledgeParams params = AcknowledgeParams.newBuilder().setPurchaseToken(purchase.b()).build();
                                billingClient.a(params, new AcknowledgeCallback() {
                                    @Override
                                    public void onAcknowledged(d_2 result) {

                                    }
                                });
                            }
                            if (BillingManager.this.listener != null){
                                listener.onSuccess();
                            }
                        } else if (result.b() == 1) {
                            // user cancels purchase flow;
                            Logger.debug("user cancel purchase");
                            if (BillingManager.this.listener != null){
                                listener.onCancel();
                            }
                        } else {
                            // other codes;
                            Logger.error("error purchase");
                            if (BillingManager.this.listener != null){
                                listener.onError(result.a());
                            }
                        }
                    }
                }).a();

        billingClient.g(new ConnectionCallback() {
            @Override
            public void onSetupFinished(d_2 result) {
                if (result.b() == 0) {
                    // The billing client is ready, you can query purchases here.
                    Logger.debug("The billing client is ready");
                    queryPurchases();
                }
            }

            @Override
            public void onDisconnected() {
                Logger.error("onBillingServiceDisconnected");
            }
        });
    }

    private void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, PurchaseListener listener) {
        BillingManager.this.listener = listener;
        if (billingClient == null || !billingClient.b()){
            if (BillingManager.this.listener != null){
                listener.onError("billingClient null hoặc chưa ready");
            }
            return;
        }

        c_2 params = c_2.b()
                .b(skuDetails)
                .a();
        d_2 responseCode = billingClient.c(activity, params);
        Logger.info("purchase " + skuDetails.c() + " responseCode: " + responseCode.b());

        if (responseCode.b() == 0)
            return;
        Logger.error("purchase: " + responseCode.b());
        if (BillingManager.this.listener != null){
            listener.onError(responseCode.a());
        }
    }

    public void purchase(final Activity activity, final String sku, final PurchaseListener listener) {

        BillingManager.this.listener = listener;
        if (Settings.getInstance().isPurChase(sku)){
            if (listener != null){
                listener.onSuccess();
            }
            return;
        }

        if (billingClient == null || !billingClient.b()){
            if (BillingManager.this.listener != null){
                listener.onError("billingClient null hoặc chưa ready");
            }
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        e_2.a_2 params = e_2.c();
        params.b(skuList).c("inapp");
        billingClient.f(params.a(), new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsResponse(d_2 result, List<SkuDetails> skuDetailsList) {
                // Process the result
                SkuDetails skuDetailsTmp = null;
                if (result.b() == 0 && skuDetailsList != null &&
                        skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        Logger.info("sku name: " + skuDetails.c() + " price: " + skuDetails.b());
                        if (skuDetails.c().equals(sku)) {
                            skuDetailsTmp = skuDetails;
                            break;
                        }
                    }
                }
                if (skuDetailsTmp != null) {
                    launchPurchaseFlow(activity, skuDetailsTmp, listener);
                } else{
                    if (BillingManager.this.listener != null){
                        BillingManager.this.listener.onError("skuDetailsTmp null");
                    }
                }
            }
        });
    }

    public void queryPurchases() {
        if (billingClient == null || !billingClient.b()){
            return;
        }
        this.billingClient.e("inapp", new PurchasesCallback() {
            @Override
            public void onPurchasesResponse(d_2 dResult, List<Purchase> purchases) {
                if (dResult.b() == 0) {
                    for (Purchase purchase : purchases) {
                        for (String sku : purchase.d()) {
                            Settings.getInstance().setPurchase(sku, true);
                        }
                    }
                }
            }
        });
    }


}
