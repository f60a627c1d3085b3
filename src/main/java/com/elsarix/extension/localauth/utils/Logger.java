/*
 * Forwards debug and info messages to the core LogUtil, passing the local auth extension's ID
 * ahead of each caller's tag, message and arguments.
 */
package com.elsarix.extension.localauth.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.localauth.LocalAuthExtension;

public class Logger
{
    public static void d( String TAG, String message, Object... params )
    {
        LogUtil.d( LocalAuthExtension.ID, TAG, message, params );
    }

    public static void i( String TAG, String message, Object... params )
    {
        LogUtil.i( LocalAuthExtension.ID, TAG, message, params );
    }

}
