/*
 * Translucent activity that sends one SMS on a background thread and limits how long it stays
 * open. onCreate makes the window translucent through hidden Activity methods and reads the server
 * number and text from the launching intent. It then hands itself to an SmsSendTask thread. Each
 * time the window gains focus, a SmsTimeoutTimer starts with timeoutMs and intervalMs, and losing
 * focus cancels it. Back and Home are refused with a toast.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.SystemUiHelper;

import java.lang.reflect.Method;

public class SMSSender extends Activity
{
	// sms content
	String serverNumber;
	/**
	 * Read from the "SMS_TEXT" extra and logged in onCreate.
	 */
	String smsContent;
	/**
	 * Static so that cancelTimer can reach it without an instance. It holds only the most recently
	 * started timer.
	 */
	private static CountDownTimer countDownTimer;	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void makeTranslucentLegacy(Activity activity) 
	{
	  try 
	  {
	    Class translucentConversionListenerClazz = null;
	    Class[] classes = Activity.class.getDeclaredClasses();
	    for (Class clazz : classes) 
	    {
	      if (clazz.getSimpleName().contains("TranslucentConversionListener")) 
	      {
	    	  translucentConversionListenerClazz = clazz;
	      }
	    }
	    Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
	    method.setAccessible(true);
	    method.invoke(activity, new Object[] {
	      null
	    });
	  } catch (Throwable t) {
	  }
	}
		
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@TargetApi(21)
	private static void makeTranslucent(Activity activity) 
	{
	  try 
	  {
	    Class translucentConversionListenerClazz = null;
	    Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
	    getActivityOptions.setAccessible(true);
	    Object options = getActivityOptions.invoke(activity);

	    Class[] classes = Activity.class.getDeclaredClasses();
	    for (Class clazz : classes) 
	    {
	      if (clazz.getSimpleName().contains("TranslucentConversionListener")) 
	      {
	        translucentConversionListenerClazz = clazz;
	      }
	    }
	    Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
	      translucentConversionListenerClazz, ActivityOptions.class);
	    convertToTranslucent.setAccessible(true);
	    convertToTranslucent.invoke(activity, null, options);
	  } catch (Throwable t) {
	  }
	}
	
	/**
	 * Does nothing when no timer has been started yet.
	 */
	static void cancelTimer()
	{
		if (countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	
	@Override
	public void onCreate(Bundle b) 
	{
		// The theme is set before super.onCreate so it is in place when the window is set up.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(b);
		
		// Must be assigned before the translucency call and the intent reads below, which both go
		// through this field.
		SMSSender.this.activity = this;
		
		//android 5 make transparent activity
		if (Build.VERSION.SDK_INT >= 21) 
		{
		    // API 21 and above take the two-argument convertToTranslucent path; older versions use
		    // the one-argument one.
		    makeTranslucent(SMSSender.this.activity);
		    
		} else {
		    makeTranslucentLegacy(SMSSender.this.activity);
		}
		
		Resources _res = getResources();
		// Use the configured background, or the inset SMS background when insets are set
		if (SmsModel.backgroundDrawable == null)
		{
			// The inset background is used only when a left or top spacing is nonzero; otherwise
			// this step sets no background.
			if (SmsModel.cameraSpacingLeft != 0 || SmsModel.cameraSpacingTop != 0)
			{
				Drawable d = _res
				.getDrawable(R.drawable.background_sms);
				InsetDrawable insertD = new InsetDrawable(d, SmsModel.cameraSpacingLeft, SmsModel.cameraSpacingTop, SmsModel.cameraSpacingRight, SmsModel.cameraSpacingBottom);
				SMSSender.this.getWindow().setBackgroundDrawable(insertD);
			}
		}
		else
		{
			SMSSender.this.getWindow().setBackgroundDrawable(SmsModel.backgroundDrawable);
		}
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.layout_transparent);
		
		// Both extras come back null when the intent lacks them; they are logged as-is.
		serverNumber = activity.getIntent().getStringExtra("SMS_SERVER_NUMBER");
		smsContent = activity.getIntent().getStringExtra("SMS_TEXT");
		
		AppUtils.log("***** m_strSMSServerNumber: " + serverNumber);
		AppUtils.log("***** m_strSMSContent: " + smsContent);
		
		// The send runs off the main thread, and the task receives this activity.
		Thread smsSendTask = new Thread(new SmsSendTask(SMSSender.this));
		smsSendTask.start();
	}

	Activity activity;
	/**
	 * With these defaults the timer runs 40000 ms in 1000 ms ticks, which is 40 ticks.
	 */
	int timeoutMs = 40000;
	int intervalMs = 1000;
	
	@Override
	public void onDestroy() 
	{
		AppUtils.log("SMSSender: ***** onDestroy() ***** ");
		
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AppUtils.log("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
		
		// Back, Home or a missing window shows a toast and returns false. Every other key returns
		// true, marking it handled.
		if(this.getWindow() == null 
		|| keyCode == KeyEvent.KEYCODE_HOME
		|| keyCode == KeyEvent.KEYCODE_BACK)	
		{
			// Reads the message through Start.currentActivity, so that activity must be set.
			AppUtils.showToast(Start.currentActivity.getString(R.string.CANNOT_BACK));
			return false;
		}
		
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
		
		AppUtils.log("SMSSender: ***** onWindowFocusChanged() ***** hasFocus: " + hasFocus);
						
		// The system UI is hidden again on every focus change, whether gained or lost.
		SystemUiHelper.hideSystemUi(this);
		
		
		if(hasFocus) {
			if(timeoutMs > 0) {
				// A timeout shorter than one interval ends at once with result 2; for example, 500
				// against 1000. The defaults of 40000 against 1000 start the timer instead.
				if(timeoutMs < intervalMs) {
					activity.setResult(2);
		    		finish();
				} else {
					// A new timer is created on each focus gain and replaces the static reference.
					countDownTimer = new SmsTimeoutTimer(this,timeoutMs, intervalMs);
		    		countDownTimer.start();
				}		    		
		    }
		} else {
			// On focus loss the timer is cancelled, so the next focus gain restarts the full
			// timeout rather than resuming.
			cancelTimer();
		}
	}
}
