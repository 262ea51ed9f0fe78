// Stand-in for the Google Play billing library (com.android.billingclient, not served here): a record of a past purchase (this service has none).
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
