/*
 * Logs any exception with its full stack trace through Logger at info level. The FREContext
 * overload ignores its context and logs the same way.
 */
package com.elsarix.extension.localauth.utils;

import android.util.Log;

import com.adobe.fre.FREContext;

/**
 * Logs each exception through Logger.
 */
public class Errors
{
    public static final String TAG = Errors.class.getSimpleName();

    public static void handleException( Exception e )
    {
        Logger.i( TAG, "%s", Log.getStackTraceString( e ) );
    }

    public static void handleException( FREContext context, Exception e )
    {
        handleException( e );
    }

}
