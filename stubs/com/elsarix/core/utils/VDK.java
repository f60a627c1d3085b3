/*
 * Stand-in for the maker's core library (com.elsarix.core.utils), which is not this product and is
 * not fetched. VDK is the developer-key (licence) check: this stand-in refuses every key.
 */
package com.elsarix.core.utils;

import android.app.Activity;

public class VDK
{
    public static boolean v( Activity activity, String key, int extensionID )
    {
        return false;
    }
}
