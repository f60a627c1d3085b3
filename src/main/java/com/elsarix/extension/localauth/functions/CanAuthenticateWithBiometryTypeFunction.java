/*
 * Bridges the runtime call to the controller's canAuthenticateWithBiometryType, passing the first
 * argument as an int. The boolean result stays false unless VDKFunction has set the context's v
 * flag.
 */
package com.elsarix.extension.localauth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.localauth.LocalAuthContext;
import com.elsarix.extension.localauth.utils.Errors;

/**
 * calls canAuthenticateWithBiometryType method on the controller.
 */
public class CanAuthenticateWithBiometryTypeFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            LocalAuthContext ctx = (LocalAuthContext) context;

            boolean r = false;
            if (ctx.v) {
                int type = args[0].getAsInt();
                // Type 2 always yields false, and other types depend on API level, a secure
                // keyguard, hardware, permission and enrolled fingerprints.
                r = ctx.controller().canAuthenticateWithBiometryType(type);
            }

            result = FREObject.newObject(r);
        } catch (Exception e) {
            Errors.handleException(context, e);
        }
        // Null when an exception occurred.
        return result;
    }
}
