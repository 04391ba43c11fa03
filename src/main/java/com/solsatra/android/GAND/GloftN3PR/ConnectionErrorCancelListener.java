/*
 * No-op cancel listener for the wallet's connection-error popup; cancelling changes no state.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

/**
 * Cancel listener of the wallet's connection-error popup; the popup is not cancelable and its
 * OK button and Back key close it, so there is nothing to do.
 */
final class ConnectionErrorCancelListener implements DialogInterface.OnCancelListener
{
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
	}
}
