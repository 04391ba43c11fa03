/*
 * The eight order values are kept as given and passed unchanged to sendPurchaseRequest; the task
 * also reads and writes Start's lastTimestamp and timeoutMs, so it is tied to the Start instance
 * passed in.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Server billing: shows the progress dialog, posts the purchase to the billing URL and polls the
 * reply for at most Start.timeoutMs. SUCCESS unlocks (UnlockThread); anything else, or no reply
 * in time, shows the failed screen (SmsFailedThread). Runs on the UI thread; the request runs on
 * a worker.
 */
final class BillingRequestTask implements Runnable
{
	private Start start;
	private String billingUrl;
	private String igpCode;
	private String profId;
	private String securityCode;
	private String priceMode;
	private String offlineProfile;
	private String downloadCode;

	BillingRequestTask(Start start, String billingUrl, String igpCode, String profId, String securityCode, String priceMode, String offlineProfile, String downloadCode) {
		this.start = start;
		this.billingUrl = billingUrl;
		this.igpCode = igpCode;
		this.profId = profId;
		this.securityCode = securityCode;
		this.priceMode = priceMode;
		this.offlineProfile = offlineProfile;
		this.downloadCode = downloadCode;
	}

	public final void run()
	{
		new ShowProgressRunnable(start, start.getString(R.string.MAINTEXT_LOADING)).run();
		new Thread(new Runnable() {
			public void run() {
				request();
			}
		}).start();
	}

	private void request()
	{
		if (Start.billingRequest == null) {
			// Created lazily once and reused by later billings, so its state carries over between
			// them.
			Start.billingRequest = new PurchaseRequest(SmsModel.getSimInfo());
		}
		PurchaseRequest request = Start.billingRequest;
		// Stamped just before sending, so the timeout covers the whole exchange.
		start.lastTimestamp = System.currentTimeMillis();
		request.sendPurchaseRequest(billingUrl, igpCode, profId, securityCode, priceMode, offlineProfile, downloadCode);
		// Polls every 100 ms until handleResponse returns true.
		while (!request.handleResponse())
		{
			if (System.currentTimeMillis() - start.lastTimestamp > start.timeoutMs)
			{
				AppUtils.log("HTTP billing: no reply in " + start.timeoutMs + " ms");
				// After a timeout the status is still read below to choose the next screen.
				request.cancelProgress();
				break;
			}
			try {
				// An interrupt is ignored; only a reply or the timeout ends the loop.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		start.postToUiThread();
		// Status 0 unlocks; every other status shows the failed screen.
		start.runOnUiThread(PurchaseRequest.getPurchaseStatus() == 0 ? new UnlockThread(this) : new SmsFailedThread(this));
	}
}
