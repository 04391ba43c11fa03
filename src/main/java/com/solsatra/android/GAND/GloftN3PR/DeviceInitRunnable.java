/*
 * Stores the wrapper's emulator id in the static SimDeviceInfo.emulatorError. SimDeviceInfo posts
 * this to the UI thread. If reading the id throws, it stores the fixed code "GL_EMU_001" instead.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

final class DeviceInitRunnable implements Runnable {
    
    DeviceInitRunnable(SimDeviceInfo device) {
    	
    }

	@Override
	public final void run() 
    {
	    try
        {
	        SimDeviceInfo.emulatorError = AndroidWrapper.getEmulatorId();
        }
        catch(Exception exception)
        {
        	SimDeviceInfo.emulatorError = "GL_EMU_001";
        }
    }
}
