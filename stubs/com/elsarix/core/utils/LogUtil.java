/*
 * Stand-in for the maker's core library (com.elsarix.core.utils), which is not this product and is
 * not fetched: writes each message, formatted with its params, to android.util.Log.
 */
package com.elsarix.core.utils;

import android.util.Log;

public class LogUtil
{
    public static void d( String extensionId, String tag, String message, Object... params )
    {
        Log.d( extensionId + ":" + tag, String.format( message, params ) );
    }

    public static void i( String extensionId, String tag, String message, Object... params )
    {
        Log.i( extensionId + ":" + tag, String.format( message, params ) );
    }
}
