/*
 * Runs the wallet payment start-up off the main thread in three steps: get an order id, get a
 * checksum for that order, then hand both to the Paytm SDK. Each step waits by polling a
 * PaytmPayment flag every 50 ms. A missing or "error" result posts a failure task to the main
 * looper and ends the run.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

final class BillingTask implements Runnable
{
	private Activity activity;

	BillingTask(Activity activity) {
		this.activity = activity;
	}
	
	public final void run() 
	{
		 final Handler handler = new Handler(Looper.getMainLooper());
		 
		 // get Order ID
		 PaytmPayment.orderPending = true;
		 // Starts the order request on its own thread, clears orderId to "" and returns at once.
		 // The loop below then blocks this thread until orderPending turns false.
		 PaytmPayment.requestMerchantTransactionId();
		 try {
				while (PaytmPayment.orderPending) {
					Thread.sleep(50);
				}
			} catch (Exception e) {

			}
			
		 // An empty id and the literal "error" both count as failure. For example, orderId "error"
		 // posts BillingOrderFailedTask and the checksum step never runs.
		 if (PaytmPayment.orderId.equalsIgnoreCase("") || PaytmPayment.orderId.equalsIgnoreCase("error"))
		 {
			 handler.post(new BillingOrderFailedTask());
			 AppUtils.log("********* onStartBilling(): ORDER_ID : " + PaytmPayment.orderId);
			 return;
		 }
		 
		 
		 // get Checksum
		 PaytmPayment.checksumPending = true;
		 PaytmPayment.requestChecksum();
		 try {
				while (PaytmPayment.checksumPending) {
					Thread.sleep(50);
				}
			} catch (Exception e) {
				
			}
		 if (PaytmPayment.checksum.equalsIgnoreCase("") || PaytmPayment.checksum.equalsIgnoreCase("error")){
			 handler.post(new BillingChecksumFailedTask());
			 AppUtils.log("********* onStartBilling(): checkSumfromServer : " + PaytmPayment.checksum);
			 return;
		 }
		 
		 // Launch Paytm
		 String orderId = PaytmPayment.callbackUrl + "?ORDER_ID=" + PaytmPayment.orderId;
	 	AnalyticsEvents.trackScreenVisit(999999);
		Handler uiHandler = new Handler(Looper.getMainLooper());
		
					com.paytm.pgsdk.PaytmPGService service = com.paytm.pgsdk.PaytmPGService.getProductionService();
					AppUtils.log("********* onStartTransaction(): checkSumfromServer: "+ PaytmPayment.checksum);
					
					// Holds the same values requestChecksum sent, plus the returned CHECKSUMHASH.
					// Changing a value on one side only makes the two parameter sets differ.
					HashMap<String, String> paramMap = new HashMap<String, String>();
					
					paramMap.put("MID", PaytmPayment.merchantId);

					paramMap.put("ORDER_ID", PaytmPayment.orderId);

					paramMap.put("CUST_ID", PaytmPayment.customerId);

					paramMap.put("INDUSTRY_TYPE_ID", PaytmPayment.industryTypeId);

					paramMap.put("CHANNEL_ID", PaytmPayment.channelId);

					paramMap.put("TXN_AMOUNT", PaytmPayment.txnAmount);

					paramMap.put("WEBSITE", PaytmPayment.website);

					// Gets the raw joined string: orderId "42" gives callbackUrl + "?ORDER_ID=42".
					// requestChecksum sent the URL-encoded form of the same string.
					paramMap.put("CALLBACK_URL", orderId);
					
					paramMap.put("CHECKSUMHASH", PaytmPayment.checksum); 
					com.paytm.pgsdk.PaytmOrder
							order = new com.paytm.pgsdk.PaytmOrder(paramMap);
					service.initialize(order, null);
					service.startPaymentTransaction(this.activity, true, true, new PaytmCallback(activity));
			
					AppUtils.log("********* onStartBilling(): finish ");
	}
}
