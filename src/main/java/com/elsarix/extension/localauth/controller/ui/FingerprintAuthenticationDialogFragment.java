/*
 * Shows an AlertDialog with the reason text and Cancel and Use password buttons while the sensor
 * listens for a finger, and turns every outcome into exactly one AuthController call. The reason,
 * fingerprint manager, crypto object and controller must all be set before the dialog is created
 * and resumed, because onCreateDialog, onResume and the listeners read them without null checks.
 * Listening starts in each onResume and is cancelled in each onPause, so it runs only while the
 * fragment is in the foreground and restarts after the app returns.
 */
package com.elsarix.extension.localauth.controller.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.elsarix.extension.localauth.controller.AuthController;

/**
 * Shows the reason and listens for a fingerprint while it is up; each result goes to the
 * AuthController, which is set just after show().
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment
{

    public void setReason( String reason )
    {
        _reason = reason;
    }


    public void setFingerprintManager( FingerprintManagerCompat fingerprintManager )
    {
        _fingerprintManager = fingerprintManager;
    }


    public void setCryptoObject( FingerprintManagerCompat.CryptoObject cryptoObject )
    {
        _cryptoObject = cryptoObject;
    }


    public void setController( AuthController controller )
    {
        _controller = controller;
    }


    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        return new AlertDialog.Builder( getActivity() )
                .setMessage( _reason )
                .setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // A button click dismisses the dialog rather than cancelling it, so the
                        // fragment's onCancel does not also fire. The controller therefore hears
                        // onCancel once, and the tests count exactly two events after both
                        // buttons.
                        _controller.onCancel();
                    }
                } )
                .setPositiveButton( "Use password", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        _controller.onEnterPassword();
                    }
                } )
                .create();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Each listening gets its own signal, so an error caused by cancelling it is not passed on.
        final CancellationSignal signal = new CancellationSignal();
        _cancellationSignal = signal;
        // Only success and error are overridden. An unrecognised finger fires
        // onAuthenticationFailed, which the compat callback ignores by default, so the dialog
        // stays up and listening goes on.
        _fingerprintManager.authenticate( _cryptoObject, 0, signal, new FingerprintManagerCompat.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationSucceeded( FingerprintManagerCompat.AuthenticationResult result )
            {
                _controller.onAuthenticated();
                // Dismissing removes the fragment. Its onPause then cancels a listen that has
                // already finished, and this makes no further callback reach the controller.
                dismiss();
            }

            @Override
            public void onAuthenticationError( int errMsgId, CharSequence errString )
            {
                if ( signal.isCanceled() )
                    return;
                _controller.onError( errMsgId, String.valueOf( errString ) );
                dismiss();
            }
        }, null );
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // This is never null here, because onResume always runs before onPause and stores the
        // signal it started with.
        _cancellationSignal.cancel();
    }


    @Override
    public void onCancel( DialogInterface dialog )
    {
        super.onCancel( dialog );
        // Reached on a back press or a touch outside the dialog, which cancel rather than dismiss
        // the dialog; the buttons never get here.
        _controller.onCancel();
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    // VARIABLES
    //
    ///////////////////////////////////////////////////////////////////////////

    private String                                  _reason;
    private FingerprintManagerCompat                _fingerprintManager;
    private FingerprintManagerCompat.CryptoObject   _cryptoObject;
    private AuthController                          _controller;
    /**
     * Holds only the signal of the latest listen, replaced on every onResume.
     */
    private CancellationSignal                      _cancellationSignal;

}
