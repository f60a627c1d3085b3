/*
 * Lets the fingerprint dialog report each outcome without knowing its handler.
 */
package com.elsarix.extension.localauth.controller;

/**
 * Callbacks for the results of a fingerprint authentication.
 */
public interface AuthController
{
    void onAuthenticated();

    void onEnterPassword();

    void onError( int errorCode, String description );

    void onCancel();
}
