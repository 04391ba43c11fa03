/*
 * Meant for a worker thread while callers wait on PaytmPayment.checksumPending; the default
 * "error" stays whenever the request throws.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Asks the wallet server to sign the order (JSON CHECKSUMHASH) and leaves the checksum in
 * PaytmPayment.checksum, or "error". checksumPending is cleared on every path.
 */
final class ChecksumRequestTask implements Runnable
{
	private String url;

	ChecksumRequestTask(String url) {
		this.url = url;
	}

	public final void run()
	{
		String hash = "error";
		try {
			hash = MerchantOrderTask.requestField(url, "CHECKSUMHASH");
		}
		finally {
			// The checksum is written before the flag clears, so a waiter that sees the flag drop
			// reads the final value; an exception from requestField still propagates after both
			// are set.
			PaytmPayment.checksum = hash;
			PaytmPayment.checksumPending = false;
		}
	}
}
