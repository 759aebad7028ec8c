/*
 * Background thread that reads owned in-app purchases from main.billing, checks each signature and
 * applies each purchase's effect. The hint product is consumed and hints are granted through
 * main.handler, while other product ids set flags on App.instance. Every outcome ends by posting
 * RestoreFinishRunnable to main.handler.
 */
package com.raltelio.free.game;

import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseRestoreThread extends Thread {

	
	final Main main;
	final ProgressDialog dialog;
	
	PurchaseRestoreThread(Main m, ProgressDialog d) {
		this.main = m;
		this.dialog = d;
	}
	
	public void run() {
        try {
        	// Without a billing object it sets purchasesFailed and still reaches the post in
        	// finally.
        	if(main.billing != null) {
        		Bundle ownedItems = main.billing.getPurchases(3, main.getPackageName(), "inapp", null);

        		ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"); 
        		
        		// The data and signature lists are paired by index.
        		for(int i = 0; i < dataList.size(); i++) {
        			String data = dataList.get(i);        			
        			// Only purchases that pass PurchaseVerifier take effect; a malformed JSON
        			// entry is logged and skipped without stopping the loop.
        			boolean valid = PurchaseVerifier.verify(data, signatureList.get(i));
        			
        			try {
        				if(valid) {
        					JSONObject json = new JSONObject(data);
        					String productId = json.getString("productId");
        					String purchaseToken = json.getString("purchaseToken");
        					if(productId.equals("5_hints")) {
        		        		int result = main.billing.consumePurchase(3, main.getPackageName(), purchaseToken);
        		        		// Hints are granted only when the consume call returns 0, and the
        		        		// grant is posted to main.handler rather than run on this thread.
        		        		if(result == 0) {
        		        			main.handler.post(new GrantHintsRunnable(this));
        		        		}
        					}
        					else if(productId.equals("pdma")) {
        						 App.instance.animated = true;
        					}
        					
        					// These are separate ifs, so they are checked for every verified
        					// product id.
        					if(productId.equals("elp")) {
        						App.instance.extraPackPurchased = true;
        					}
        					if(productId.equals("hardest")) {
        						App.instance.hardestPurchased = true;
        					}
        				}
        			}
        			catch(JSONException jsonException) {
        				jsonException.printStackTrace();
        			}
        		}
        		// Set only after the whole list is processed without an exception escaping.
        		main.purchasesLoaded = true;
        	}
        	else {
        		main.purchasesFailed = true;
        	}
        }
        catch(Exception exception) {
        	exception.printStackTrace();
        }
        finally {
        	// Posted after success, failure or any exception, so the finish step always runs.
        	main.handler.post(new RestoreFinishRunnable(this));
        }
	}
}
