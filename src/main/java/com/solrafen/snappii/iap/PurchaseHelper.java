/*
 * Wraps the Play Billing client for subscription purchases. It connects, launches purchase flows,
 * checks each returned purchase's RSA signature against the configured public key, acknowledges
 * purchased items, and loads the user's subscriptions and product details into a PurchasesInfo.
 * startSetup creates the BillingClient, so it must run before the instance methods that use
 * mService. Purchase results arrive through onPurchasesUpdated and go to the listener stored by
 * the last launchPurchaseFlow call. queryPurchasedAsync chains asynchronous calls (active
 * subscriptions, then purchase history if none were verified, then product details) and ends in a
 * QueryInventoryFinishedListener callback, while the static helpers read the application's shared
 * PurchasesInfo, Config and AppInfo to answer subscription and trial questions and fill
 * placeholders in text.
 */
package com.solrafen.snappii.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * startSetup registers this object as the BillingClient's PurchasesUpdatedListener, so every
 * purchase update the client reports reaches onPurchasesUpdated, not only updates from flows
 * started here.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {
    /**
     * Gates logDebug only; Timber calls made directly elsewhere in the class are always logged.
     */
    private boolean mDebugLog = true;
    /**
     * Becomes true only after a successful connection. startSetup refuses to run once it is true,
     * but a failed connection leaves it false, so setup can be attempted again.
     */
    private boolean mSetupDone = false;
    /**
     * Read by checkNotDisposed and by the setup callback, which ignores connection results that
     * arrive once this is true.
     */
    private boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished when an async operation is marked in progress, instead of
     * disposing at once.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Both support flags are cleared on a failed connection; on success mSubscriptionsSupported
     * becomes true unconditionally, while mSubscriptionUpdateSupported follows the SUBSCRIPTIONS
     * feature check.
     */
    private boolean mSubscriptionsSupported = false;
    private boolean mSubscriptionUpdateSupported = false;
    private boolean mAsyncInProgress = false;
    /**
     * Lock object for mAsyncInProgress and mDisposeAfterAsync in disposeWhenFinished, so the check
     * and the deferred-dispose decision happen as one step.
     */
    private final Object mAsyncInProgressLock = new Object();
    private String mAsyncOperation = "";
    /**
     * Base64 text of an X.509-encoded RSA public key. When it is null or empty, isSignatureValid
     * rejects every purchase, so no purchase passes verification.
     */
    private String mSignatureBase64 = null;
    private boolean isSubscriptionsExpired = false;

    /**
     * Holds the application context taken in the constructor rather than the caller's context;
     * dispose sets it to null.
     */
    private Context mContext;
    /**
     * Created in startSetup and set to null when the service disconnects; methods other than
     * startSetup use it directly.
     */
    private BillingClient mService;
    /**
     * Replaced on each call of the ProductDetails launchPurchaseFlow, so the most recent listener
     * also receives any later onPurchasesUpdated results.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Only stores the key and context; no connection is made until startSetup is called.
     */
    public PurchaseHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
        logDebug("IAB helper created.");
    }

    public void enableDebugLogging(boolean enable) {
        checkNotDisposed();
        this.mDebugLog = enable;
    }

    /**
     * Turns the code from getSubscriptionStatus for the application's shared PurchasesInfo into a
     * label: 3 is that method's own expired marker, and -1 or any unlisted code becomes "not
     * purchased".
     */
    public static String getSubscriptionStatusString() {
        int status = getSubscriptionStatus(SnappiiApplication.getInstance().getPurchasesInfo());
        switch (status) {
            case Purchase.PurchaseState.PURCHASED:
                return "purchased";
            case Purchase.PurchaseState.PENDING:
                return "refunded";
            case 3:
                return "expired";
            case -1:
            default:
                return "not purchased";
        }
    }

    /**
     * Builds a new BillingClient with pending purchases enabled and this object as the update
     * listener, then connects asynchronously. The listener gets a result on the UI thread: 0 on
     * success, -1001 on a failed connection, and 3 if the service later disconnects. Throws if the
     * helper was disposed or setup already succeeded.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (this.mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        this.logDebug("Starting in-app billing setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        mService = BillingClient.newBuilder(mContext)
                .setListener((PurchasesUpdatedListener) this)
                .enablePendingPurchases()
                .build();
        mService.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (mDisposed) {
                    Timber.e("onServiceConnected when service is disposed");
                    return;
                }
                // A disconnect may have cleared mService before this callback ran, in which case
                // the result is dropped without notifying the listener.
                if (mService == null) {
                    return;
                }

                int response = billingResult.getResponseCode();
                String responseMsg = billingResult.getDebugMessage();

                // Any non-OK connection result is reported as -1001, which getResponseDesc maps to
                // the remote-exception message; the client's own response code and debug message
                // are only logged.
                if (response != BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        Utils.callOnUIThread(() -> listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing.")));
                    }
                    mSubscriptionsSupported = false;
                    mSubscriptionUpdateSupported = false;
                    Timber.e(responseMsg);
                    return;
                }

                mSubscriptionsSupported = true;
                mContext.getPackageName();
                // The SUBSCRIPTIONS feature check decides only mSubscriptionUpdateSupported; a
                // failed check does not stop setup from succeeding.
                BillingResult serviceResponse = mService.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if (serviceResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logDebug("Subscription re-signup AVAILABLE.");
                    mSubscriptionUpdateSupported = true;
                } else {
                    logDebug("Subscription re-signup not available.");
                    mSubscriptionUpdateSupported = false;
                }

                // mSetupDone is set before the listener is posted, so a listener that reads the
                // helper's state sees setup as done.
                mSetupDone = true;
                if (listener != null) {
                    Utils.callOnUIThread(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
                }
            }

            // Setting mService to null means later calls that use it, such as queryPurchasedAsync,
            // would dereference null until startSetup builds a new client.
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected.");
                mService = null;
                if (listener != null) Utils.callOnUIThread(() -> listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device.")));
            }
        });
    }


    /** Cleans up and shuts down the in-app billing service.
     *  Releases the context and closes the underlying service connection if it is ready.
     */
    public void dispose() throws IabAsyncInProgressException {
        // Clears the context first. The connection is closed only when the client reports itself
        // ready.
        mContext = null;
        if (mService.isReady()) {
            Timber.d("BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            mService.endConnection();
        }
    }

    /** Same as {@link #dispose()}, but only marks for disposal while an async operation is in progress. */
    public void disposeWhenFinished() {
        // Checking mAsyncInProgress and choosing between deferring and disposing happen under the
        // lock, so the flag cannot change in between.
        synchronized(mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                logDebug("Will dispose after async operation finishes.");
                mDisposeAfterAsync = true;
            }
            else {
                try {
                    dispose();
                }
                catch (IabAsyncInProgressException e) {
                    // not thrown by dispose()
                }
            }
        }
    }

    /**
     * Guard called first by public entry points such as startSetup and enableDebugLogging.
     */
    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }


    /**
     * Delegates to the five-argument overload with empty extra data.
     */
    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    /**
     * Launches the billing UI for one subscription product. It takes the first offer's token, so
     * productDetails must have at least one subscription offer. The outcome is delivered later
     * through onPurchasesUpdated to the given listener, not through this method.
     */
    public void launchPurchaseFlow(final Activity act, final ProductDetails productDetails, final OnIabPurchaseFinishedListener listener) {
        // Readiness is only logged here; the flow is still attempted when the client is not ready.
        if (!mService.isReady()) {
            Timber.e("launchBillingFlow: BillingClient is not ready");
        }
        // the first subscription offer is used for the purchase
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build());
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // The returned BillingResult only says whether the flow could start and is just logged;
        // the purchase result itself comes through onPurchasesUpdated.
        BillingResult responsePurchase = mService.launchBillingFlow(act, purchaseParams);
        Timber.d("launchBillingFlow: BillingResponse " + responsePurchase.getResponseCode() + " " + responsePurchase.getDebugMessage());
        // The listener is stored after the launch call, so it is in place before the asynchronous
        // purchase result can arrive on a later callback.
        mPurchaseListener = listener;
    }

    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) throws IabAsyncInProgressException {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Timber.d("onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Timber.e("onPurchasesUpdated: null purchase list");
                    IabResult iabResultInTime = new IabResult(-1002, "Null data in IAB result");
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(iabResultInTime, null);
                    }
                } else {
                    // Purchases with a bad or missing signature are dropped. If two purchases
                    // arrive and one verifies, only that one is reported and acknowledged.
                    List<Purchase> verifiedPurchases = verifiedPurchases(purchases);
                    // The failure branch needs a non-empty input list, so an OK result with an
                    // empty list is reported as success with an empty verified list.
                    if (verifiedPurchases.isEmpty() && !purchases.isEmpty()) {
                        Timber.e("onPurchasesUpdated: purchase signature verification failed");
                        if (mPurchaseListener != null) {
                            mPurchaseListener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed"), null);
                        }
                        break;
                    }
                    logDebug("Successful obtained purchases");
                    // The listener is notified before acknowledgement is requested, and it
                    // receives only verified purchases.
                    if(mPurchaseListener != null){
                        mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"), verifiedPurchases);
                    }
                    // Acknowledgement runs whether or not a listener is set.
                    processPurchases(verifiedPurchases);
                }

                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Timber.i("onPurchasesUpdated: User canceled the purchase");
                IabResult iabResultUserCanceled = new IabResult(-1005, "User cancelled");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(iabResultUserCanceled, null);
                }

                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Timber.i("onPurchasesUpdated: The user already owns this item");
                IabResult iabResultUserAlreadyOwns = new IabResult(-1012, "Item already owned");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(iabResultUserAlreadyOwns, null);
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Timber.e("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.");
                IabResult iabDeveloperError = new IabResult(-1013, "Developer error");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(iabDeveloperError, null);
                }
                break;
            // Every response code not listed above, such as SERVICE_UNAVAILABLE or ERROR, falls
            // through to -1008.
            default:
                Timber.e("Unknown purchase error");
                IabResult iabResultError = new IabResult(-1008, "Unknown error");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(iabResultError, null);
                }
        }
    }

    /**
     * Acknowledges every purchased item that has not been acknowledged yet.
     */

    private void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList != null) Timber.d("processPurchases: " + purchasesList.size() + " purchase(s)");
        else{
            Timber.d("processPurchases: with no purchases");
        }

        // Each purchase goes to handlePurchase in list order; the callers shown here pass only
        // lists already filtered by verifiedPurchases.
        for (Purchase purchase : purchasesList) {
            handlePurchase(purchase);
        }
    }

    /**
     * Returns a new list holding only non-null purchases whose signature verifies, in input order.
     * A null input yields an empty list, which callers treat the same as no purchases.
     */
    private List<Purchase> verifiedPurchases(List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null && isSignatureValid(purchase)) {
                    verified.add(purchase);
                } else {
                    Timber.e("Purchase signature verification failed");
                }
            }
        }
        return verified;
    }

    /**
     * Checks the purchase's signature over its original JSON text using the configured RSA public
     * key and SHA1withRSA. An empty key or signature, malformed Base64 (IllegalArgumentException)
     * or an unusable key (GeneralSecurityException) all give false rather than an exception.
     */
    private boolean isSignatureValid(Purchase purchase) {
        if (StringUtils.isEmpty(mSignatureBase64) || StringUtils.isEmpty(purchase.getSignature())) {
            return false;
        }
        try {
            // The key is decoded again on every call; nothing is cached between purchases.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // The signature covers the exact original JSON bytes in UTF-8, so the unparsed text
            // from getOriginalJson must be used rather than re-serialized purchase fields.
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e, "Purchase signature check error");
            return false;
        }
    }

    /**
     * Only PURCHASED items that are not yet acknowledged are acknowledged. PENDING purchases are
     * skipped here and are acknowledged only if a later update or query reports them as PURCHASED.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
    }

    /**
     * Turns each id into a product query entry of type SUBS, in the set's iteration order; every
     * id is treated as a subscription.
     */
    private List<QueryProductDetailsParams.Product> convertSubskinsToOldFormat(Set<String> skus) {
        List subsList = new ArrayList(skus);
        List<QueryProductDetailsParams.Product> nsubsList = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sub : (List<String>)subsList) {
            nsubsList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sub)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        }

        return nsubsList;
    }

    /**
     * Queries product details for the subscription ids only and adds each returned ProductDetails
     * to inv. The listener is always posted on the UI thread with the same inv: 0 for OK, 1 for
     * USER_CANCELED, and 6 for every other code, including the default branch.
     */
    public void querySKUDetailsAsync(Set<String> iapSkus, final Set<String> _subsSkus, final QueryInventoryFinishedListener _listener, PurchasesInfo inv) {
        List<QueryProductDetailsParams.Product>  subsList = convertSubskinsToOldFormat(_subsSkus);
        QueryProductDetailsParams subsSkuDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(subsList).build();
                mService.queryProductDetailsAsync(subsSkuDetailsParams, (_responseCode, skuDetails) -> {
                    int responseCode = _responseCode.getResponseCode();
                    String debugMessage = _responseCode.getDebugMessage();
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            Timber.i("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            // The expected count is the size of the requested subscription set and
                            // is used only for the log messages below.
                            int expectSkuDetailsCount = _subsSkus.size();
                            if (skuDetails == null) {
                                Timber.e("onSkuDetailsResponse: Expected " + expectSkuDetailsCount + ", Found null SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                            } else {
                                // Keyed by product id, so duplicate entries in the response count
                                // once when compared with the expected count.
                                Map<String, ProductDetails> skuDetailsMap = new HashMap();
                                for (ProductDetails skuDetail : skuDetails) {
                                    skuDetailsMap.put(skuDetail.getProductId(), skuDetail);
                                    inv.addSkuDetails(skuDetail);
                                }
                                int responseSkuDetailsCount = skuDetailsMap.size();
                                if (responseSkuDetailsCount == expectSkuDetailsCount) {
                                    Timber.i("onSkuDetailsResponse: Found " + responseSkuDetailsCount + " SkuDetails");
                                }else {
                                    Timber.e("onSkuDetailsResponse: Expected " + expectSkuDetailsCount + ", Found " + responseSkuDetailsCount + " SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                                }
                            }
                            // OK is reported even when the details list is null or fewer products
                            // came back than were requested; those cases are only logged.
                            IabResult iabResultOK = new IabResult(0, "Inventory refresh successful.");
                            Utils.callOnUIThread(() -> _listener.onQueryInventoryFinished(iabResultOK, inv));
                            break;
                        // These codes and the default branch build the same error result 6; they
                        // are split only by how they are grouped.
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            Timber.e("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            IabResult iabResultFatal = new IabResult(6, "Inventory refresh error.");
                            Utils.callOnUIThread(() -> _listener.onQueryInventoryFinished(iabResultFatal, inv));
                            break;
                        case BillingClient.BillingResponseCode.ERROR:
                        default:
                            Timber.e("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            IabResult iabResultError = new IabResult(6, "Inventory refresh error.");
                            Utils.callOnUIThread(() -> _listener.onQueryInventoryFinished(iabResultError, inv));
                            break;
                        // USER_CANCELED follows the default label in the source, but Java switch
                        // matching goes by value, so this case is still reached for that code.
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            Timber.i("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            IabResult iabResultCanceled = new IabResult(1, "Inventory refresh user cancelled.");
                            Utils.callOnUIThread(() -> _listener.onQueryInventoryFinished(iabResultCanceled, inv));
                    }
                });

    }

    /**
     * Queries the user's active subscriptions into a fresh PurchasesInfo, then continues
     * asynchronously. With at least one verified purchase, it stores and acknowledges them and
     * loads product details. Otherwise it checks subscription purchase history to set the expired
     * flag before loading details. Both branches end in querySKUDetailsAsync, which notifies the
     * listener.
     */
    public void queryPurchasedAsync(final Set<String> iapSkus, final Set<String> subSkus, final QueryInventoryFinishedListener listener)
      throws IllegalStateException, IabAsyncInProgressException {
        // As in launchPurchaseFlow, a client that is not ready is only logged and the query is
        // still issued.
        if (!mService.isReady()) {
            Timber.e("queryPurchases: BillingClient is not ready");
        }
        Timber.d("queryPurchases: SUBS");
        final PurchasesInfo purchasesInfo = new PurchasesInfo();
        final PurchasesResponseListener responseListener = (BillingResult result, List<Purchase> queriedPurchases) -> {
            int responseCode = result.getResponseCode();
            // Signature filtering comes before the response code check, so a non-OK result and an
            // OK result with no verified purchases both take the history branch.
            final List<Purchase> purchaseList = verifiedPurchases(queriedPurchases);
            if (responseCode == BillingClient.BillingResponseCode.OK && !purchaseList.isEmpty()) {
                // A verified active subscription marks the info as not expired even though the
                // field starts that way, keeping the state explicit.
                purchasesInfo.isSubscriptionsExpired = false;
                purchasesInfo.addPurchases(purchaseList);
                processPurchases(purchaseList);
                querySKUDetailsAsync(iapSkus, subSkus, listener, purchasesInfo);
            } else {
                // Get all purchase history associated with the current user.

                PurchaseHistoryResponseListener historyResponseListener = (BillingResult _result, List<PurchaseHistoryRecord> purchaseHistoryList) -> {
                    // Any history record, even one for a purchase that is no longer active, sets
                    // isSubscriptionsExpired; getSubscriptionStatus later reports this as 3 when
                    // there is no current subscription.
                    if (_result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Timber.d("purchaseList history");
                        if (!purchaseHistoryList.isEmpty()) {
                            purchasesInfo.isSubscriptionsExpired = true;
                        }
                    } else {
                        Timber.e("queryPurchaseHistoryAsync error");
                    }
                    // Product details are loaded even when the history query fails, so the
                    // caller's listener is still notified.
                    querySKUDetailsAsync(iapSkus, subSkus, listener, purchasesInfo);
                };

                mService.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType("subs").build(), historyResponseListener);
            }
        };
        // Only subscription purchases ("subs") are queried; one-time products are never loaded
        // into this PurchasesInfo.
        mService.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), responseListener);
    }

    /**
     * Turns a result code into "code:text". Codes at or below -1000 index the helper table by
     * -1000 - code, and other codes index the billing table directly. Anything outside either
     * table gets an "Unknown" suffix.
     */
    public static String getResponseDesc(int code) {

        String iab_msgs[] = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String iabhelper_msgs[] = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");


        // For example, -1003 gives index 3, "-1003:Purchase signature verification failed", while
        // -1013 gives index 13, past the 11 entries, so it returns "-1013:Unknown IAB Helper
        // Error". On the other side, 6 returns "6:Error" and 9 returns "9:Unknown".
        if (code <= -1000){
            int iab_index = -1000 - code;
            if (iab_index >= 0 && iab_index < iabhelper_msgs.length) return iabhelper_msgs[iab_index];
            else return String.valueOf(code) + ":Unknown IAB Helper Error";
        }
        else
            if (code < 0 || code >= iab_msgs.length) return String.valueOf(code) + ":Unknown";
            else return iab_msgs[code];
    }

    /**
     * Package-private and gated by mDebugLog, which enableDebugLogging sets.
     */
    void logDebug(String msg) {
        if (mDebugLog) Timber.d(msg);
    }

    /**
     * Replaces placeholders such as <product.id.price> or <currentSubscription.expirationDate>
     * with values from the shared PurchasesInfo and purchase config. The text is returned
     * unchanged when either is missing, and tokens with unknown fields are left in place. Each
     * distinct token is computed once, and String.replace then swaps every occurrence of it.
     */
    public static String replacePurchasesInfo(String text) {
        // Matches the smallest bracketed runs with no nested angle brackets, so in
        // "<<product.a.name>>" only "<product.a.name>" is matched.
        String REGEX = "<([^<>]+)>";
        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(text);
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return text;
        }
        PurchaseConfig purchaseConfig = config.getPurchaseConfig();
        PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
        if (purchasesInfo == null || purchaseConfig == null) {
            return text;
        }
        Map<String, String> replaces = new HashMap<>();
        while (matcher.find()) {
            String key = matcher.group(0);
            String[] parts = matcher.group(1).split("\\.");
            if (key.startsWith("<product.")) {
                String productId;
                String field;
                // Product ids may contain dots: "<product.com.x.price>" splits into four parts,
                // giving productId "com.x" and field "price". "<product.abc.name>" gives id "abc",
                // and a two-part token such as "<product.abc>" is skipped.
                if (parts.length > 3) {
                    productId = StringUtils.join(Arrays.copyOfRange(parts, 1, parts.length - 1), ".");
                    field = parts[parts.length - 1];
                } else if (parts.length == 3) {
                    productId = parts[1];
                    field = parts[2];
                } else{
                    continue;
                }
                // Details come only from what querySKUDetailsAsync stored, which covers
                // subscription ids from the config.
                ProductDetails skuDetails = purchasesInfo.getSkuDetails(productId);
                String price = Utils.getPriceFromProductDetails(skuDetails);
                if (skuDetails != null){
                    if ("price".equals(field)) {
                        replaces.put(key, price);
                    } else if ("localizedPrice".equals(field)) {
                        replaces.put(key, price);
                    } else if ("name".equals(field)) {
                        replaces.put(key, skuDetails.getTitle());
                    } else if ("description".equals(field)) {
                        replaces.put(key, skuDetails.getDescription());
                    } else if ("subscriptionRate".equals(field)) {
                        // For a product, subscriptionRate is filled with the product type string,
                        // and purchaseDate and expirationDate become empty strings.
                        replaces.put(key, skuDetails.getProductType());
                    } else if ("purchaseDate".equals(field)) {
                        replaces.put(key, "");
                    } else if ("expirationDate".equals(field)) {
                        replaces.put(key, "");
                    }
                }
                else {
                    // When no details were loaded for the id, the token becomes a fixed apology
                    // message whatever the field.
                    replaces.put(key, "I'm sorry but you do not have purchased products");
                }
            }
            if (key.startsWith("<currentSubscription.")) {
                // Only the second dot-separated part is used as the field, so
                // "<currentSubscription.name>" reads "name".
                String field = parts[1];
                ImmutableList<Purchase> subsList = getSubscriptions(purchasesInfo);

                // getSubscriptions returns null when there are no purchases at all and an empty
                // list when none are subscriptions; both give the no-subscription message.
                if (subsList == null || subsList.isEmpty()) {
                    replaces.put(key, "I'm sorry but you do not have purchased subscriptions");
                }
                else {
                    // The list is sorted by ascending purchase state, so a PURCHASED (1)
                    // subscription is picked ahead of a PENDING (2) one. Its first product id
                    // selects both the details and the config entry.
                    Purchase purchase = subsList.get(0);
                    String subscriptionId = purchase.getSkus().get(0);
                    ProductDetails skuDetails = purchasesInfo.getSkuDetails(subscriptionId);
                    String price = Utils.getPriceFromProductDetails(skuDetails);
                    Calendar purchaseStartDate = Calendar.getInstance();
                    purchaseStartDate.setTime(new Date(purchase.getPurchaseTime()));
                    Calendar purchaseEndDate = Calendar.getInstance();
                    purchaseEndDate.setTime(purchaseStartDate.getTime());
                    PurchaseConfig.Subscription subscription = purchaseConfig.getSubscription(subscriptionId);
                    // The end date is the purchase time plus one calendar month for "monthly" and
                    // plus one year for any other type. Calendar clamps the day, so a monthly
                    // purchase on January 31 expires on the last day of February.
                    if ("monthly".equals(subscription.getType())) {
                        purchaseEndDate.add(Calendar.MONTH, 1);
                    }
                    else {
                        purchaseEndDate.add(Calendar.YEAR, 1);
                    }
                    if ("price".equals(field)) {
                        replaces.put(key, price);
                    } else if ("localizedPrice".equals(field)) {
                        replaces.put(key, price);
                    } else if ("name".equals(field)) {
                        replaces.put(key, skuDetails.getTitle());
                    } else if ("description".equals(field)) {
                        replaces.put(key, skuDetails.getDescription());
                    } else if ("subscriptionRate".equals(field)) {
                        replaces.put(key, price);
                    } else if ("purchaseDate".equals(field)) {
                        replaces.put(key, DateTimeUtils.convertDateToLocalString(purchaseStartDate.getTime(), DataType.DATETIME));
                    } else if ("expirationDate".equals(field)) {
                        replaces.put(key, DateTimeUtils.convertDateToLocalString(purchaseEndDate.getTime(), DataType.DATETIME));
                    }
                }
            }
        }
        // replace values
        String result = text;
        // Map iteration order is unspecified, which does not matter because no replacement value
        // is itself a matched token of the same text.
        for (Map.Entry<String, String> entity : replaces.entrySet()) {
            String key = entity.getKey();
            String value = entity.getValue();
            Timber.d("Replace: "+key+":"+value);
            result = result.replace(key, value);
        }
        return result;
    }

    /**
     * Returns -1 when there is no info. Otherwise it returns the purchase state of the first
     * subscription after sorting. With no subscriptions it returns 3 if purchase history marked
     * them expired, and -1 if not. For example, no current subscriptions with
     * isSubscriptionsExpired true gives 3.
     */
    static int getSubscriptionStatus(PurchasesInfo purchasesInfo) {
        if (purchasesInfo == null) {
            return -1;
        }
        ImmutableList<Purchase> subsList = getSubscriptions(purchasesInfo);
        int purchState = -1;
        if (subsList != null && !subsList.isEmpty()) {
            purchState = ((Purchase) subsList.get(0)).getPurchaseState();
        }
        return (purchState != -1 || !purchasesInfo.isSubscriptionsExpired) ? purchState : 3;
    }

    /**
     * Keeps non-null purchases whose recorded type is "subs", sorted by
     * SUBSCRIPTION_STATE_COMPARATOR. Returns null instead of an empty list when the info is null
     * or holds no purchases at all.
     */
    private static ImmutableList<Purchase> getSubscriptions(PurchasesInfo purchasesInfo) {
        if (purchasesInfo != null) {
            List<Purchase> purchases = purchasesInfo.getAllPurchases();
            if (!purchases.isEmpty()) {
                return FluentIterable.from(purchases)
                        .filter((Predicate<Purchase>) purchase -> purchase != null &&
                                "subs".equals(purchasesInfo.getPurchaseType(purchase)))
                        .toSortedList(SUBSCRIPTION_STATE_COMPARATOR);
            }
        }
        return null;
    }


    /**
     * True only when the shared PurchasesInfo exists and holds at least one non-null purchase of
     * the given type in the PURCHASED state; pending purchases do not count.
     */
    private static boolean isPurchasedByType(final String type) {
        SnappiiApplication app = SnappiiApplication.getInstance();
        final PurchasesInfo purchasesInfo = app.getPurchasesInfo();
        return purchasesInfo != null ? !FluentIterable.from(purchasesInfo.getAllPurchases())
            .filter(new Predicate<Purchase>() {
                @Override
                public boolean apply(Purchase purchase) {
                    return purchase != null &&
                        type.equals(purchasesInfo.getPurchaseType(purchase))
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                }
            }).isEmpty() : false;
    }

    /**
     * Looks in the configured product ids first and then in the subscription ids; a null set is
     * skipped rather than treated as a match failure.
     */
    public static boolean containsInPurchaseConfig(PurchaseConfig purchaseConfig, String identifier) {
        boolean result = false;
        Set<String> products = purchaseConfig.getAllProductIds();
        if(products!=null){
            result = products.contains(identifier);
        }

        if (!result) {
            Set<String> subscriptions = purchaseConfig.getAllSubscriptionIds();
            if (subscriptions != null) {
                result = subscriptions.contains(identifier);
            }
        }

        return result;
    }

    /**
     * Checks the shared PurchasesInfo, which is only as fresh as the last inventory query stored
     * in the application.
     */
    public static boolean isSubscriptionPurchased() {
        return isPurchasedByType("subs");
    }

    /**
     * IAP counts as enabled once the application holds a PurchasesInfo, whatever it contains.
     */
    public static boolean isEnabledIap(){
        SnappiiApplication app = SnappiiApplication.getInstance();
        return app.getPurchasesInfo() != null;
    }

    /**
     * True when IAP is enabled, no subscription is PURCHASED, and either the user is anonymous or
     * there is no active, unexpired trial. An anonymous user is therefore blocked even during a
     * trial.
     */
    public static boolean isSubscriptionNotPurchasedAndTrialExpired(){
        return isEnabledIap() && !isSubscriptionPurchased() && (
                SnappiiApplication.getInstance().getUserInfo().isAnonymous()
                        || !isTrialEnabledAndNotExpired()
        );
    }

    /**
     * With no app module this returns false, so a missing module never counts as an expired trial.
     */
    public static boolean isTrialEnabledAndExpired() {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule == null) {
            return false;
        }
        else {
            AppInfo appInfo = appModule.getAppInfo();
            return isTrialEnabledAndExpired(appInfo);
        }
    }

    /**
     * Requires both an active IAP section and an expired trial; a null appInfo or IAP section
     * gives false.
     */
    public static boolean isTrialEnabledAndExpired(AppInfo appInfo) {
        AppInfo.IAP iap = appInfo == null ? null : appInfo.getIap();
        return iap != null && iap.isActive() && iap.isTrialExpired();
    }

    /**
     * With no app module this also returns false, so isSubscriptionNotPurchasedAndTrialExpired
     * treats that case as no usable trial.
     */
    public static boolean isTrialEnabledAndNotExpired() {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule == null) {
            return false;
        }
        else {
            AppInfo appInfo = appModule.getAppInfo();
            return isTrialEnabledAndNotExpired(appInfo);
        }
    }

    /**
     * Mirror of isTrialEnabledAndExpired(AppInfo) with the expiry test negated; both return false
     * when there is no active IAP section.
     */
    public static boolean isTrialEnabledAndNotExpired(AppInfo appInfo) {
        AppInfo.IAP iap = appInfo == null ? null : appInfo.getIap();
        return iap != null && iap.isActive() && !iap.isTrialExpired();
    }

    /**
     * "inapp" purchases are never loaded by queryPurchasedAsync, which queries only subscriptions,
     * so this depends on whatever else fills the shared PurchasesInfo.
     */
    public static boolean isAdRemovePurchased() {
        return isPurchasedByType("inapp");
    }

    /**
     * Picks loaded subscription details that the config marks available and that the user has not
     * PURCHASED (state 1), keyed by subscription type. Two available subscriptions with the same
     * type leave only the last one iterated. Returns an empty map when either argument is null.
     */
    public Map<String, ProductDetails> subscriptionsNotOwnedUser(final PurchasesInfo purchasesInfo, final PurchaseConfig purchaseConfig) {
        Map<String, ProductDetails> skuDetailsMap = new HashMap();
        if (purchasesInfo != null && purchaseConfig != null) {
            final Map<String, PurchaseConfig.Subscription> subscriptions = purchaseConfig.getSubscriptions();
            if (subscriptions != null && !subscriptions.isEmpty()) {
                for(ProductDetails skuDetails : purchasesInfo.getAllSkuDetails()){
                    if (skuDetails != null) {
                        String subId = skuDetails.getProductId();
                        if (subscriptions.containsKey(subId)) {
                            PurchaseConfig.Subscription subscription = (PurchaseConfig.Subscription) subscriptions.get(subId);
                            if (subscription.isAvailable()) {
                                Purchase purchase = purchasesInfo.getPurchase(subId);
                                boolean alreadyPurchased = purchase != null && purchase.getPurchaseState() == 1;
                                if (!alreadyPurchased) {
                                    skuDetailsMap.put(subscription.getType(), skuDetails);
                                }
                            }
                        }
                    }
                }
            }
        }

        return skuDetailsMap;
    }

    /**
     * Reads subscription and product ids from the current config and refreshes purchases through
     * queryPurchasedAsync. When the config or its purchase section is missing, both id sets stay
     * null.
     */
    public void updatePurchaseInfo(QueryInventoryFinishedListener listener) throws IllegalStateException, IabAsyncInProgressException {
        Set<String> subIds = null;
        Set<String> iapIds = null;
        Config config = SnappiiApplication.getConfig();
        if (config != null && config.getPurchaseConfig() != null) {
            PurchaseConfig purchaseConfig = config.getPurchaseConfig();
            subIds = purchaseConfig.getAllSubscriptionIds();
            iapIds = purchaseConfig.getAllProductIds();
        }

        queryPurchasedAsync(iapIds, subIds, listener);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * Called to notify that an in-app purchase finished.
         *
         * @param result The result of the purchase.
         * @param purchases The purchases (null if the purchase failed)
         */
        void onIabPurchaseFinished(IabResult result, List<Purchase> purchases);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * Called to notify that an inventory query operation completed.
         *
         * @param result The result of the operation.
         * @param inv The inventory.
         */
        void onQueryInventoryFinished(IabResult result, PurchasesInfo inv);
    }

    public interface OnIabSetupFinishedListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param result The result of the setup process.
         */
        void onIabSetupFinished(IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Sends the acknowledgement asynchronously; the result is only logged, with no retry and no
     * listener callback.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Timber.d("acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mService.acknowledgePurchase(acknowledgePurchaseParams, result -> Timber.d("acknowledgePurchase: " + result.getResponseCode() + " " + result.getDebugMessage()));
    }

    /**
     * Orders purchases by ascending state and is assigned in the static block at the end of the
     * class; getSubscriptions uses it to sort subscriptions.
     */
    private static final Comparator<Purchase> SUBSCRIPTION_STATE_COMPARATOR;

    static class PurchaseStateComparator implements Comparator<Purchase> {
        PurchaseStateComparator() {
        }

        /**
         * Subtracting the small purchase state constants (0, 1 or 2) cannot overflow, so the
         * difference is a valid comparison result.
         */
        public int compare(Purchase lhs, Purchase rhs) {
            return lhs.getPurchaseState() - rhs.getPurchaseState();
        }
    }

    static {
        // Runs when the class is initialized, before any static method that sorts subscriptions
        // can use the comparator.
        SUBSCRIPTION_STATE_COMPARATOR = new PurchaseStateComparator();
    }
}
