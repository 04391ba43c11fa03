/*
 * Picks a screen profile for the device's pixel size, then starts the game activity after pushing
 * that profile's canvas size, scale and viewport into the MIDlet and Canvas statics. The
 * constructor stores the activity, the model and size lists and the package prefix in static
 * fields, so it has to run before launchGame. launchGame turns the reported size to the configured
 * orientation, may move the navigation bar height between the axes, flags listed devices, adds one
 * default profile and asks findProfileIndex for an index. findProfileIndex tries three passes in
 * turn: the smallest qualifying scale, an exact lookup in one of four alignment tables, and the
 * profile that leaves the least screen uncovered. The chosen profile's class name then retargets
 * the activity's intent, which is started.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

/**
 * Every field is static, so the constructor's arguments reach every later static call, and
 * building a second instance overwrites what the first one stored.
 */
public final class MultiScreenLauncher
{
  static float minRatio = 0.010000F;
  
  /**
   * Base size that the alignment pass of findProfileIndex looks for among profile data sizes.
   * Either order is accepted, so a profile with data 800x480 or one with 480x800 qualifies as the
   * base profile.
   */
  private static int baseWidth = 800;
  private static int baseHeight = 480;
  
  /**
   * Data size of the single profile that launchGame builds and appends. Set these before
   * launchGame runs, because the profile takes its values at that moment and does not read them
   * again later.
   */
  public static int defaultWidth = 800;
  public static int defaultHeight = 480;
  /**
   * Joined to gamePackagePrefix with a dot to form the activity class name that the launch intent
   * targets. It is read only when launchGame builds its profile, so a later change has no effect
   * on that run.
   */
  public static String activityClassSuffix = "";
  
  /**
   * Set by the constructor and read by getScreenInches, getNavigationBarHeight and the launch
   * step. launchGame calls getNavigationBarHeight before any null check, and unless the model is
   * in that method's exclusion list this dereferences activity, so the constructor must come
   * first.
   */
  private static Activity activity;
  private static String gamePackagePrefix;
  
  // Each row: screen width, screen height, canvas width, canvas height, scale, translate x, translate y
  private static float[][] landscapeAlignTable = { { 640.0F, 480.0F, 800.0F, 480.0F, 0.8000F, 0.0F, 0.0F },
                                                  { 782.0F, 480.0F, 800.0F, 491.0F, 0.9800F, 0.0F, 0.0F },
                                                  { 791.0F, 480.0F, 800.0F, 485.0F, 0.9900F, 0.0F, 0.0F },
                                                  { 800.0F, 480.0F, 800.0F, 480.0F, 1.0F, 0.0F, 0.0F },
                                                  { 854.0F, 480.0F, 854.0F, 480.0F, 1.0F, 0.0F, 0.0F },
                                                  { 960.0F, 480.0F, 800.0F, 480.0F, 1.0F, 0.0F, 0.0F },
                                                  { 896.0F, 540.0F, 800.0F, 480.0F, 1.1200F, 0.0F, 0.0F},
                                                  { 897.0F, 540.0F, 800.0F, 480.0F, 1.1200F, 0.0F, 0.0F},
                                                  { 960.0F, 540.0F, 854.0F, 480.0F, 1.1300F, 0.0F, 0.0F},
                                                  { 960.0F, 640.0F, 800.0F, 480.0F, 1.2000F, 0.0F, 0.0F},
                                                  { 1024.0F, 552.0F, 854.0F, 480.0F, 1.150F, 0.0F, 0.0F},
                                                  { 1024.0F, 580.0F, 847.0F, 480.0F, 1.210F, 0.0F, 0.0F},
                                                  { 1024.0F, 600.0F, 820.0F, 480.0F, 1.25F, 0.0F, 0.0F},
                                                  { 1024.0F, 672.0F, 800.0F, 480.0F, 1.280F, 0.0F, 0.0F},
                                                  { 1024.0F, 720.0F, 800.0F, 480.0F, 1.280F, 0.0F, 0.0F},
                                                  { 1024.0F, 768.0F, 800.0F, 480.0F, 1.2800F, 0.0F, 0.0F},
                                                  { 1196.0F, 720.0F, 800.0F, 480.0F, 1.5F, 0.0F, 0.0F},
                                                  { 1196.0F, 768.0F, 800.0F, 480.0F, 1.5F, 0.0F, 0.0F},
                                                  { 1196.0F, 800.0F, 800.0F, 480.0F, 1.5F, 0.0F, 0.0F},
                                                  { 1202.0F, 720.0F, 800.0F, 480.0F, 1.5F, 0.0F, 0.0F},
                                                  { 1216.0F, 800.0F, 800.0F, 480.0F, 1.52F, 0.0F, 0.0F},
                                                  { 1217.0F, 720.0F, 812.0F, 480.0F, 1.5F, 0.0F, 0.0F},
                                                  { 1280.0F, 720.0F, 854.0F, 480.0F, 1.5F, 0.0F, 0.0F},
                                                  { 1280.0F, 736.0F, 835.0F, 480.0F, 1.540F, 0.0F, 0.0F},
                                                  { 1280.0F, 752.0F, 817.0F, 480.0F, 1.570F, 0.0F, 0.0F},
                                                  { 1280.0F, 768.0F, 800.0F, 480.0F, 1.6F, 0.0F, 0.0F},
                                                  { 1280.0F, 800.0F, 800.0F, 480.0F, 1.6F, 0.0F, 0.0F},
                                                  { 1280.0F, 960.0F, 800.0F, 480.0F, 1.6F, 0.0F, 0.0F},
                                                  { 1366.0F, 768.0F, 854.0F, 480.0F, 1.6F, 0.0F, 0.0F},
                                                  { 1440.0F, 816.0F, 847.0F, 480.0F, 1.7F, 0.0F, 0.0F},
                                                  { 1440.0F, 828.0F, 833.0F, 480.0F, 1.73F, 0.0F, 0.0F},
                                                  { 1440.0F, 900.0F, 800.0F, 480.0F, 1.8F, 0.0F, 0.0F},
                                                  { 1794.0F, 1080.0F, 800.0F, 480.0F, 2.25F, 0.0F, 0.0F},
                                                  { 1800.0F, 1080.0F, 800.0F, 480.0F, 2.25F, 0.0F, 0.0F},
                                                  { 1836.0F, 1080.0F, 817.0F, 480.0F, 2.25F, 0.0F, 0.0F},
                                                  { 1920.0F, 1080.0F, 854.0F, 480.0F, 2.25F, 0.0F, 0.0F},
                                                  { 1920.0F, 1104.0F, 835.0F, 480.0F, 2.3F, 0.0F, 0.0F},
                                                  { 1920.0F, 1128.0F, 817.0F, 480.0F, 2.35F, 0.0F, 0.0F},
                                                  { 1920.0F, 1152.0F, 800.0F, 480.0F, 2.4F, 0.0F, 0.0F},
                                                  { 1920.0F, 1196.0F, 800.0F, 480.0F, 2.4F, 0.0F, 0.0F},
                                                  { 1920.0F, 1200.0F, 800.0F, 480.0F, 2.4F, 0.0F, 0.0F},
                                                  { 1920.0F, 1280.0F, 800.0F, 480.0F, 2.4F, 0.0F, 0.0F},
                                                  { 2048.0F, 1536.0F, 800.0F, 480.0F, 2.56F, 0.0F, 0.0F},
                                                  { 2392.0F, 1440.0F, 800.0F, 480.0F, 3.0F, 0.0F, 0.0F},
                                                  { 2560.0F, 1440.0F, 854.0F, 480.0F, 3.0F, 0.0F, 0.0F},
                                                  { 2560.0F, 1504.0F, 817.0F, 480.0F, 3.14F, 0.0F, 0.0F},
                                                  { 2560.0F, 1532.0F, 800.0F, 480.0F, 3.2F, 0.0F, 0.0F},
                                                  { 2560.0F, 1600.0F, 800.0F, 480.0F, 3.2F, 0.0F, 0.0F},
                                                  { 2880.0F, 1440.0F, 854.0F, 480.0F, 3.0F, 0.0F, 0.0F},
                                                  { 2960.0F, 1440.0F, 800.0F, 480.0F, 3.0F, 0.0F, 0.0F},
                                                  { 3840.0F, 2160.0F, 854.0F, 480.0F, 4.5F, 0.0F, 0.0F},
                                                   {1560.0F  , 720.0F , 800.0F , 480.0F , 1.950F    , 0.0F    , 0.0F},
                                                   {1440.0F  , 720.0F , 800.0F , 480.0F , 1.800F    , 0.0F    , 0.0F},
                                                   {3200.0F  , 1440.0F , 800.0F , 480.0F , 4.00F    , 0.0F    , 0.0F},
                                                   {2400.0F  , 1080.0F , 800.0F , 480.0F , 3.0F    , 0.0F    , 0.0F},
                                                   {2280.0F  , 1080.0F , 800.0F , 480.0F , 2.85F    , 0.0F    , 0.0F},
                                                   {2160.0F  , 1080.0F , 800.0F , 480.0F , 2.7F    , 0.0F    , 0.0F},
                                                  {2255.0F  , 1080.0F , 800.0F , 480.0F , 2.818F    , 0.0F    , 0.0F},
                                                  {2388.0F  , 1080.0F , 800.0F , 480.0F , 2.985F    , 0.0F    , 0.0F},
                                                  {1507.0F  , 720.0F , 800.0F , 480.0F , 1.883F    , 0.0F    , 0.0F},
                                                  {2272.0F  , 1080.0F , 800.0F , 480.0F , 2.845F    , 0.0F    , 0.0F},
                                                  {1381.0F  , 720.0F , 800.0F , 480.0F , 1.726F    , 0.0F    , 0.0F},
                                                  {1520.0F  , 720.0F , 800.0F , 480.0F , 2.111F    , 0.0F    , 0.0F},
                                                  {2340.0F  , 1080.0F , 800.0F , 480.0F , 2.925F    , 0.0F    , 0.0F},
                                                  {2325.0F  , 1080.0F , 800.0F , 480.0F , 2.906F    , 0.0F    , 0.0F},
                                                  {2282.0F  , 1080.0F , 800.0F , 480.0F , 2.852F    , 0.0F    , 0.0F},
                                                  {1465.0F  , 720.0F , 800.0F , 480.0F , 1.830F    , 0.0F    , 0.0F},
                                                  {2266.0F  , 1080.0F , 800.0F , 480.0F , 2.830F    , 0.0F    , 0.0F},
                                                  {2131.0F  , 1080.0F , 800.0F , 480.0F , 2.663F    , 0.0F    , 0.0F}
    };

        
      /**
       * Used in place of landscapeAlignTable when ScreenSettings.singleAxisAlignAlt is set, with
       * the same column layout. Several rows here give a canvas taller than 480, for example
       * 886x594 for a 1196x800 screen. Only sizes listed here can match, because the lookup
       * compares exact screen sizes and never interpolates.
       */
      private static float[][] landscapeAlignTableAlt = { { 640.0F  , 480.0F , 800.0F , 600.0F , 0.8000F    , 0.0F    , 0.0F},
                                                          { 782.0F  , 480.0F , 800.0F , 491.0F , 0.9800F    , 0.0F    , 0.0F},
                                                          { 800.0F  , 480.0F , 800.0F , 480.0F , 1.0F    , 0.0F    , 0.0F},
                                                          { 854.0F  , 480.0F , 854.0F , 480.0F , 1.0F    , 0.0F    , 0.0F},
                                                          { 791.0F  , 480.0F , 800.0F , 485.0F , 0.9900F    , 0.0F    , 0.0F},
                                                          { 896.0F  , 540.0F , 800.0F , 480.0F , 1.1200F    , 0.0F    , 0.0F},
                                                          { 897.0F  , 540.0F , 800.0F , 480.0F , 1.1200F    , 0.0F    , 0.0F},
                                                          { 960.0F  , 480.0F , 800.0F , 480.0F , 1.0F    , 0.0F    , 0.0F},
                                                          { 960.0F  , 540.0F , 888.0F , 500.0F , 1.08F    , 0.0F    , 0.0F},
                                                          { 960.0F  , 640.0F , 882.0F , 588.0F , 1.09F    , 0.0F    , 0.0F},
                                                          { 1024.0F , 552.0F , 888.0F , 480.0F , 1.15F    , 0.0F    , 0.0F},
                                                          { 1024.0F , 580.0F , 847.0F , 480.0F , 1.21F    , 0.0F    , 0.0F},
                                                          { 1024.0F , 600.0F , 820.0F , 480.0F , 1.25F    , 0.0F    , 0.0F},
                                                          { 1024.0F , 672.0F , 883.0F , 580.0F , 1.16F    , 0.0F    , 0.0F},
                                                          { 1024.0F , 720.0F , 853.0F , 600.0F , 1.2F    , 0.0F    , 0.0F},
                                                          { 1024.0F  , 768.0F , 800.0F , 600.0F , 1.28F, 0.0F, 0.0F},
                                                          { 1196.0F , 720.0F , 800.0F , 480.0F , 1.50F    , 0.0F    , 0.0F},
                                                          { 1196.0F , 768.0F , 886.0F , 570.0F , 1.35F    , 0.0F    , 0.0F},
                                                          { 1196.0F , 800.0F , 886.0F , 594.0F , 1.35F    , 0.0F    , 0.0F},
                                                          { 1202.0F , 720.0F , 800.0F , 480.0F , 1.51F    , 0.0F    , 0.0F},
                                                          { 1216.0F , 800.0F , 888.0F , 584.0F , 1.37F    , 0.0F    , 0.0F},
                                                          { 1217.0F , 720.0F , 812.0F , 480.0F , 1.5210F    , 0.0F    , 0.0F},
                                                          { 1280.0F , 720.0F , 853.0F , 480.0F , 1.50F    , 0.0F    , 0.0F},
                                                          { 1280.0F , 736.0F , 835.0F , 480.0F , 1.54F    , 0.0F    , 0.0F},
                                                          { 1280.0F , 752.0F , 817.0F , 480.0F , 1.57F    , 0.0F    , 0.0F},
                                                          { 1280.0F , 768.0F , 800.0F , 480.0F , 1.6F    , 0.0F    , 0.0F},
                                                          { 1280.0F , 800.0F , 888.0F , 555.0F , 1.44F    , 0.0F    , 0.0F},
                                                          { 1280.0F , 960.0F , 800.0F , 600.0F, 1.6F, 0.0F, 0.0F},
                                                          { 1366.0F , 768.0F , 854.0F , 480.0F , 1.6F    , 0.0F    , 0.0F},
                                                          { 1440.0F , 816.0F , 847.0F , 480.0F , 1.7F    , 0.0F    , 0.0F}, 
                                                          { 1440.0F , 828.0F , 833.0F , 480.0F , 1.730F    , 0.0F    , 0.0F},
                                                          { 1440.0F , 900.0F , 884.0F , 553.0F , 1.63F    , 0.0F    , 0.0F},
                                                          { 1794.0F , 1080.0F , 800.0F , 480.0F , 2.2500F    , 0.0F    , 0.0F},      
                                                          { 1800.0F , 1080.0F , 800.0F , 480.0F , 2.2500F    , 0.0F    , 0.0F},      
                                                          { 1836.0F , 1080.0F , 817.0F , 480.0F , 2.2500F    , 0.0F    , 0.0F},      
                                                          { 1920.0F , 1080.0F , 853.0F , 480.0F , 2.2500F    , 0.0F    , 0.0F},      
                                                          { 1920.0F , 1104.0F , 835.0F , 480.0F , 2.3000F    , 0.0F    , 0.0F},      
                                                          { 1920.0F , 1128.0F , 885.0F , 520.0F , 2.17F    , 0.0F    , 0.0F},
                                                          { 1920.0F , 1152.0F , 800.0F , 480.0F , 2.4F    , 0.0F    , 0.0F},      
                                                          { 1920.0F , 1196.0F , 885.0F , 553.0F , 2.17F    , 0.0F    , 0.0F},
                                                          { 1920.0F , 1200.0F , 885.0F , 553.0F , 2.17F    , 0.0F    , 0.0F},
                                                          { 2048.0F , 1536.0F , 800.0F , 600.0F , 2.560F    , 0.0F    , 0.0F},
                                                          { 2392.0F , 1440.0F , 800.0F , 480.0F , 3.00F    , 0.0F    , 0.0F},
                                                          { 2560.0F , 1440.0F , 854.0F, 480.0F , 3.00F    , 0.0F    , 0.0F},      
                                                          { 2560.0F , 1504.0F , 817.0F, 480.0F , 3.14F    , 0.0F    , 0.0F},
                                                          { 2560.0F , 1532.0F , 800.0F , 480.0F , 3.2F    , 0.0F    , 0.0F},
                                                          { 2560.0F , 1600.0F , 886.0F , 554.0F , 2.89F    , 0.0F    , 0.0F},      
                                                          { 2880.0F , 1440.0F , 960.0F , 480.0F , 3.00F    , 0.0F    , 0.0F},      
                                                          { 2960.0F , 1440.0F , 800.0F , 480.0F , 3.00F    , 0.0F    , 0.0F},      
                                                          { 3840.0F , 2160.0F , 854.0F, 480.0F , 4.50F    , 0.0F    , 0.0F},  
                                                          { 3200.0F , 1440.0F , 800.0F , 480.0F , 4.0F    , 0.0F    , 0.0F},
                                                           {1440.0F  , 720.0F , 800.0F , 480.0F , 1.800F    , 0.0F    , 0.0F},
                                                           {1560.0F  , 720.0F , 800.0F , 480.0F , 1.950F    , 0.0F    , 0.0F},
                                                           {2400.0F  , 1080.0F , 800.0F , 480.0F , 3.0F    , 0.0F    , 0.0F},
                                                           {2280.0F  , 1080.0F , 800.0F , 480.0F , 2.85F    , 0.0F    , 0.0F},
                                                           {2160.0F  , 1080.0F , 800.0F , 480.0F , 2.7F    , 0.0F    , 0.0F},
                                                           {2255.0F  , 1080.0F , 800.0F , 480.0F , 2.818F    , 0.0F    , 0.0F},
                                                           {2388.0F  , 1080.0F , 800.0F , 480.0F , 2.985F    , 0.0F    , 0.0F},
                                                           {1507.0F  , 720.0F , 800.0F , 480.0F , 1.883F    , 0.0F    , 0.0F},
                                                           {2272.0F  , 1080.0F , 800.0F , 480.0F , 2.840F    , 0.0F    , 0.0F},
                                                           {1381.0F  , 720.0F , 800.0F , 480.0F , 1.726F    , 0.0F    , 0.0F},
                                                           {1520.0F  , 720.0F , 800.0F , 480.0F , 2.111F    , 0.0F    , 0.0F},
                                                           {2340.0F  , 1080.0F , 800.0F , 480.0F , 2.925F    , 0.0F    , 0.0F},
                                                           {2325.0F  , 1080.0F , 800.0F , 480.0F , 2.906F    , 0.0F    , 0.0F},
                                                           {2282.0F  , 1080.0F , 800.0F , 480.0F , 2.852F    , 0.0F    , 0.0F},
                                                           {1465.0F  , 720.0F , 800.0F , 480.0F , 1.830F    , 0.0F    , 0.0F},
                                                           {2266.0F  , 1080.0F , 800.0F , 480.0F , 2.830F    , 0.0F    , 0.0F},
                                                           {2131.0F  , 1080.0F , 800.0F , 480.0F , 2.663F    , 0.0F    , 0.0F}

      };
        
      /**
       * Portrait counterpart of landscapeAlignTable, chosen when screenWidth is not greater than
       * screenHeight, which also covers square screens. Columns 0 and 1 are matched against the
       * screen size. Columns 2 and 3 are copied into the base profile's canvasWidth and
       * canvasHeight, with width and height trading places compared with the landscape rows.
       */
      private static float[][] portraitAlignTable = { { 480.0F      ,  640.0F      ,  480.0F     ,  800.0F     , 0.8000F   , 0.0F    , 0.0F},
                                                      { 480.0F      ,  782.0F      ,  491.0F     ,  800.0F     , 0.9800F   , 0.0F    , 0.0F},
                                                      { 480.0F      ,  800.0F      ,  480.0F     ,  800.0F     , 1.0F      , 0.0F    , 0.0F},
                                                      { 480.0F      ,  854.0F      ,  480.0F     ,  854.0F     , 1.0F      , 0.0F    , 0.0F},
                                                      { 540.0F      ,  888.0F      ,  480.0F     ,  800.0F     , 1.11F      , 0.0F    , 0.0F},
                                                      { 540.0F      ,  896.0F      ,  480.0F     ,  800.0F     , 1.1200F   , 0.0F    , 0.0F},
                                                      { 540.0F      ,  897.0F      ,  480.0F     ,  854.0F     , 1.1200F   , 0.0F    , 0.0F},
                                                      { 540.0F      ,  960.0F      ,  480.0F     ,  854.0F     , 1.1300F   , 0.0F    , 0.0F}, 
                                                      { 552.0F      , 1024.0F      ,  480.0F     ,  854.0F     , 1.1500F   , 0.0F    , 0.0F},
                                                      { 580.0F      , 1024.0F      ,  480.0F     ,  847.0F     , 1.2100F   , 0.0F    , 0.0F},
                                                      { 600.0F      ,  976.0F      ,  480.0F     ,  800.0F     , 1.2200F   , 0.0F    , 0.0F},
                                                      { 600.0F      , 1004.0F      ,  480.0F     ,  804.0F     , 1.2500F   , 0.0F    , 0.0F},
                                                      { 600.0F      , 1024.0F      ,  480.0F     ,  820.0F     , 1.2500F   , 0.0F    , 0.0F},
                                                      { 640.0F      ,  960.0F      ,  480.0F     ,  800.0F     , 1.20F   , 0.0F    , 0.0F},
                                                      { 672.0F      , 1024.0F      ,  480.0F     ,  800.0F   , 1.2800F   , 0.0F    , 0.0F},
                                                      { 720.0F      , 1184.0F      ,  480.0F     ,  800.0F   , 1.48F     , 0.0F    , 0.0F},
                                                      { 720.0F      , 1196.0F      ,  480.0F     ,  800.0F   , 1.5F      , 0.0F    , 0.0F},
                                                      { 720.0F      , 1024.0F      ,  480.0F     ,  800.0F     , 1.28F     , 0.0F    , 0.0F},
                                                      { 720.0F      , 1202.0F      ,  480.0F     ,  800.0F     , 1.50F     , 0.0F    , 0.0F},
                                                      { 720.0F      , 1208.0F      ,  480.0F     ,  806.0F     , 1.5F      , 0.0F    , 0.0F},
                                                      { 720.0F      , 1217.0F      ,  480.0F     ,  812.0F     , 1.5F      , 0.0F    , 0.0F},
                                                      { 720.0F      , 1280.0F      ,  480.0F     ,  854.0F     , 1.50F   , 0.0F    , 0.0F},
                                                      { 736.0F      , 1280.0F      ,  480.0F     ,  835.0F     , 1.5400F   , 0.0F    , 0.0F},
                                                      { 752.0F      , 1280.0F      ,  480.0F     ,  817.0F     , 1.57F   , 0.0F    , 0.0F},
                                                      { 768.0F      ,  976.0F      ,  480.0F     ,  800.0F     , 1.22F     , 0.0F    , 0.0F},
                                                      { 768.0F      , 1024.0F      ,  480.0F     ,  800.0F     , 1.28F     , 0.0F    , 0.0F},
                                                      { 768.0F      , 1184.0F      ,  480.0F     ,  800.0F   , 1.48F       , 0.0F    , 0.0F},
                                                      { 768.0F      , 1196.0F      ,  480.0F     ,  800.0F   , 1.5F      , 0.0F    , 0.0F},
                                                      { 768.0F      , 1280.0F      ,  480.0F     ,  800.0F     , 1.6F      , 0.0F    , 0.0F},
                                                      { 768.0F      , 1366.0F      ,  480.0F     ,  854.0F     , 1.6F     , 0.0F    , 0.0F},
                                                      { 800.0F      , 1205.0F      ,  480.0F     ,  800.0F     , 1.51F     , 0.0F    , 0.0F},
                                                      { 800.0F      , 1216.0F      ,  480.0F     ,  800.0F     , 1.52F     , 0.0F    , 0.0F},
                                                      { 800.0F      , 1232.0F      ,  480.0F     ,  800.0F     , 1.54F   , 0.0F    , 0.0F},
                                                      { 800.0F      , 1280.0F      ,  480.0F     ,  800.0F     , 1.60F   , 0.0F    , 0.0F},
                                                      { 816.0F      , 1440.0F      ,  480.0F     ,  847.0F     , 1.70F   , 0.0F    , 0.0F},
                                                      { 828.0F      , 1440.0F      ,  480.0F     ,  833.0F     , 1.730F   , 0.0F    , 0.0F},
                                                      { 900.0F      , 1356.0F      ,  480.0F     ,  800.0F     , 1.70F   , 0.0F    , 0.0F},
                                                      { 900.0F      , 1368.0F      ,  480.0F     ,  800.0F     , 1.71F   , 0.0F    , 0.0F},
                                                      { 900.0F      , 1440.0F      ,  480.0F     ,  800.0F     , 1.8F    , 0.0F    , 0.0F},    
                                                      { 960.0F      , 1280.0F      ,  480.0F     ,  800.0F     , 1.6F    , 0.0F    , 0.0F},    
                                                      { 1080.0F      , 1776.0F      ,  480.0F     ,  800.0F     , 2.2200F    , 0.0F    , 0.0F},
                                                      { 1080.0F      , 1794.0F      ,  480.0F     ,  800.0F     , 2.2500F    , 0.0F    , 0.0F},
                                                      { 1080.0F      , 1800.0F      ,  480.0F     ,  800.0F     , 2.2500F    , 0.0F    , 0.0F},
                                                      { 1080.0F      , 1824.0F      ,  480.0F     ,  811.0F     , 2.2500F    , 0.0F    , 0.0F},
                                                      { 1080.0F      , 1836.0F      ,  480.0F     ,  817.0F     , 2.2500F    , 0.0F    , 0.0F},    
                                                      { 1080.0F      , 1920.0F      ,  480.0F     ,  854.0F     , 2.2500F    , 0.0F    , 0.0F},    
                                                      { 1104.0F      , 1920.0F      ,  480.0F     ,  835.0F     , 2.3000F    , 0.0F    , 0.0F},    
                                                      { 1128.0F      , 1920.0F      ,  480.0F     ,  817.0F     , 2.35F    , 0.0F    , 0.0F},   
                                                      { 1152.0F      , 1920.0F      ,  480.0F     ,  800.0F     , 2.4F    , 0.0F    , 0.0F},   
                                                      { 1196.0F      , 1920.0F      ,  480.0F     ,  800.0F     , 2.4F    , 0.0F    , 0.0F},   
                                                      { 1200.0F      , 1824.0F      ,  480.0F     ,  800.0F     , 2.28F    , 0.0F    , 0.0F},   
                                                      { 1200.0F      , 1848.0F      ,  480.0F     ,  800.0F     , 2.31F    , 0.0F    , 0.0F},   
                                                      { 1200.0F      , 1920.0F      ,  480.0F     ,  800.0F     , 2.4F    , 0.0F    , 0.0F},   
                                                      { 1280.0F      , 1836.0F      ,  480.0F     ,  800.0F     , 2.3F    , 0.0F    , 0.0F},
                                                      { 1440.0F      , 2392.0F      ,  480.0F     ,  800.0F     , 3.00F    , 0.0F    , 0.0F},
                                                      { 1440.0F      , 2560.0F      ,  480.0F     ,  854.0F     , 3.00F    , 0.0F    , 0.0F},   
                                                      { 1440.0F      , 2880.0F      ,  480.0F     ,  854.0F     , 3.00F    , 0.0F    , 0.0F},
                                                      { 1440.0F      , 2960.0F      ,  480.0F     ,  854.0F     , 3.00F    , 0.0F    , 0.0F},
                                                      { 1504.0F      , 2560.0F      ,  480.0F     ,  800.0F     , 3.14F    , 0.0F    , 0.0F},
                                                      { 1532.0F      , 2560.0F      ,  480.0F     ,  800.0F     , 3.20F    , 0.0F    , 0.0F},
                                                      { 1600.0F      , 2464.0F      ,  480.0F     ,  800.0F     , 3.08F    , 0.0F    , 0.0F},
                                                      { 1600.0F      , 2560.0F      ,  480.0F     ,  800.0F     , 3.20F    , 0.0F    , 0.0F},
                                                      { 2160.0F      , 3840.0F      ,  480.0F     ,  854.0F     , 4.5F    , 0.0F    , 0.0F}, 
        
      };
      
      /**
       * Portrait table used with singleAxisAlignAlt. Its rows are not sorted by size, and that
       * does not change any result, because the lookup scans the whole table for an exact match
       * and stops at the first hit.
       */
      private static float[][] portraitAlignTableAlt = {  { 480.0F , 782.0F, 490.0F, 800.0F ,  0.9800F , 0.0F, 0.0F},
                                                          { 480.0F , 800.0F, 480.0F, 800.0F ,  1.0F , 0.0F, 0.0F},
                                                          { 480.0F , 854.0F, 480.0F, 854.0F ,  1.0F , 0.0F, 0.0F},
                                                          { 540.0F , 888.0F, 540.0F, 888.0F ,  1.0F , 0.0F, 0.0F},
                                                          { 540.0F , 896.0F, 480.0F, 800.0F ,  1.1300F , 0.0F, 0.0F},
                                                          { 540.0F , 960.0F, 500.0F, 888.0F ,  1.08F , 0.0F, 0.0F},
                                                          { 600.0F , 1004.0F, 480.0F, 803.0F ,  1.25F , 0.0F, 0.0F},
                                                          { 600.0F , 1024.0F, 480.0F, 820.0F ,  1.25F , 0.0F, 0.0F},
                                                          { 720.0F , 1202.0F, 480.0F, 800.0F ,  1.51F , 0.0F, 0.0F},
                                                          { 720.0F , 1208.0F, 480.0F, 806.0F ,  1.5F , 0.0F, 0.0F},
                                                          { 720.0F , 1280.0F, 480.0F, 853.0F ,  1.5F , 0.0F, 0.0F},
                                                          { 768.0F , 1280.0F, 480.0F, 800.0F ,  1.6F , 0.0F, 0.0F},
                                                          { 960.0F , 1280.0F, 600.0F, 800.0F ,  1.6F , 0.0F, 0.0F},
                                                          { 900.0F , 1440.0F, 553.0F, 884.0F ,  1.63F , 0.0F, 0.0F},
                                                          { 1080.0F , 1800.0F, 480.0F, 800.0F ,  2.2500F , 0.0F, 0.0F},
                                                          { 1080.0F , 1824.0F, 480.0F, 811.0F ,  2.2500F , 0.0F, 0.0F},
                                                          { 1080.0F , 1920.0F, 480.0F, 853.0F ,  2.2500F , 0.0F, 0.0F},
                                                          { 1152.0F , 1920.0F, 480.0F, 800.0F ,  2.40F , 0.0F, 0.0F},
                                                          { 480.0F , 640.0F, 600.0F, 800.0F ,  0.8F , 0.0F, 0.0F},
                                                          { 480.0F  , 791.0F , 485.0F , 800.0F , 0.9900F    , 0.0F    , 0.0F},
                                                          { 600.0F  , 976.0F , 546.0F , 888.0F , 1.1000F    , 0.0F    , 0.0F},
                                                          { 640.0F  , 960.0F , 592.0F , 888.0F , 1.0800F    , 0.0F    , 0.0F},
                                                          { 672.0F  , 1024.0F , 583.0F , 888.0F , 1.1500F    , 0.0F    , 0.0F},
                                                          { 720.0F  , 1184.0F , 540.0F , 888.0F , 1.3300F    , 0.0F    , 0.0F},
                                                          { 720.0F  , 1217.0F , 480.0F , 812.0F , 1.5210F    , 0.0F    , 0.0F},
                                                          { 720.0F  , 1480.0F , 480.0F , 800.0F , 1.5000F    , 0.0F    , 0.0F},
                                                          { 768.0F  , 976.0F , 630.0F , 800.0F , 1.2200F    , 0.0F    , 0.0F},
                                                          { 768.0F  , 1024.0F , 600.0F , 800.0F , 1.2800F    , 0.0F    , 0.0F},
                                                          { 768.0F  , 1184.0F , 574.0F , 888.0F , 1.3400F    , 0.0F    , 0.0F},
                                                           { 768.0F  , 1366.0F , 480.0F , 854.0F , 1.6F    , 0.0F    , 0.0F},
                                                           { 800.0F  , 1216.0F , 584.0F , 888.0F , 1.3700F    , 0.0F    , 0.0F},
                                                           { 800.0F  , 1205.0F , 589.0F , 888.0F , 1.3600F    , 0.0F    , 0.0F},
                                                           { 800.0F  , 1232.0F , 576.0F , 888.0F , 1.3900F    , 0.0F    , 0.0F},
                                                           { 800.0F  , 1280.0F , 555.0F , 888.0F , 1.4400F    , 0.0F    , 0.0F},
                                                          { 900.0F  , 1356.0F , 589.0F , 887.0F , 1.5300F    , 0.0F    , 0.0F},
                                                          { 900.0F  , 1368.0F , 585.0F , 888.0F , 1.5400F    , 0.0F    , 0.0F},
                                                          { 1080.0F  , 1776.0F , 540.0F , 888.0F , 2.0000F    , 0.0F    , 0.0F},
                                                          { 1080.0F  , 2160.0F , 480.0F , 800.0F , 2.25F    , 0.0F    , 0.0F},
                                                          { 1200.0F  , 1824.0F , 586.0F , 888.0F , 2.0500F    , 0.0F    , 0.0F},
                                                          { 1200.0F  , 1848.0F , 577.0F , 888.0F , 2.0800F    , 0.0F    , 0.0F},
                                                          { 1200.0F  , 1920.0F , 553.0F, 885.0F, 2.17F, 0.0F, 0.0F},
                                                          { 1280.0F  , 1920.0F , 590.0F, 885.0F, 2.17F, 0.0F, 0.0F},
                                                          { 1280.0F  , 1836.0F , 598.0F, 858.0F, 2.14F, 0.0F, 0.0F},
                                                          { 1440.0F  , 2392.0F , 480.0F , 800.0F , 3.00F    , 0.0F    , 0.0F},
                                                          { 1440.0F  , 2560.0F , 480.0F , 854.0F , 3.00F    , 0.0F    , 0.0F},
                                                          { 1440.0F  , 2880.0F , 480.0F , 800.0F , 3.00F    , 0.0F    , 0.0F},    
                                                          { 1440.0F  , 2960.0F , 480.0F , 986.0F , 3.00F    , 0.0F    , 0.0F},
                                                          { 1532.0F  , 2560.0F , 480.0F , 800.0F , 3.20F    , 0.0F    , 0.0F},
                                                          { 1600.0F  , 2464.0F , 576.0F, 887.0F, 2.78F, 0.0F, 0.0F},
                                                          { 1600.0F  , 2560.0F , 554.0F , 886.0F , 2.89F    , 0.0F    , 0.0F},
                                                          { 2160.0F  , 3840.0F , 480.0F , 854.0F , 4.5F    , 0.0F    , 0.0F},
      };

            
    /**
     * Gates pass one of findProfileIndex. In launchGame it also decides between the scale-based
     * setup and setting the viewport straight from the data size.
     */
    public static boolean multipleScreenEnabled = true;
    /**
     * Hold the size after launchGame's orientation swap, navigation-bar shift and model-specific
     * trim, not the raw arguments. The alignment pass of findProfileIndex reads these fields
     * directly instead of its w and h arguments.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static String launchExtra = "";
    private static String launchExtraAlt = "";
    /**
     * Index into profiles of the last launchGame result, or -1 when no profile was found. It is
     * overwritten on every call.
     */
    private static int selectedIndex = 0;
    /**
     * Raw list of ScreenProfile objects, cast on each read. It is static and launchGame appends to
     * it on every call without clearing it, so a second call leaves two profiles for
     * findProfileIndex to weigh against each other.
     */
    private static ArrayList profiles = new ArrayList();
    /**
     * Exact strings that containsString compares against the device model and against the
     * "WIDTHxHEIGHT" size string. The constructor replaces both arrays as a whole.
     */
    private static String[] modelList = { "" };
    private static String[] sizeList = { "" };
      
    /**
     * Copies its arguments into the static fields through this, so the instance itself holds no
     * state of its own. minRatio receives the constant 0.01 whatever value is passed in.
     */
    public MultiScreenLauncher(Activity activity, float minRatio, String[] modelList, String[] sizeList, String gamePackagePrefix)
    {
        this.activity = activity;
        this.minRatio = 0.010000F;
        this.modelList = modelList;
        this.sizeList = sizeList;
        this.gamePackagePrefix = gamePackagePrefix;
    }

    /**
     * Runs the whole selection and launch; sW and sH are the reported pixel size. Nothing is
     * started when findProfileIndex returns -1, which happens only with an empty profile list, or
     * when activity is null. Any profile the search picks has already been changed in place by
     * then.
     */
    public static void launchGame(PackageManager pack, int sW, int sH)
    {
        // Stored first so that the orientation checks below and the table lookups inside
        // findProfileIndex see the new size.
        screenWidth = sW;
        screenHeight = sH;
        
        new StringBuilder(" getNavigationBarHeight === ").append(getNavigationBarHeight());
        
        // A landscape setting combined with a taller-than-wide report swaps the axes. On a
        // diagonal of 6 inches or more, the navigation bar height then moves from the short side
        // to the long side. Example: 720x1280 with a 96-pixel bar on a 6.1-inch screen becomes
        // 1280x720, then 1376x624.
        if (ScreenSettings.orientation.compareTo("sensorLandscape") == 0 && screenWidth < screenHeight)
        {
            int tmpDat = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmpDat;
            // getScreenInches reads activity's display metrics, so this test also depends on the
            // constructor having run. Below 6.0 the swapped size is kept as it is.
            if (getScreenInches() >= 6.0)
            {
                screenWidth += getNavigationBarHeight();
                screenHeight -= getNavigationBarHeight();
            }
        }
        else if (ScreenSettings.orientation.compareTo("portrait") == 0 && screenWidth > screenHeight)
        {
            // Portrait counterpart: a wider-than-tall report is swapped, and the same 6-inch rule
            // again adds the bar height to width and takes it from height. Any other orientation
            // value leaves the reported size unchanged.
            int tmpDat = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmpDat;
            
            if (getScreenInches() >= 6.0)
            {
                screenWidth += getNavigationBarHeight();
                screenHeight -= getNavigationBarHeight();
            }
        }
        
        new StringBuilder(" Width = ").append(screenWidth).append(" Height = ").append(screenHeight);
        
        // The size is checked in both orders, so one "WIDTHxHEIGHT" entry in sizeList covers both
        // orientations. Image.listedDevice is only ever set to true here, never cleared.
        if (containsString(screenWidth + "x" + screenHeight, sizeList)) {
            javax.microedition.lcdui.Image.listedDevice = true;
        }
        if (containsString(screenHeight + "x" + screenWidth, sizeList)) {
            javax.microedition.lcdui.Image.listedDevice = true;
        }
        // The model check uses exact equality, so a model string that differs only in case or has
        // extra text does not count as listed.
        if (containsString(getDeviceModel(), modelList)) {
            javax.microedition.lcdui.Image.listedDevice = true;
        }
        
        boolean midletFlag = MIDlet.aIA;
        // The profile is built from defaultWidth, defaultHeight and the assembled class name. When
        // this is the only entry in the list, findProfileIndex adjusts it and returns index 0.
        profiles.add(new ScreenProfile(gamePackagePrefix + "." + activityClassSuffix, defaultWidth, defaultHeight));
        
        // A model-specific 20-pixel height trim. It comes after the size-list checks, so listing
        // matches the untrimmed height while profile fitting uses the trimmed one.
        if (getDeviceModel().equals("Kindle Fire")) { 
            screenHeight -= 20;
        }
        
        int w = ScreenSettings.screenWidth;
        int h = ScreenSettings.screenHeight;
        int w1 = screenWidth;
        int h1 = screenHeight;
        
        // absoluteFit is passed on to every ScreenProfile call the search makes. The retry with
        // false follows only a -1, which findProfileIndex returns only for an empty profile list.
        int index = findProfileIndex(w1,h1,true);
        if (index < 0) {
            index = findProfileIndex(w1,h1,false);
          if (index < 0) {
            index = -1;
          }
        }
        selectedIndex=index;
        if (selectedIndex != -1)
        {
            // findProfileIndex may have changed this profile in place: canvas size from an
            // alignment table, plus whatever updateForSize, alignToScreen or fitToScreen set. The
            // values read below are the ones left after the search.
            ScreenProfile profile = (ScreenProfile)profiles.get(selectedIndex);

            // Without an activity, nothing is written to MIDlet or Canvas and no intent is sent,
            // although the profile search above has already run and changed the profiles.
            if (activity != null)
            {
                new StringBuilder("StartGamePackageName = ").append(profile.activityClassName).append(" Data Width=").append(
                profile.dataWidth).append(" Data Height=").append(profile.dataHeight).append(" ScaleW = ").append(profile.scaleW).append(
                " ScaleH = ").append(profile.scaleH).append(" TranslateX= ").append(profile.translateX).append(" TranslateY= ").append(
                profile.translateY).append(" CanvasWidth= ").append(profile.canvasWidth).append(" CanvasHeight= ").append(profile.canvasHeight).append(
                " Inch Screen = ").append(getScreenInches());

                // MIDlet receives the canvas size, the adjusted screen size and the diagonal
                // before Canvas is configured. screenWidth and screenHeight here already include
                // the swap, bar shift and trim.
                MIDlet.canvasWidth = profile.canvasWidth;
                MIDlet.canvasHeight = profile.canvasHeight;
                MIDlet.screenWidth=screenWidth;
                MIDlet.screenHeight=screenHeight;
                MIDlet.screenInches=getScreenInches();

                boolean midletFlagAtLaunch = MIDlet.aIA;

                // With multipleScreenEnabled the profile's scale goes to Canvas.setScale. Without it, the
                // viewport and size come straight from the data size and no scale is passed.
                if (multipleScreenEnabled) {
                    javax.microedition.lcdui.Canvas.setScale(profile.scaleW, profile.scaleH);
                } else {
                    javax.microedition.lcdui.Canvas.setViewport(profile.translateX, profile.translateY, profile.dataWidth, profile.dataHeight);
                    javax.microedition.lcdui.Canvas.setVirtualSize(profile.dataWidth, profile.dataHeight);
                }
        
                // Both axes must differ from 1. A profile scaled on only one axis does not call
                // setFilter(true).
                if (profile.scaleW != 1.0F && profile.scaleH != 1.0F)
                {
                  javax.microedition.lcdui.Canvas.setFilter(true);
                }
        
                /*
                * Gestion ViewPort
                *
                * Si use_Single_axis_align est activé on utilise le canvasWidth et le canvasHeight
                */
                if (multipleScreenEnabled && (ScreenSettings.singleAxisAlign || ScreenSettings.singleAxisAlignAlt))
                {
                  // When the alignment pass matched, the canvas size here is the table row's.
                  // Otherwise it is whatever the profile held after the other passes.
                  javax.microedition.lcdui.Canvas.setViewport(profile.translateX, profile.translateY, profile.canvasWidth, profile.canvasHeight);
                  javax.microedition.lcdui.Canvas.setVirtualSize(profile.canvasWidth, profile.canvasHeight);            

                  /*
                  * Sinon, on utilise le dataWidth et le dataHeight
                  */
                }
                else if (multipleScreenEnabled)
                {
                  javax.microedition.lcdui.Canvas.setViewport(profile.translateX, profile.translateY, profile.dataWidth, profile.dataHeight);
                  javax.microedition.lcdui.Canvas.setVirtualSize(profile.dataWidth, profile.dataHeight);            
                }
                // Either axis reaching 800 qualifies. An 800x480 canvas does, and a 480x600 canvas
                // does not.
                if ((profile.canvasWidth >= 800) || (profile.canvasHeight >= 800))
                {
                  new StringBuilder("Virtual screen ").append(profile.canvasWidth).append("x").append(profile.canvasHeight);
                  
                  MIDlet.canvasWidth = profile.canvasWidth;
                  MIDlet.canvasHeight = profile.canvasHeight;
                }
        
                // The activity's own intent is retargeted to the profile's class inside the same
                // package. The target activity must therefore be declared in this app.
                Intent intent = activity.getIntent();
                intent.setClassName(activity.getPackageName(), profile.activityClassName);
                // SINGLE_TOP together with REORDER_TO_FRONT brings an existing instance of the
                // target activity forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // The orientation extra follows the shape of the profile's data. Wider than tall
                // gives 0x0b, and anything else, including a square size, gives 0x01. Example:
                // 800x480 data gives 0x0b, 480x800 gives 0x01.
                if (profile.dataWidth > profile.dataHeight) {
                  intent.putExtra("SCREEN_ORIENTATION", 0x0b);
                } else {
                  intent.putExtra("SCREEN_ORIENTATION", 0x01);
                }
                // getExtras is checked before the bundle lookup because it returns null when the
                // intent carries no extras. Without that check the getBundle call would throw.
                if ((intent.getExtras() != null) && (intent.getExtras().getBundle("pn_data_bundle") != null)) {
                  intent.putExtra("START_FROM_PUSH", true);
                }

                // Both branches start the same intent. keepLauncher only adds the IS_DEMO and
                // BLOCK_RECORD strings, each copied only when the launching intent has it, so a
                // missing one is never written as null.
                if (MIDlet.keepLauncher)
                {
                  if (activity.getIntent().getStringExtra("IS_DEMO") != null) {
                    intent.putExtra("IS_DEMO", activity.getIntent().getStringExtra("IS_DEMO"));
                  }
                  if (activity.getIntent().getStringExtra("BLOCK_RECORD") != null) {
                    intent.putExtra("BLOCK_RECORD", activity.getIntent().getStringExtra("BLOCK_RECORD"));
                  }
                  activity.startActivity(intent);
                }
                else
                {
                  activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match by compareTo that stops at the first hit. An empty array gives
     * false. A null param, or a null element reached before any match, throws NullPointerException
     * from compareTo.
     */
    private static boolean containsString(String param, String[] sArray)
    {
        boolean output = false;
        new StringBuilder(" DEVICE MODEL: ").append(param);
        for (int i = 0; i < sArray.length; i++)
        {
            if (param.compareTo(sArray[i]) == 0)
            {
                output = true;
                break;
            }
        }
        return output;
    }

    /**
     * Returns the profile index for a w by h screen. It tries three passes and returns from the
     * first that finds one: smallest qualifying scale, exact alignment-table size, then least
     * uncovered area. Profiles are changed in place along the way. Because the last pass takes the
     * first profile when nothing beats it, -1 comes back only for an empty list.
     */
    private static int findProfileIndex(int w, int h, boolean absoluteFit)
    {
        new StringBuilder("MultipleScreen GetGameModule w=").append(w).append(" h=").append(h).append(" baseWidth= ").append(
                baseWidth).append(" baseHeight= ").append(baseHeight);
        // Any scaleW below 1000 replaces this starting value, so the first qualifying profile
        // always becomes the current best.
        float bestRadio = 1000.0F;
        int index = -1;
        
        // updateForSize runs on every profile before any comparison. The dataWidth, translate and
        // scale values tested next are the ones it leaves for this w, h and absoluteFit.
        for (int i = 0; i < profiles.size(); i++) {

        	((ScreenProfile)profiles.get(i)).updateForSize(w, h, absoluteFit);
        }

        // Pass one runs only with multipleScreenEnabled and a width under 1000, so a 1280-wide
        // screen skips it. A profile qualifies when its data width fits in w and both translations
        // are zero. The smallest scaleW wins, and the earlier profile wins a tie. Example:
        // qualifying scales of 1.5 and then 1.2 pick the second.
        for (int i = 0; (i < profiles.size())&&(multipleScreenEnabled)&&(w <1000); i++)
        {
        	if ((w >= ((ScreenProfile)profiles.get(i)).dataWidth)&&(((ScreenProfile)profiles.get(i)).translateX == 0)&&
                (((ScreenProfile)profiles.get(i)).translateY == 0)&&(((ScreenProfile)profiles.get(i)).scaleW < bestRadio))
        	{
        		// Only scaleW is compared here; scaleH plays no part in pass one.
        		bestRadio = ((ScreenProfile)profiles.get(i)).scaleW;
                index = i;
        	}
        }
        
        // Any pass-one match returns at once, so the alignment tables and the area fitting are
        // never consulted for it.
        if(index >= 0) {
        	new StringBuilder("MultipleScreen MATCH RATIO  ").append(index);
            return index;
        }
        
        // Pass two runs only with a single-axis flag. It looks up the exact screen size and, on a
        // hit, writes that row's canvas size into the base profile before aligning it.
        if(ScreenSettings.singleAxisAlign||ScreenSettings.singleAxisAlignAlt) 
        {
        	index = -1;
          // The base profile is the first one whose data size is baseWidth by baseHeight in either
          // order. If there is none, index stays -1 and this pass ends without a lookup.
          for (int i = 0; i < profiles.size(); i++) {
            if ((((ScreenProfile)profiles.get(i)).dataWidth == baseHeight) && (((ScreenProfile)profiles.get(i)).dataHeight == baseWidth)
              || (((ScreenProfile)profiles.get(i)).dataWidth == baseWidth) && (((ScreenProfile)profiles.get(i)).dataHeight == baseHeight)) {
              // break keeps the first base-size profile when more than one qualifies.
              index = i;
              break;
            }
          }
          new StringBuilder("MultipleScreen use_Single_axis_auto_align ").append(ScreenSettings.singleAxisAlign).append(" index:").append(index);

          if (index >= 0) {
            if (ScreenSettings.singleAxisAlign) {
              // Orientation here comes from the static screenWidth and screenHeight, not from the
              // w and h arguments. A square screen takes the portrait table.
              if (screenWidth > screenHeight)
              {
                int i;
                // Rows are compared by float equality with the integer size, which is exact for
                // these whole numbers, and the first matching row wins. Example: 1280x720 hits the
                // row giving canvas 854x480, which is set before alignToScreen runs.
                for (i = 0; i < landscapeAlignTable.length; i++) {
                  if ((landscapeAlignTable[i][0] == screenWidth) && (landscapeAlignTable[i][1] == screenHeight))
                  {
                    ((ScreenProfile)profiles.get(index)).canvasWidth = ((int)landscapeAlignTable[i][2]);
                    ((ScreenProfile)profiles.get(index)).canvasHeight = ((int)landscapeAlignTable[i][3]);

                    ((ScreenProfile)profiles.get(index)).alignToScreen(screenWidth, screenHeight, absoluteFit);
          
                    break;
                  }
                }
                // The loop ran off the end, so no row has this exact size. Index -1 makes the
                // method fall through to pass three instead of returning an unaligned profile;
                // with the Alt tables set too, the index stays for them to decide.
                if (i == landscapeAlignTable.length && !ScreenSettings.singleAxisAlignAlt) {
                  index = -1;
                }
              }
              else
              {
                int i;
                // Same lookup in portraitAlignTable. For example, a 720x1280 screen gives canvas
                // 480x854.
                for (i = 0; i < portraitAlignTable.length; i++) {
                  if ((portraitAlignTable[i][0] == screenWidth) && (portraitAlignTable[i][1] == screenHeight))
                  {
                    ((ScreenProfile)profiles.get(index)).canvasWidth = ((int)portraitAlignTable[i][2]);
                    ((ScreenProfile)profiles.get(index)).canvasHeight = ((int)portraitAlignTable[i][3]);

                    ((ScreenProfile)profiles.get(index)).alignToScreen(screenWidth, screenHeight, absoluteFit);

                    break;
                  }
                }
                // A portrait miss follows the same rule as the landscape miss above: -1 unless the
                // Alt tables get their turn.
                if (i == portraitAlignTable.length && !ScreenSettings.singleAxisAlignAlt) {
                  index = -1;
                }
              }
            }
            // With both flags set, this runs after the primary lookup. A hit overwrites the canvas
            // size the primary table wrote, and a miss sets -1 even when the primary table
            // matched.
            if (ScreenSettings.singleAxisAlignAlt) {
              if (screenWidth > screenHeight)
              {
                int i;
                // Example: 1280x800 with the Alt flag gives canvas 888x555, where the primary
                // table's row gives 800x480.
                for (i = 0; i < landscapeAlignTableAlt.length; i++) {
                  if ((landscapeAlignTableAlt[i][0] == screenWidth) && (landscapeAlignTableAlt[i][1] == screenHeight))
                  {
                    ((ScreenProfile)profiles.get(index)).canvasWidth = ((int)landscapeAlignTableAlt[i][2]);
                    ((ScreenProfile)profiles.get(index)).canvasHeight = ((int)landscapeAlignTableAlt[i][3]);

                    ((ScreenProfile)profiles.get(index)).alignToScreen(screenWidth, screenHeight, absoluteFit);
          
                    break;
                  }
                }
                // A miss here always clears the index, because no later table gets a chance to
                // match.
                if (i == landscapeAlignTableAlt.length) {
                  index = -1;
                }
              }
              else
              {
                int i;
                // Example: an 800x1280 portrait screen with the Alt flag gives canvas 555x888.
                for (i = 0; i < portraitAlignTableAlt.length; i++) {
                  if ((portraitAlignTableAlt[i][0] == screenWidth) && (portraitAlignTableAlt[i][1] == screenHeight))
                  {
                    ((ScreenProfile)profiles.get(index)).canvasWidth = ((int)portraitAlignTableAlt[i][2]);
                    ((ScreenProfile)profiles.get(index)).canvasHeight = ((int)portraitAlignTableAlt[i][3]);

                    ((ScreenProfile)profiles.get(index)).alignToScreen(screenWidth, screenHeight, absoluteFit);

                    break;
                  }
                }
                if (i == portraitAlignTableAlt.length) {
                  index = -1;
                }
              }
            }
          }

          // A hit returns the base profile with its table canvas already passed through
          // alignToScreen. A miss falls through to pass three, and any canvas size a lookup wrote
          // is still in the profile.
          if (index >= 0)
          {
            new StringBuilder("MultipleScreen AUTO ALIGNMENT  ").append(index);
            return index;
          }

        }

        // Pass three: fitToScreen runs on every profile first, so the areas compared next use the
        // data sizes and scales it leaves.
        for (int i = 0; i < profiles.size(); i++)
        {
            ((ScreenProfile)profiles.get(i)).fitToScreen(w, h, absoluteFit);
        }
            
        // fill the screen in the best radio mode . 
        int bestUncovered = w * h;
        // bestUncovered starts at the full screen area, but the index == -1 test makes the first
        // profile win whatever its area, so any non-empty list yields an index.
        index = -1;

        for (int i = 0; i < profiles.size(); i++)
        {
            // Uncovered area is w*h minus the scaled data area, truncated to int, and the smallest
            // wins; the strict comparison keeps the earlier profile on a tie. Example: 1280x720 is
            // 921600 pixels, and 800x480 data scaled 1.5 on both axes covers 1200x720, 864000,
            // leaving 57600. A scaled area larger than the screen gives a negative value and ranks
            // ahead.
            if ((index == -1) || (bestUncovered > (w * h - (int) (((ScreenProfile)profiles.get(i)).dataWidth * ((ScreenProfile)profiles.get(i)).scaleW * ((ScreenProfile)profiles.get(i)).dataHeight * ((ScreenProfile)profiles.get(i)).scaleH))))
            {
                bestUncovered = w * h - (int) (((ScreenProfile)profiles.get(i)).dataWidth * ((ScreenProfile)profiles.get(i)).scaleW * ((ScreenProfile)profiles.get(i)).dataHeight * ((ScreenProfile)profiles.get(i)).scaleH);
                index = i;
            }
        }
          
        if (index < 0) {
            index = -1;
        }
        return index;
    }

    /**
     * Build.MODEL is a static field, reached here through an instance that is then discarded.
     * Callers compare the result either by exact equality or by substring.
     */
    private static String getDeviceModel()
    {
        Build build = new Build();
        String model = "";
        model = build.MODEL;
        return model;
    }
    
    /**
     * Diagonal in inches, from pixel counts divided by the physical dots per inch on each axis.
     * Example: 1080x1920 at 420 dpi on both axes gives about 2.57 and 4.57 inches, and sqrt(6.61 +
     * 20.90) is about 5.24, under the 6.0 threshold that launchGame uses.
     */
    private static double getScreenInches()
    {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // widthPixels is an int and xdpi a float, so the division is done in float and keeps its
        // fractional part.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0);
        double screenInches = Math.sqrt(x + y);
        new StringBuilder("Screen inch of devices : ").append(screenInches);
        return screenInches;

    }
    
    /**
     * Returns the platform's navigation bar height in pixels. It returns 0 when the model contains
     * one of the listed substrings or when the resource is absent.
     */
    private static int getNavigationBarHeight()
    {   
        int result = 0;
        
        // indexOf matches substrings, so any model name containing one of these strings is
        // excluded. getDeviceModel is called again for each test.
        if (getDeviceModel().indexOf("R960") >= 0 || getDeviceModel().indexOf("HTC One X") >= 0 
            || getDeviceModel().indexOf("STARTRAIL 4") >= 0 || getDeviceModel().indexOf("C1905") >= 0 || getDeviceModel().indexOf("C2104") >= 0
            || getDeviceModel().indexOf("C2105") >= 0 || getDeviceModel().indexOf("N861") >= 0|| getDeviceModel().indexOf("D5303") >= 0
            || getDeviceModel().indexOf("ONE TOUCH 6012A") >= 0)
        {
            return 0;
        }
        
        // getIdentifier returns 0 when no such dimension exists. The > 0 check then leaves result
        // at 0 instead of passing an invalid id to getDimensionPixelSize.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            // getDimensionPixelSize converts the dimension into whole pixels for the current
            // display, which is the unit launchGame adds to and subtracts from the screen size.
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;        
    }     
}
