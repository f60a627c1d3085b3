/*
 * Stand-in for the maker's core library (com.elsarix.core.utils), which is not this product and is
 * not fetched: what a controller needs of an extension context.
 */
package com.elsarix.core.utils;

import android.app.Activity;

public interface IExtensionContext
{
    Activity getActivity();

    void dispatchEvent( String code, String data );
}
