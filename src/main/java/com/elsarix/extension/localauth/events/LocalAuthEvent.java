/*
 * Defines the event names the controller dispatches and builds their JSON payloads. Success sends
 * an empty object, and failure sends an object holding errorCode and errorMessage.
 */
package com.elsarix.extension.localauth.events;

import org.json.JSONObject;

public class LocalAuthEvent
{

    ///////////////////////////////////////////////////////////////////////////
    //
    // CONSTANTS
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final String AUTH_SUCCESS = "auth:success";
    public static final String AUTH_FAILED  = "auth:failed";



    ///////////////////////////////////////////////////////////////////////////
    //
    // OPERATIONS
    //
    ///////////////////////////////////////////////////////////////////////////

    public static String formatForEvent()
    {
        // Returned unchanged if building the JSON throws, because the exception is swallowed.
        String json = "{}";

        try
        {
            JSONObject jsonObj = new JSONObject();

            json = jsonObj.toString();
        } catch (Exception e)
        {
        }

        return json;
    }


    public static String formatErrorForEvent( int errorCode,
                                              String message )
    {
        // Fallback when either put or toString throws, so callers always get a string.
        String json = "{}";

        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put( "errorCode", errorCode );
            // For example, a cancel reported by the controller gives errorCode -2 with the message
            // "Fingerprint operation cancelled.".
            jsonObj.put( "errorMessage", message );

            json = jsonObj.toString();
        } catch (Exception e)
        {
        }

        return json;
    }

}
