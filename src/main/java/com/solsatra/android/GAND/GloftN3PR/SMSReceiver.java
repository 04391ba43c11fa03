/*
 * Handles incoming SMS broadcasts for the SMS unlock flow. When the game is already recorded as
 * unlocked and no send is pending, it only unregisters Start.smsReceiver from
 * Start.currentActivity. Otherwise it joins the message parts into one body and checks it three
 * ways, in order: as an unlock code, as an error reply, then as an IGP message. A valid code saves
 * the unlocked preference, switches the SMS screen to the silent unlocked layout and records a
 * purchase event. An error reply switches to the failed layout and stops SmsModel's pending
 * timers.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solsatra.android2d.igp.IgpManager;

public class SMSReceiver extends BroadcastReceiver
{	
	/**
	 * Belongs to this receiver instance and is overwritten on each validated message.
	 */
	private boolean gameUnlocked = false;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppUtils.log("********* SMSReceiver: onReceive() *********");
		// Both conditions are needed: while a send is pending, the receiver stays registered and
		// keeps parsing even after unlock.
		if(AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !Start.smsSendPending) 
		{
			AppUtils.log("********* SMSReceiver: Game was unlocked *********");
			
			try
			{
				if(Start.currentActivity != null)
				{
					Start.currentActivity.unregisterReceiver(Start.smsReceiver);
					// The flag is cleared only when unregisterReceiver did not throw.
					Start.receiverRegistered = false;
				}
			}
			catch(Exception e)
			{
				AppUtils.log("********* SMSReceiver: Cannot unregisterReceiver: Exception: " + e);
			}
		}
		else
		{
			try
			{							
				SmsMessage [] smsMsg = null;
				Bundle bundle = intent.getExtras();
				// The "pdus" extra carries one raw PDU per message part. Missing extras cause an
				// exception that the catch below logs.
				Object[] pdus = (Object[]) bundle.get("pdus");
				smsMsg = new SmsMessage[pdus.length];
				String body = "";
				
				// Parts are joined in array order; for example, "AB" and "CD" give "ABCD".
				for (int i=0; i < smsMsg.length; i++)
				{	        		    
					smsMsg[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
					body += smsMsg[i].getMessageBody().toString();
				}
				
				AppUtils.log("********* SMSReceiver: Unlock_Msg" + body);
				// Start.validateUnlockCode alone decides whether the body unlocks the game.
				gameUnlocked = Start.validateUnlockCode(body);
				
				//evaluate the unlock message
				if (gameUnlocked)
				{
					AppUtils.log(" ************************** SMSReceiver: Game now is unlocked ! ");
		        	
		        	// Once saved, later broadcasts take the first branch and only unregister.
		        	AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
		        	
		        	//show thank you screen to player
		        	Start.smsModel.setLayout(R.layout.layout_unlocked_silent);
		        	
		        	AnalyticsEvents.trackPurchaseEvent();
		        }
		        else if (AppUtils.isErrorMessage(body))
		        {
		        	AppUtils.log(" ************************** SMSReceiver: has error code in SMS from server ! ");
		        	
		        	//show failed alert and stop the pending timers
		        	Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
		        	// The retry timer is cancelled and its wait time set to -1. The refresh timer
		        	// below is also nulled, so a later check against null sees it as gone.
		        	if (SmsModel.billingEnabled && SmsModel.retryTimer != null){
		        		SmsModel.retryTimer.cancel();
		        		SmsModel.smsWaitTime = -1;
		        	}
		        	if(SmsModel.billingEnabled && SmsModel.refreshTimer != null){
		        		SmsModel.refreshTimer.cancel();
		        		SmsModel.refreshTimer = null;
		        	}
		        }
		        else if (AppUtils.isIgpMessage(body))
		        {
		        	boolean igpActive = IgpManager.active;
		        }
			}
			catch (Exception e)
			{
				// Any failure while parsing or updating the UI is logged and the broadcast is
				// otherwise dropped.
				AppUtils.log("********* SMSReceiver: Exception: " + e);
			}
		}
	}
	
}
