/*
 * Stand-in for the AIR runtime's extension API (com.adobe.fre), which no registry serves. Whoever
 * plays the runtime sets activity and reads statusEvents, each {code, level}, in the order
 * dispatched.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
    public Activity activity;
    public final List<String[]> statusEvents = new ArrayList<>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity()
    {
        return activity;
    }

    public void dispatchStatusEventAsync( String code, String level )
    {
        // Only recorded in this stub, whereas AIR delivers a StatusEvent to the ActionScript side.
        statusEvents.add( new String[] { code, level } );
    }
}
