/*
 * Holds the wallet purchase state in static fields that the UI thread and the worker threads
 * share, and starts each network step. startPaytmPayment shows the purchasing screen and runs
 * BillingTask, which calls requestMerchantTransactionId and requestChecksum and waits on
 * orderPending and checksumPending. PaytmCallback then calls validateTransactionId.
 * parsePaytmProfile can replace the amount and merchant fields before those requests are built.
 * startPurchase is a separate entry that checks permissions, then either validates an existing
 * purchase or requests a new order.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Window;
import android.widget.Button;

import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.ScreenSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.microedition.midlet.MIDlet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class PaytmPayment
{
	/**
	 * Request fields for the wallet order. parsePaytmProfile may overwrite channelId, callbackUrl,
	 * merchantId, customerId, industryTypeId, website and txnAmount, so these starting values hold
	 * only until a profile is parsed.
	 */
	static String channelId = "WAP";
	static String callbackUrl =  "https://securegw.paytm.in/theia/paytmCallback";
	/**
	 * Set true by requestChecksum and polled by BillingTask. checksum reads "" until an answer
	 * replaces it.
	 */
	static boolean checksumPending = false;
	static String checksum = "";
	public static String currencyCode = "INR";
	public static String profileId = "2";
	private static String walletId = "1";
	public static String txnId = ""; //Transaction ID
	

	
	/**
	 * Set true by requestMerchantTransactionId. BillingTask spins until it turns false, then reads
	 * orderId.
	 */
	static boolean orderPending = false;
	/** Base URL of the wallet order, checksum and validation server. */
	static String iapBaseUrl = "https://iap.publisher.example/tryandbuy/";
	static String merchantId = "YOUR_PAYTM_MERCHANT_ID";
	static String customerId = "67890";
	static String industryTypeId = "Retail106";
	public static String orderId = "";
	public static String billingToken;
	public static String billingSignature;
	public static String billingNonce;
	public static String billingKey;
	/**
	 * priceText feeds startPurchase and displayPrice. txnAmount feeds the wallet order and
	 * checksum requests, and it is the field a profile's price element replaces.
	 */
	public static String priceText = "50";
	static String website = "APPPROD";
	public static String txnAmount = "50";
	public static String transactionId = "";
	public static String displayPrice = "Rs " + priceText;
	public static Activity currentActivity;
	public static int pendingLayoutId = -1;
	static boolean purchaseUnlocked;
	public static boolean isIndiaFlow = false;
	static String purchaseId="";
	/**
	 * Layout that startPaytmPayment saves for PaytmCallback to restore when the payment screen is
	 * left with back; -1 until then.
	 */
	static int pendingLayoutOnFail = -1;
	
	static void showLayout(int layoutId)
	{
		AppUtils.log("startLayoutSMS, layoutID: " + layoutId);
		AppUtils.log("Start.s_instStart.s_SMSModel: " + (Start.smsModel == null));
		// With changeSimDisabled false, the layout is not set here. The id is stored in
		// pendingLayoutId and the wrapper activity is brought forward with an explicit intent.
		if (!SmsModel.changeSimDisabled)
		{
			pendingLayoutId = layoutId;
			ComponentName serviceName = new ComponentName(SmsModel.appPackageName,
					SmsModel.wrapperActivity);
			Intent intent = new Intent();
			// SINGLE_TOP together with REORDER_TO_FRONT moves an existing instance of the wrapper
			// activity to the front instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setComponent(serviceName);
			MIDlet.current.startActivity(intent);
		}
		else
		{
			Start.smsModel.setLayout(layoutId);
		}
	}

	// always shows the failure screen; the argument is not used
	static void showFailedLayout(int layoutId)
	{
		showLayout(R.layout.layout_sms_sent_failed_india);
	}
	

	public static void parsePaytmProfile(String profile)
	{
				// Runs before parsing, so displayPrice follows priceText even when the XML is
				// malformed. A failure inside db.parse leaves every other field as it was.
				displayPrice = "Rs " + priceText;
				InputStream is = new ByteArrayInputStream(profile.getBytes());
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(is);
					doc.getDocumentElement().normalize();
					// Every element with this tag is checked, but only one whose type attribute
					// equals "wallet_paytm", ignoring case, is read. If several match, the last
					// one's values win.
					NodeList nodeList = doc.getElementsByTagName(AppUtils.XML_PROFILE_TAG);
					for (int temp = 0; temp < nodeList.getLength(); temp++) {
						Node nNode = nodeList.item(temp);
						Element profileInfo = (Element)nodeList.item(temp);
						if(profileInfo.getAttribute("type").equalsIgnoreCase("wallet_paytm"))
						{
							AppUtils.log("=============parse profile PAYTM==========");
							Element profileEl = (Element) profileInfo;
							walletId = profileEl.getAttribute("id");
							NodeList profileNodeList = nNode.getChildNodes();
							// Only direct child elements are read, and names match
							// case-sensitively. For example, a <price> child with text " 10 " sets
							// txnAmount to "10".
							for (int i = 0; i < profileNodeList.getLength(); i++) {
								Node profileNode = profileNodeList.item(i);

								if (profileNode.getNodeType() == Node.ELEMENT_NODE) {




									// Get Price
									if (profileNode.getNodeName().equals("price"))
									{
										String price = profileNode.getFirstChild().getNodeValue().trim();
										txnAmount = price;
										AppUtils.log("TXN_AMOUNT::::::::::: "+ txnAmount);
									}

									if (profileNode.getNodeName().equals("MID")) {
										merchantId = profileNode.getFirstChild().getNodeValue().trim();
										AppUtils.log("MID::::::::::: "+ merchantId);
									}

									if (profileNode.getNodeName().equals("CUST_ID")) {
										customerId = profileNode.getFirstChild().getNodeValue().trim();
										AppUtils.log("CUST_ID::::::::::: "+ customerId);
									}

									if (profileNode.getNodeName().equals("INDUSTRY_TYPE_ID")) {
										industryTypeId = profileNode.getFirstChild().getNodeValue().trim();
										AppUtils.log("INDUSTRY_TYPE_ID::::::::::: "+ industryTypeId);
									}

									if (profileNode.getNodeName().equals("CHANNEL_ID")) {
										channelId = profileNode.getFirstChild().getNodeValue().trim();
										AppUtils.log("CHANNEL_ID::::::::::: "+ channelId);
									}

									if (profileNode.getNodeName().equals("WEBSITE")) {
										website = profileNode.getFirstChild().getNodeValue().trim();
										AppUtils.log("WEBSITE::::::::::: "+ website);
									}

									if (profileNode.getNodeName().equals("CALLBACK_URL")) {
										callbackUrl = profileNode.getFirstChild().getNodeValue().trim();
										AppUtils.log("CALLBACK_URL::::::::::: "+ callbackUrl);
									}


								}
							}


						}



					}
				}
				catch (ParserConfigurationException e) {
					// Parse errors are only printed, and the method returns normally.
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		
	}


	private static void showConnectionError(Activity activity) {
		Dialog popup = new Dialog(activity);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.layout_error_connection_popup);

		popup.setOnKeyListener(new BackKeyDismissListener());
		// Because the dialog is not cancelable, the back key does not close it by itself. Key
		// events go to BackKeyDismissListener, and the OK button dismisses through
		// DialogDismissListener.
		popup.setCancelable(false);
		popup.setOnCancelListener(new ConnectionErrorCancelListener());
		((Button) popup.findViewById(R.id.button_ok))
				.setOnClickListener(new DialogDismissListener(popup));
		popup.show();
		return;
	}

	public static void startPurchase(Activity activity) {
		if (!AndroidWrapper.hasNetwork())
		{
			showConnectionError(activity);
			return;
		}
		currentActivity = activity;

		// If either permission check fails, this marks the SMS and India flows and asks for
		// permissions. It shows the purchasing screen only when autoStartGame is on and
		// changeSimDisabled is off. No request is sent on this call.
		if (!SmsFlowController.hasSendSmsPermission() || !SmsFlowController.hasReadPhoneStatePermission()) {
			ScreenSettings.fromSmsFlow = true;
			PaytmPayment.isIndiaFlow = true;
			if (SmsModel.autoStartGame && !SmsModel.changeSimDisabled) {
				PaytmPayment.showLayout(R.layout.layout_wallet_purchasing);
			}
			SmsFlowController.requestAllPermissions();

		} else if (purchaseId!= null && !purchaseId.equalsIgnoreCase(""))
		{
			// With a non-empty purchaseId no new order is made. transactionId is sent to the
			// validate endpoint on a worker thread.
			AnalyticsEvents.trackScreenVisit(777777);
			Start.smsModel.setLayout(R.layout.layout_wallet_purchasing);
			String params = "txnId=" + transactionId;
			String link_request = iapBaseUrl + "freecharge/validate.php?" + params;
			AppUtils.log("link_request ValidateTransctionAPI: " +  link_request);
			ValidateTransactionTask request = new ValidateTransactionTask(link_request);
			Thread mythread = new Thread(request);
			mythread.start();

		}else {
			// The new order uses priceText and profileId, not txnAmount and walletId. For example,
			// "50" and "2" give price=50&igp=<code>&offline_profile=<type>&profile=2.
			String params = "price=" + priceText + "&igp=" + SmsModel.getIgpCode() +"&offline_profile=" + Start.getProfileTypeOrDefault() + "&profile=" + profileId;
			String link_request = iapBaseUrl + "freecharge/?" + params;
			AppUtils.log("link_request getMerchantTransactionID: " +  link_request);
			FreechargeOrderTask request = new FreechargeOrderTask(link_request);
			Thread mythread = new Thread(request);
			mythread.start();
		}
	}
	
	public static void startPaytmPayment(Activity activity) {
		AppUtils.log("********* StartPayTMPayment() **********");
		
		
		if (!AndroidWrapper.hasNetwork())
		{
			showConnectionError(activity);
			return;
		}
		
		
	
		
		// Saved before the screen changes, so PaytmCallback can return to it on a back press.
		pendingLayoutOnFail = SmsModel.currentLayout;
		
		Start.smsModel.setLayout(R.layout.layout_wallet_purchasing);
		
		// BillingTask blocks while it polls, so it runs on its own thread rather than the
		// caller's.
		BillingTask mBillingLauncher = new BillingTask(activity);
		Thread mythread = new Thread(mBillingLauncher);
		mythread.start();
		return;
	}

	public static void requestMerchantTransactionId() {
		AppUtils.log("********* getMerchantTransactionID() **********");

		orderPending = true;
		orderId = "";

		// Values are joined without URL encoding. With txnAmount "50" and walletId "1" the query
		// ends in "&profile=1&system=android".
		String params = "price=" + txnAmount + "&igp=" + SmsModel.getIgpCode() +"&offline_profile=" + Start.getProfileTypeOrDefault() + "&profile=" + walletId+"&system=android";
		String link_request = iapBaseUrl + "paytm/?" + params;
		AppUtils.log("********* getMerchantTransactionID(): link_request: " +  link_request);
		MerchantOrderTask request = new MerchantOrderTask(link_request);
		Thread mythread = new Thread(request);
		mythread.start();
	}
	
	public static void requestChecksum() {
		AppUtils.log("********* getCheckSumfromServer() **********");
		checksumPending = true;
		checksum = "";
		String encodedURL = iapBaseUrl + "paytm/generateChecksum.php";
		
		// Only the callback value is URL-encoded, since it carries its own ? and =. For example,
		// ...?ORDER_ID=42 becomes ...%3FORDER_ID%3D42, while the other values are sent as they
		// are.
		String ORDER_ID = callbackUrl  + "?ORDER_ID=" + orderId;
		try {
			// UTF-8 support is required of every Java platform, so this exception is never thrown.
			ORDER_ID = URLEncoder.encode(ORDER_ID, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		String params =  "MID=" + merchantId + "&ORDER_ID=" + orderId +
				"&CUST_ID=" + customerId + "&INDUSTRY_TYPE_ID=" + industryTypeId + "&CHANNEL_ID=" + channelId
				+ "&TXN_AMOUNT=" + txnAmount + "&WEBSITE=" + website + "&CALLBACK_URL=" + ORDER_ID;
		
		String link_request = encodedURL + "?" + params;
		AppUtils.log("********* getCheckSumfromServer(): link_request: " +  link_request);
		ChecksumRequestTask request = new ChecksumRequestTask(link_request);
		Thread mythread = new Thread(request);
		mythread.start();
	}
	

	public static void validateTransactionId() {
	 	AppUtils.log("********* ValidationTransactionID() **********");
		// Sends txnId, the id from the payment response, whereas startPurchase's validation sends
		// transactionId.
		String params = "txnId=" + txnId;
		String link_request = iapBaseUrl + "paytm/validate.php?" + params;

		AppUtils.log("********* ValidationTransactionID(): link_request: " +  link_request);

		ValidateTransactionTask request = new ValidateTransactionTask(link_request);
		Thread mythread = new Thread(request);
		mythread.start();
	}
}
