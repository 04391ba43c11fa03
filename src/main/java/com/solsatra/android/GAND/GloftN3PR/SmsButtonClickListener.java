/*
 * One click handler for the SMS popup and billing buttons, choosing its action by view id. Cancel
 * and later close the confirm dialog and exit the app when the tag says exit; buy closes it and
 * calls onUnlockResult; try again makes sure SMS permission, and on multi-SIM devices phone-state
 * permission, is held before unlocking; change billing shows the failed-SMS layout.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.solsatra.android.wrapper.ScreenSettings;

import java.util.ArrayList;
import java.util.List;

final class SmsButtonClickListener implements View.OnClickListener 
{
	private SmsModel s;
	
	SmsButtonClickListener(SmsModel s)
	{
		this.s = s;
	}
	
	public final void onClick(View v)
	{
		int id = 0;
		String v_tag = null;
		try 
		{ 
			// If the tag is not a String, the cast below throws after the id is already read,
			// leaving v_tag null so the exit branch never fires.
			id = v.getId();
			v_tag = (String)v.getTag();
		} 
		catch (Exception e) {}
		
		switch(id)
		{
			case R.id.button_cancel_popup:
			case R.id.button_popup_confirm_later:
				if (SmsModel.confirmDialog != null) 
				{
					SmsModel.confirmDialog.dismiss();
				}
				if ((v_tag != null) && (v_tag.toString().equalsIgnoreCase("exit")))
				{
					Start.currentActivity.exitApp();
				}
				break;
			case R.id.button_popup_confirm_buy:
				if (SmsModel.confirmDialog != null) 
				{
					SmsModel.confirmDialog.dismiss();
				}
				this.s.onUnlockResult();
				break;
			case R.id.button_sms_try_again:
				if (SmsModel.confirmDialog != null)
				{
					SmsModel.confirmDialog.dismiss();
				}
				// Without SMS permission it shows the sending layout and sets fromSmsFlow before
				// requesting the permission; no unlock is attempted on this path.
				if (!SmsFlowController.hasSendSmsPermission()) 
				{
					AppUtils.log("setLayout(R.layout.layout_sms_sending) 6");
					Start.currentActivity.smsModel.setLayout(R.layout.layout_sms_sending);
					ScreenSettings.fromSmsFlow = true;
					SmsFlowController.requestSmsPermission();
				} 
				else 
				{
					// Phone-state permission is requested only with more than one SIM, when it is
					// not yet held and Start allows requests; in every other case the unlock goes
					// ahead.
					if (SimUtils.getSimCount() > 1 && !SmsFlowController.hasReadPhoneStatePermission() && Start.canRequestPermissions) 
					{
						List<String> permissions = new ArrayList<String>();
						permissions.add(Manifest.permission.READ_PHONE_STATE);
						String[] permissionsArray = null;
						if (permissions.size() > 0) {
							permissionsArray = (String[]) permissions.toArray(new String[permissions.size()]);
						}
						if (permissionsArray != null)
						{
							Start.currentActivity.requestPermissions(permissionsArray, 0);
						}
					} 
					else 
					{
						this.s.onUnlockResult();
					}
				}
				break;
			case R.id.button_sms_change_billing:
				if (SmsModel.confirmDialog != null)
				{
					SmsModel.confirmDialog.dismiss();
				}
				this.s.setLayout(R.layout.layout_sms_sent_failed_india);
				break;
			case 555:
				// Only on API levels above 28 does this open the system internet-connectivity
				// panel; on older levels the click does nothing.
				if(Build.VERSION.SDK_INT > 28) 
				{
					Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
					Start.currentActivity.startActivityForResult(intent, 123654);
				}
				break;
			default:
				// do nothing
		}
	}
}
