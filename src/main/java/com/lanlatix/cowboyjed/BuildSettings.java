/*
 * Holds app-wide build constants and static lifecycle and ad hooks; every hook body is empty, so
 * calls have no effect.
 */
package com.lanlatix.cowboyjed;

import android.app.Activity;

public class BuildSettings 
{
	public static final String FLURRYID = "FLURRY_API_KEY_PLACEHOLDER";
	
    /**
     * These are compile-time constants, so classes reading them inline the value and must be
     * recompiled after a change.
     */
    public static final boolean DEBUG = false; //debug flag
    public static final boolean IS_NOOK = false;
    public static final boolean IS_FREEMIUM = true;
    public static final boolean USE_KEEP_SCREEN = true;
    public static final boolean USE_SOUND = true;
    public static final boolean USE_ADS = false;
    public static final boolean USE_GL = false;
    
    public static final String TAG = "ZombieDefense";
    public static final boolean IS_AMAZON = false;
    
    
    public static void Init(Activity instance)
    {
    }
    
    public static void Pause()
    {
    }
    
    public static void Resume()
    {
    }
    
    /**
     * All three flags are ignored.
     */
    public static void ShowAd(boolean show, boolean top, boolean center)
    {
    }

}
