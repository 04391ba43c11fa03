/*
 * MIDlet entry point that owns the single DrawUtil instance and maps the MIDlet lifecycle onto it.
 * startApp builds DrawUtil only while dw is null. It runs the one-time game setup only while
 * DrawUtil.appState is negative, and leaves appState at 0 afterward. Every startApp resumes dw and
 * every pauseApp pauses it. destroyApp sets appState back to -1 and clears dw, so the next
 * startApp repeats the whole setup.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android2d.service.ServiceManager;

import java.util.Random;

import javax.microedition.midlet.MIDlet;

public class GloftN3PR extends MIDlet
{
    public static DrawUtil dw;
    /**
     * Holds the most recently constructed MIDlet and is assigned in the constructor.
     */
    public static GloftN3PR instance = null;
    
    public GloftN3PR()
    {
        instance = this;
    }
    
    @Override
    public final void startApp()
    {
    	if (dw == null)
    	{
	        dw = new DrawUtil(this, javax.microedition.lcdui.Display.getDisplay(this));
	        // The screen size goes into GameConfig before the canvas dimensions below copy it.
	        GameConfig.screenWidth = dw.getWidth();
	        GameConfig.screenHeight = dw.getHeight();
	        // First start: size the canvas, seed the random generator and start the game loop
	        if (DrawUtil.appState < 0)
	        {
	            DrawUtil.canvasWidth = GameConfig.screenWidth;
	            DrawUtil.canvasHeight = GameConfig.screenHeight;
	            if (GameConfig.prepareOnStart)
	            {
	                DrawUtil.prepare();
	            }
	            // Seeds from the current time, reusing an existing Random instead of replacing it.
	            long currentTimeMillis = System.currentTimeMillis();
	            if (DrawUtil.random == null)
	            {
	                DrawUtil.random = new Random(currentTimeMillis);
	            }
	            else
	            {
	                DrawUtil.random.setSeed(currentTimeMillis);
	            }
	            DrawUtil.appState = 0;
	            // When runOnDisplay is set, dw runs through Display.callSerially, and only if a
	            // display exists; otherwise dw runs on its own thread.
	            if (GameConfig.runOnDisplay)
	            {
	                if (DrawUtil.display != null)
	                {
	                    javax.microedition.lcdui.Display.callSerially(dw);
	                }
	            }
	            else
	            {
	                new Thread(dw).start();
	            }
	        }
	        // Push notifications are initialized once for each new DrawUtil, not on every resume.
	        com.solsatra.android.GAND.GloftN3PR.PushNotification.PushNotification.init(this);
    	}

        // Runs on every startApp, including the first one after setup.
        dw.resume();
    }
    
    @Override
    public final void pauseApp()
    {
        dw.pause();
    }

    @Override
    public final void destroyApp()
    {
        // Does nothing when the MIDlet has already been destroyed and dw is null.
        if (dw != null) {
            if (DrawUtil.serviceManager != null) {
                ServiceManager.shutdown();
            }
            DrawUtil.appState = -1;
            dw = null;
        }
    }
}
