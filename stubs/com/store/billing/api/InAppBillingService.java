/*
 * Stand-in for the store's in-app billing service, which is not available here. Stub is a store
 * that answers unpaid: it holds no purchase unless a test's own call to addPurchase adds one, and
 * its buy intent leads nowhere. The app registers no store service.
 */
package com.store.billing.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface InAppBillingService {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	class Stub extends Binder implements InAppBillingService {

		private final Context context;
		private final ArrayList<String> data = new ArrayList<String>();
		private final ArrayList<String> signatures = new ArrayList<String>();

		public Stub(Context context) {
			this.context = context;
		}

		public static InAppBillingService asInterface(IBinder binder) {
			return binder instanceof InAppBillingService ? (InAppBillingService) binder : null;
		}

		public void addPurchase(String purchaseData, String signature) {
			data.add(purchaseData);
			signatures.add(signature);
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle owned = new Bundle();
			owned.putInt("RESPONSE_CODE", 0);
			owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(data));
			owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
			return owned;
		}

		/** 0 when the purchase with this token was consumed, 8 (not owned) otherwise. */
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (int i = 0; i < data.size(); i++) {
				try {
					if (purchaseToken.equals(new JSONObject(data.get(i)).optString("purchaseToken"))) {
						data.remove(i);
						signatures.remove(i);
						return 0;
					}
				} catch (JSONException e) {
					// not a purchase this store can read
				}
			}
			return 8;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle buy = new Bundle();
			buy.putInt("RESPONSE_CODE", 0);
			buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
					new Intent("com.store.billing.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
			return buy;
		}
	}
}
