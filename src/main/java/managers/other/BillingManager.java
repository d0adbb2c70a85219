/*
 * Connects the main activity to in-app billing through the Checkout library. The constructor
 * builds a Billing instance, starts an ActivityCheckout, registers one purchase flow and loads
 * three product inventories without waiting for them. The inventory callbacks fill the inApps,
 * subs and subsAndInApps fields, which the getAll*Skus methods read. checkPurchases queries
 * one-time purchases and, failing a match, continues to checkSubPurchases, which ends in makePro
 * or makeFree. checkSubAndInAppPurchases is a separate query that ends in makeSubscribed. The
 * hosting activity must forward activity results here and call onDestroy.
 */
package managers.other;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import managers.background.ThreadPoolManager;

import objects.Constants;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class BillingManager {
    public static String TAG = "managers.other.BillingManager";

    //Pure
    public static String pureSubAndInAppId = "sub432432432";

    /**
     * Only PurchaseListener compares against the pure ids; every inventory load, purchase query
     * and purchase request in this class uses the love ids.
     */
    public static String pureSubId = "monthly_sub";
    public static String pureInAppId = "432432432";

    //Love
    public static String loveSubAndInAppId = "sub528528";

    public static String loveSubId = "monthly_sub";
    public static String loveInAppId = "528528528";

    /**
     * Set by the inventory callbacks once their loads complete; until then they are null and the
     * getAll*Skus methods fall back to an empty list.
     */
    private Inventory.Product inApps;
    private Inventory.Product subs;
    /**
     * Holds a subscription product group, because loveSubAndInAppId is loaded with
     * ProductTypes.SUBSCRIPTION.
     */
    private Inventory.Product subsAndInApps;

    private Billing billing;
    public ActivityCheckout checkout;
    /**
     * Weak so this manager does not keep Main reachable; each use calls get() again, and most uses
     * sit in try blocks that absorb the NullPointerException a cleared reference would cause.
     */
    private WeakReference<Main> weakReference;

    /**
     * Order matters: billing must exist before Checkout.forActivity receives it, and
     * createPurchaseFlow must run before the request methods call checkout.getPurchaseFlow().
     * main.get() must be non-null here.
     */
    public BillingManager(WeakReference<Main> main) {
        this.weakReference = main;
        createBillingService();
        checkout = Checkout.forActivity(scanForActivity(main.get()), billing);
        checkout.start();
        checkout.createPurchaseFlow(new PurchaseListener());
        final Inventory inventory = checkout.makeInventory();
        // The three loads complete independently, so none of the product fields can be assumed set
        // when the constructor returns.
        inventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, loveInAppId), new InAppInventoryCallback());
        inventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.SUBSCRIPTION, loveSubId), new SubInventoryCallback());
        inventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.SUBSCRIPTION, loveSubAndInAppId), new SubAndInAppInventoryCallback());
    }

    /**
     * The check methods call this again if billing is null. The public key is read from resources
     * through the weak reference when the library asks for it.
     */
    private void createBillingService() {
        billing = new Billing(weakReference.get(), new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return weakReference.get().getString(R.string.love_pro_public);
            }
        });
    }

    /**
     * A PURCHASED one-time purchase with sku loveInAppId marks pro in Constants and in storage,
     * then calls makePro. No match, an exception in the loop, or a request error all continue to
     * checkSubPurchases.
     */
    public void checkPurchases() {
        Log.d(TAG, "checkPurchases");
        if (billing == null) {
            createBillingService();
        }
        try {
            billing.getRequests().getAllPurchases(ProductTypes.IN_APP, new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@Nonnull Purchases result) {
                    try {
                        for (Purchase purchase : result.list) {
                            Log.d(TAG, "Checking Purchases sku - " + purchase.sku);
                            Log.d(TAG, "Checking Purchases state - " + purchase.state);
                            if (purchase.state == Purchase.State.PURCHASED) {
                                if (purchase.sku.equals(loveInAppId)) {
                                    Log.d(TAG, "We have Purchase");
                                    Constants.proActivated = true;
                                    MusicService.localDataBase.putBoolean("pro_activated", true);
                                    makePro();
                                    // Returning here skips checkSubPurchases, so makeFree cannot
                                    // follow a found purchase.
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {e.printStackTrace(); }
                    checkSubPurchases();
                }

                @Override
                public void onError(int response, @Nonnull Exception e) { checkSubPurchases(); }
            });
        } catch (Exception e) {e.printStackTrace(); }
    }

    /**
     * A PURCHASED subscription with sku loveSubId activates pro. No match, a listener error or an
     * exception while sending the request all end in makeFree. makeFree does not clear
     * proActivated.
     */
    public void checkSubPurchases() {
        try {
            Log.d(TAG, "checkSubPurchases");
            if (billing == null) {
                createBillingService();
            }
            billing.getRequests().getAllPurchases(ProductTypes.SUBSCRIPTION, new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@Nonnull Purchases result) {
                    try {
                        for (Purchase purchase : result.list) {
                            Log.d(TAG, "Checking Purchases sku - " + purchase.sku);
                            Log.d(TAG, "Checking Purchases state - " + purchase.state);
                            if (purchase.state == Purchase.State.PURCHASED) {
                                Log.d(TAG, "Checking Subscription");
                                if (purchase.sku.equals(loveSubId)) {
                                    Log.d(TAG, "We have Subscription");
                                    Constants.proActivated = true;
                                    MusicService.localDataBase.putBoolean("pro_activated", true);
                                    makePro();
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {e.printStackTrace(); }
                    makeFree();
                }

                @Override
                public void onError(int response, @Nonnull Exception e) { makeFree(); }
            });
        } catch (Exception e) {e.printStackTrace(); makeFree(); }
    }

    /**
     * Receives the result of every purchase started through the checkout's purchase flow. Each
     * branch sets its Constants flag before calling makePro or makeSubscribed, because both
     * methods do nothing while that flag is false. The combined-id branches write nothing to
     * localDataBase, so only the in-memory flag records them. onError is left empty, so a failed
     * purchase changes no state.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            Log.d(TAG, "Purchase for 528 - " + purchase.sku);

            if (purchase.sku.equals(loveSubAndInAppId)) {
                Log.d(TAG, "Purchase Subscription and InApp - " + purchase.sku);
                Constants.subscriptionActivated = true;
                makeSubscribed();
            } else if (purchase.sku.equals(pureSubAndInAppId)) {
                Log.d(TAG, "Purchase Subscription and InApp - " + purchase.sku);
                Constants.subscriptionActivated = true;
                makeSubscribed();
            } else if (purchase.sku.equals(loveSubId)) {
                MusicService.localDataBase.putBoolean("pro_activated", true);
                Constants.proActivated = true;
                makePro();
            } else if (purchase.sku.equals(pureSubId)) {
                Log.d(TAG, "Purchase Subscription - " + purchase.sku);
                MusicService.localDataBase.putBoolean("pro_activated", true);
                Constants.proActivated = true;
                makePro();
            } else if (purchase.sku.equals(loveInAppId) || purchase.sku.equals(pureInAppId)) {
                Log.d(TAG, "Purchase In App - " + purchase.sku);
                MusicService.localDataBase.putBoolean("pro_activated", true);
                Constants.proActivated = true;
                makePro();
            } else {
                Log.d(TAG, "Unknown purchase sku - " + purchase.sku);
            }
        }

        @Override public void onError(int response, Exception e) { }
    }

    /**
     * The flag is reset first so it reflects only this query: it becomes true only for a PURCHASED
     * subscription with sku loveSubAndInAppId. Without a match it stays false and nothing else is
     * called; this path never reaches makeFree.
     */
    public void checkSubAndInAppPurchases() {
        try {
            Log.d(TAG, "checkSubAndInAppPurchases");

            Constants.subscriptionActivated = false;

            if (billing == null) {
                createBillingService();
            }

            billing.getRequests().getAllPurchases(ProductTypes.SUBSCRIPTION, new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@Nonnull Purchases result) {

                    try {
                        for (Purchase purchase : result.list) {
                            Log.d(TAG, "Checking Purchases sku - " + purchase.sku);
                            Log.d(TAG, "Checking Purchases state - " + purchase.state);
                            if (purchase.state == Purchase.State.PURCHASED) {
                                Log.d(TAG, "Checking Subscription and InApp");
                                if (purchase.sku.equals(loveSubAndInAppId)) {
                                    Log.d(TAG, "We have Subscription and InApp");
                                    Constants.subscriptionActivated = true;
                                    makeSubscribed();
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {e.printStackTrace(); }
                }

                @Override
                public void onError(int response, @Nonnull Exception e) { Constants.subscriptionActivated = false; }
            });
        } catch (Exception e) {e.printStackTrace();
            Constants.subscriptionActivated = false;
        }
    }

    /**
     * Runs initAdIfNeeded on the main-thread executor from ThreadPoolManager, so it may be called
     * from any thread. A cleared weak reference or any other failure is caught and logged.
     */
    public void makeFree() {
        try {
            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "makeFree");
                        weakReference.get().initAdIfNeeded();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Does nothing unless proActivated or subscriptionActivated is set. Otherwise it calls
     * hideAdIfNeeded and allows user-chosen orientation unless the stored "landscape_off" is true.
     * It then updates the menu and hides whichever pro views exist. Unlike makeFree it runs on the
     * caller's thread, and any exception silently stops the remaining steps.
     */
    public void makePro() {
        Log.d(TAG, "makePro");
        try {
            if (Constants.proActivated || Constants.subscriptionActivated) {
                weakReference.get().hideAdIfNeeded();
                if (!MusicService.localDataBase.getBoolean("landscape_off"))
                    weakReference.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                if (weakReference.get().menuView != null) {
                    weakReference.get().menuView.userDonated();
                    weakReference.get().menuView.configPro();
                }

                // Each view is null-checked on its own so one missing view does not skip the
                // others. A null toolbarHeaderView or innerContainerView still aborts through the
                // catch.
                if (weakReference.get().toolbarHeaderView.equalizerPro != null)
                    weakReference.get().toolbarHeaderView.equalizerPro.setVisibility(View.GONE);
                if (weakReference.get().innerContainerView.equalizerPro != null)
                    weakReference.get().innerContainerView.equalizerPro.setVisibility(View.GONE);
                if (weakReference.get().toolbarHeaderView.castPro != null)
                    weakReference.get().toolbarHeaderView.castPro.setVisibility(View.GONE);
            }
        } catch (Exception e) { }
    }

    /**
     * Only when subscriptionActivated is true: makePro sees the same flag, so the pro changes run
     * too, followed by radioPage.makeSubscribed.
     */
    public void makeSubscribed() {
        try {
            if (Constants.subscriptionActivated) {
                Log.d(TAG, "makeSubscribed");
                makePro();

                weakReference.get().radioPage.makeSubscribed();
            }
        } catch (Exception e) { }
    }

    /**
     * whenReady defers the purchase until billing is ready. The outcome reaches PurchaseListener
     * through the flow created in the constructor. The two request methods below differ only in
     * product type and sku.
     */
    public void requestPayment() {
        Log.d(TAG, "requestPayment");
        final String inAppId = loveInAppId;
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.IN_APP, inAppId, null, checkout.getPurchaseFlow());
            }
        });
    }

    public void requestSubPayment() {
        Log.d(TAG, "requestSubPayment");
        final String subId = loveSubId;
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.SUBSCRIPTION, subId, null, checkout.getPurchaseFlow());
            }
        });
    }

    public void requestSubAndInAppPayment() {
        Log.d(TAG, "requestSubAndInAppPayment");
        final String subId = loveSubAndInAppId;
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                // The combined product is bought as a subscription, matching how the inventory
                // load and checkSubAndInAppPurchases treat it.
                requests.purchase(ProductTypes.SUBSCRIPTION, subId, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * If newProducts has no group of this type, the field may become null. The size log then
     * throws into the empty catch, and the matching getter returns an empty list. The other two
     * callbacks behave the same way.
     */
    private class InAppInventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products newProducts) {
            try {
                Log.d(TAG, "InAppInventoryCallback onLoaded");
                inApps = newProducts.get(ProductTypes.IN_APP);
                Log.d(TAG, "Skus: " + inApps.getSkus().size());
            } catch (Exception e) { }
        }
    }

    private class SubInventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products newProducts) {
            try {
                Log.d(TAG, "SubInventoryCallback onLoaded");
                subs = newProducts.get(ProductTypes.SUBSCRIPTION);
                Log.d(TAG, "Sub Skus: " + subs.getSkus().size());
            } catch (Exception e) { }
        }
    }

    private class SubAndInAppInventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products newProducts) {
            try {
                Log.d(TAG, "SubAndInAppInventoryCallback onLoaded");
                subsAndInApps = newProducts.get(ProductTypes.SUBSCRIPTION);
                Log.d(TAG, "Sub and InApp Skus: " + subsAndInApps.getSkus().size());
            } catch (Exception e) { }
        }
    }

    /**
     * Returns true when requestCode belongs to one of this checkout's purchase flows, so the
     * activity can route the result to onActivityResult. resultCode is ignored, and any exception
     * yields false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode) {
        try {
            Log.d(TAG, "handleActivityResult");

            if (checkout.getPurchaseFlow(requestCode) != null) {
                Log.d(TAG, "handleActivityResult: " + requestCode);
                return true;
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Passes the result to checkout, which completes the pending flow and calls PurchaseListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.d(TAG, "onActivityResult: " + requestCode);
            checkout.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) { }
    }

    /**
     * Stops checkout when the activity is destroyed; nothing in this class starts it again.
     */
    public void onDestroy() { checkout.stop(); }

    /**
     * Returns the loaded in-app skus, or a new empty list if that inventory has not loaded or its
     * group was missing.
     */
    public List<Sku> getAllPaymentSkus() {
        try {
            List<Sku> result = inApps.getSkus();
            Log.d(TAG, "Skus: " + result.size());
            return result;
        } catch (Exception e) { }

        return new ArrayList<>();
    }

    public List<Sku> getAllSubsSkus() {
        try {
            List<Sku> result = subs.getSkus();
            Log.d(TAG, "Sub Skus: " + result.size());
            return result;
        } catch (Exception e) { }

        return new ArrayList<>();
    }

    public List<Sku> getAllSubsAndInAppsSkus() {
        try {
            List<Sku> result = subsAndInApps.getSkus();
            Log.d(TAG, "Sub and InApp Skus: " + result.size());
            return result;
        } catch (Exception e) { }

        return new ArrayList<>();
    }

    /**
     * Walks ContextWrapper base contexts until it reaches an Activity. It returns null for null
     * input or for a chain with no Activity. For example, a ContextThemeWrapper around an Activity
     * yields that Activity after one step.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        } else {
            return null;
        }
    }
}
