/*
 * Bridges the runtime call to the controller's authenticateWithBiometryType, using the first
 * argument as the reason. It returns a boolean FREObject that is false unless VDKFunction has set
 * the context's v flag and the dialog was shown.
 */
package com.elsarix.extension.localauth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.localauth.LocalAuthContext;
import com.elsarix.extension.localauth.utils.Errors;

/**
 * calls authenticateWithBiometryType method on the controller.
 */
public class AuthenticateWithBiometryTypeFunction implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            LocalAuthContext ctx = (LocalAuthContext) context;

            boolean r = false;
            if (ctx.v) {
                String value = args[0].getAsString();
                // Biometry type is fixed at 0, which passes the controller's check that rejects
                // only type 2.
                r = ctx.controller().authenticateWithBiometryType(value, 0);
            }

            result = FREObject.newObject(r);
        } catch (Exception e) {
            Errors.handleException(context, e);
        }
        // Null if an exception was passed to Errors.handleException.
        return result;
    }
}
