/*
 * Wraps a BillingClient for in-app products: requests that need the service go through
 * runWhenConnected, which starts a connection when none exists and runs tasks once setup ends,
 * passing whether it succeeded. Query results fill two caches, skuDetailsMap for product details
 * and purchases keyed by SKU, which checkOwnership and the getters read. doInappPurchase asks
 * prepareSkuDetails first, then launches the billing flow on the UI thread and parks its listener
 * until onPurchasesUpdated reports ownership. The onFinish error value is 1 after a failed
 * connection or query, 2 for an unowned SKU, otherwise 0 or null.
 */
package com.ixnovik.iap;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manager implements PurchasesUpdatedListener {

    /**
     * Mutable pair that remembers which listener waits on which SKU during a purchase flow.
     */
    private static class KeyValue<K, V> {
        public KeyValue(K k, V v) {
            key = k;
            value = v;
        }

        public K key;
        public V value;
    }

    /**
     * Read-only view of a cached SkuDetails; every getter delegates to the wrapped object.
     */
    public static class Details {
        
        public Details(SkuDetails skuDetails){
            this.skuDetails = skuDetails;
        }
        
        private final SkuDetails skuDetails;
        public String getDescription() {
            return skuDetails.getDescription();
        }

        public String getPrice() {
            return skuDetails.getPrice();
        }

        public String getTitle() {
            return skuDetails.getTitle();
        }
    }

    /**
     * Work deferred until connection setup ends; the flag tells whether the client reached the
     * connected state, so every implementation must handle false.
     */
    private static interface PendingTask {
        void run(boolean connectionSuccessful);
    }
    private Activity activity;

    /**
     * Listeners waiting for the next onPurchasesUpdated call, in launch order; that call answers
     * all of them and empties the list.
     */
    private ArrayList<KeyValue<String, Listener>> pendingPurchaseListeners;

    private BillingClient billingClient;

    /**
     * runWhenConnected reads this under the waitingTasks lock to choose between queueing,
     * connecting and running.
     */
    private int connectionState = 0; // 0 = disconnected, 1 = connecting, 2
                                     // connected
    private ArrayList<PendingTask> waitingTasks;

    /**
     * Receives the queued tasks when setup finishes so they can run after the lock is released.
     */
    private ArrayList<PendingTask> readyTasks;
    /**
     * Details per SKU from successful detail queries, wrapped so single get and put calls are
     * synchronized between query callbacks and readers.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    /**
     * Latest known purchase per SKU; a later purchase for the same SKU replaces the earlier one.
     */
    private HashMap<String, Purchase> purchases;

    public Manager(Activity activity) {
        this.activity = activity;
        readyTasks = new ArrayList<PendingTask>();
        purchases = new HashMap<String, Purchase>();
        pendingPurchaseListeners = new ArrayList<KeyValue<String, Listener>>();
        skuDetailsMap = Collections.synchronizedMap(new HashMap<String, SkuDetails>());
        // Registers this object as the PurchasesUpdatedListener, so purchase-flow results arrive
        // in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Must exist before connectBillingClient runs, since the setup callback and
        // runWhenConnected synchronize on this list.
        waitingTasks = new ArrayList<PendingTask>();
        connectBillingClient();
    }

    /**
     * Marks the state as connecting before starting; setup then sets 2 on OK or 0 otherwise and
     * hands every queued task that outcome, so a failed setup still answers each waiting caller.
     */
    private void connectBillingClient() {
        connectionState = 1;
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // Only resets the state; the next runWhenConnected call sees 0 and connects again.
                connectionState = 0;
            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                boolean ready = responseCode == BillingClient.BillingResponse.OK;
                synchronized (waitingTasks) {
                    if (ready) {
                        connectionState = 2;
                    } else {
                        connectionState = 0;
                    }
                    readyTasks.addAll(waitingTasks);
                    waitingTasks.clear();
                }
                // Runs each task in queue order with the same outcome.
                for (int i = 0; i < readyTasks.size(); ++i) {
                    readyTasks.get(i).run(ready);
                }
                readyTasks.clear();
            }
        });
    }

    /**
     * Decides under the lock: state 0 queues the task and starts a connection, 1 only queues it,
     * and 2 runs it at once with true. Running and connecting happen after the lock is released,
     * so a task's own code never runs while holding it.
     */
    private void runWhenConnected(PendingTask task) {
        boolean doRun = false;
        boolean doConnect = false;
        synchronized (waitingTasks) {
            switch (connectionState) {
            case 0:
                doConnect = true;
                waitingTasks.add(task);
                break;
            case 1:
                waitingTasks.add(task);
                break;
            case 2:
                doRun = true;
                break;
            }
        }

        if (doRun) {
            task.run(true);
        }

        if (doConnect) {
            connectBillingClient();
        }
    }

    /**
     * Runs inline when already on the main looper, otherwise posts to the activity's UI thread;
     * the billing flow is launched through here.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Answers one SKU from the purchases map: true with 0 when a purchase is recorded, false with
     * 2 when none is.
     */
    private void checkOwnership(String sku, Listener listener) {
        Purchase purchase = purchases.get(sku);
        if (purchase == null) {
            listener.onFinish(false, 2);
        } else {
            listener.onFinish(true, 0);
        }

    }

    /**
     * True only when every SKU has a cached entry; an empty array yields true, so
     * prepareSkuDetails answers at once without a query.
     */
    private boolean areSkuDetailsCached(String[] skus) {
        for (int i = 0; i < skus.length; ++i) {
            if (!skuDetailsMap.containsKey(skus[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queries owned in-app purchases and calls the listener once per requested SKU, so three SKUs
     * give three onFinish calls, or a single false with 1 when the connection or query fails.
     */
    public void checkInappPurchases(final String[] skus,
            final Listener listener) {
        runWhenConnected(new PendingTask() {

            @Override
            public void run(boolean connectionSuccessful) {
                if (!connectionSuccessful) {
                    if (listener != null) {
                        listener.onFinish(false, 1);
                    }
                    return;
                }
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
                    if (listener != null) {
                        listener.onFinish(false, 1);
                    }
                    return;
                }

                List<Purchase> purchases = result.getPurchasesList();
                // Forgets the requested SKUs first, so one the query no longer returns reads as
                // not owned; entries for other SKUs stay.
                for (int i = 0; i < skus.length; ++i) {
                    Manager.this.purchases.remove(skus[i]);
                }
                if (purchases != null) {

                    for (int i = 0; i < purchases.size(); ++i) {
                        Purchase purchase = purchases.get(i);
                        // Stores every returned purchase, including SKUs that were not requested.
                        Manager.this.purchases.put(purchase.getSku(), purchase);
                    }
                }

                if (listener != null) {
                    for (int i = 0; i < skus.length; ++i) {
                        checkOwnership(skus[i], listener);
                    }
                }

            }

        });
    }

    /**
     * Consumes the purchase with this token asynchronously; on success every cached purchase is
     * dropped, so ownership reads as absent until checkInappPurchases runs again.
     */
    public void consumePurchase(final String token, final Listener listener) {
        runWhenConnected(new PendingTask() {

            @Override
            public void run(boolean connectionSuccessful) {
                if (!connectionSuccessful) {
                    if (listener != null) {
                        listener.onFinish(false, null);
                    }
                    return;
                }
                billingClient.consumeAsync(token, new ConsumeResponseListener() {

                    @Override
                    public void onConsumeResponse(int responseCode,
                            String purchaseToken) {
                        boolean result = responseCode == BillingClient.BillingResponse.OK;
                        if (result) {
                            purchases.clear();
                        }
                        if (listener != null) {
                            listener.onFinish(result, null);
                        }
                    }
                });

            }

        });
    }

    /**
     * Fetches details first, then launches the flow whether or not that worked: with details it
     * passes the SkuDetails, otherwise the SKU and in-app type. The listener is answered later by
     * onPurchasesUpdated, or right away with false and 1 when the connection fails.
     */
    public void doInappPurchase(final String sku, final Listener listener) {
        prepareSkuDetails(new String[] { sku }, new Listener() {

            @Override
            public void onFinish(final boolean detailsReady, Object err) {
                runWhenConnected(new PendingTask() {

                    @Override
                    public void run(boolean connectionSuccessful) {
                        if (connectionSuccessful) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Registered before the flow is launched so the purchase
                                    // update finds it.
                                    pendingPurchaseListeners
                                            .add(new KeyValue<String, Listener>(
                                                    sku, listener));

                                    SkuDetails skuDetails = skuDetailsMap
                                            .get(sku);

                                    BillingFlowParams.Builder params = BillingFlowParams
                                            .newBuilder();
                                    if (detailsReady) {
                                        params.setSkuDetails(skuDetails);
                                    } else {
                                        params.setSku(sku).setType(
                                                BillingClient.SkuType.INAPP);
                                    }

                                    BillingFlowParams flowParams = params
                                            .build();

                                    // Drops the older purchase so the answer after the flow is
                                    // true only when the update delivers this SKU again.
                                    Manager.this.purchases.remove(sku);
                                    billingClient.launchBillingFlow(activity, flowParams);
                                }
                            });
                        } else {
                            listener.onFinish(false, 1);
                        }
                    }
                });
            }

        });
    }

    /**
     * Reads the token from the purchases map, so the SKU must have a recorded purchase.
     */
    public String getPurchaseToken(String sku){
        return purchases.get(sku).getPurchaseToken();
    }
    
    /**
     * Wraps whatever details are cached for the SKU; meant for use after prepareSkuDetails
     * reported true.
     */
    public Details getSkuDetails(String sku){
        return new Details(skuDetailsMap.get(sku));
    }

    /**
     * Records every delivered purchase regardless of the response code, then answers each waiting
     * listener from the map. A canceled flow with a null list reports false with 2, since
     * doInappPurchase removed that SKU's entry before launching.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                this.purchases.put(purchase.getSku(), purchase);
            }
        }

        // Report ownership to listeners waiting on a purchase flow
        for (int i = 0; i < pendingPurchaseListeners.size(); ++i) {
            KeyValue<String, Listener> pending = pendingPurchaseListeners.get(i);
            checkOwnership(pending.key, pending.value);
        }
        pendingPurchaseListeners.clear();
    }

    /**
     * Answers at once when all SKUs are cached; otherwise it queries them as in-app products and
     * caches each returned detail.
     */
    public void prepareSkuDetails(final String[] skus, final Listener listener) {
        if (areSkuDetailsCached(skus)) {
            if (listener != null) {
                listener.onFinish(true, null);
            }
        } else {

            runWhenConnected(new PendingTask() {

                @Override
                public void run(boolean connectionSuccessful) {
                    if (!connectionSuccessful) {
                        if (listener != null) {
                            listener.onFinish(false, null);
                        }
                        return;
                    }

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(Arrays.asList(skus)).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode,
                                List<SkuDetails> skuDetailsList) {
                            boolean detailsReady = responseCode == BillingClient.BillingResponse.OK;

                            if (detailsReady) {
                                // Cache sku details
                                for (int i = 0; i < skuDetailsList.size(); ++i) {
                                    SkuDetails details = skuDetailsList
                                            .get(i);
                                    skuDetailsMap.put(details.getSku(),
                                            details);
                                }
                            }

                            if (listener != null) {
                                // Reports true only if every requested SKU is now cached, so a
                                // query that returns two of three SKUs reports false while still
                                // caching those two.
                                listener.onFinish(
                                        areSkuDetailsCached(skus), null);
                            }
                        }
                    });
                }

            });
        }
    }
}
