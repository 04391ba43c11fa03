/*
 * Holds SMS purchase state as public static fields shared by other classes, so there is one copy
 * for the whole process and no instance is ever needed. A few accessors wrap it. isUnlocked and
 * isPrefilled read state kept elsewhere, in SmsModel and Start.
 */
package com.solsatra.android.GAND.GloftN3PR;

public class SMS {

	/**
	 * Starts as null, unlike the text fields above and below that start as empty strings.
	 */
	public static String smsNumber;
	public static String serverNumber = "";
	public static String smsText = "";
	public static boolean sending = false;
	public static boolean confirmed = false;
	public static int retryCount = 0;
	public static int errorCode;
	public static int resultCode;
	static boolean debugMode = false;
	public static String carrierName = "";
	public static boolean timeoutReached = false;
	public static boolean waitingReply = false;
	public static boolean registered = false;
	public static String operatorName = "";
	public static String deviceId = "";
	public static String simSerial = "";
	public static boolean smsEnabled;
	public static String pendingNumber = null;
	public static String pendingText = null;
	public static String pendingId = null;
	public static int smsPort = 0;
	public static int priority;
	public static boolean dialogShown = false;
	public static boolean ready = false;
	public static boolean DIGP, inPurchaseFlow, walletClosed, isFullLaunch, exitOnNewIntent, wapMode, smsFlowFlag;
	public static boolean simSelectionFlag, sfrDetected, isAvailableSim, fullGameStarted, walletSupported, walletSelected;
	public static boolean textMode, promoFlag, isInitingIGP, useLocalServer, smsFlag, sessionActive, popupShown, inSmsFlow;
	public static boolean hidePrice;
	public static int sfrCount, pageCount, countryMode, billCount;
	public static String priceLabel, priceText, serverUrl, purchaseResult;
	
	/**
	 * Delegates to SmsModel, so the unlocked state lives there, not in this class.
	 */
	public static boolean isUnlocked() {
		return SmsModel.isUnlocked();
	}

	public static boolean isSmsFlagSet() {
		return smsFlag;
	}

	/**
	 * Reads Start.smsPrefilled; this class keeps no copy of it.
	 */
	public static boolean isPrefilled() {
		return Start.smsPrefilled;
	}

	public static boolean isPriceHidden() {
		return hidePrice;
	}

	/**
	 * Nothing in the project blocks SMS sending.
	 */
	public static boolean isSmsBlocked() {
		return false;
	}
}
