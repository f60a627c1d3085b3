/*
 * Tests the extension under Robolectric. Each test starts from HostExample.phone() and a fresh
 * context, calls functions by name through getFunctions() as the runtime would, and reads results
 * both from return values and from the status events the FREContext stub records. Together they
 * pin down the v gate, the capability check, the dialog's life cycle, and the event codes and JSON
 * payloads an ActionScript listener receives, including how sensor error codes are mapped.
 */
package com.elsarix.extension.localauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.adobe.fre.FREObject;
import com.elsarix.extension.localauth.functions.AuthenticateWithBiometryTypeFunction;
import com.elsarix.extension.localauth.functions.CanAuthenticateWithBiometryTypeFunction;
import com.elsarix.extension.localauth.functions.CancelAuthenticateFunction;
import com.elsarix.extension.localauth.functions.VDKFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class LocalAuthExtensionTest
{
    /**
     * JUnit makes a new test instance per test method, so every test gets its own extension
     * object.
     */
    private final LocalAuthExtension _extension = new LocalAuthExtension();
    private Activity _activity;
    private LocalAuthContext _context;
    private ShadowFingerprintManager _fingerprints;

    @Before
    public void setUp()
    {
        _activity = HostExample.phone();
        _fingerprints = Shadow.extract( _activity.getSystemService( FingerprintManager.class ) );
        _extension.initialize();
        _context = (LocalAuthContext) _extension.createContext( null );
        _context.activity = _activity;
    }

    private FREObject call( String name, FREObject... args )
    {
        // Looks the function up again on every call, so each call goes through the map
        // getFunctions builds at that moment.
        return _context.getFunctions().get( name ).call( _context, args );
    }

    private boolean callBool( String name, FREObject... args )
    {
        return call( name, args ).getAsBool();
    }

    /** Sets v as a passed developer-key check would, then shows the dialog. */
    private AlertDialog authenticate()
    {
        // vdk cannot be used for this, since it answers false for any key here, as
        // vdkRefusesWithOrWithoutArguments shows.
        _context.v = true;
        assertTrue( callBool( "authenticateWithBiometryType", FREObject.newObject( "Confirm it is you" ) ) );
        // The dialog only appears once the main looper has run, so it must idle before
        // getLatestDialog.
        shadowOf( Looper.getMainLooper() ).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertLastEvent( String code, String data )
    {
        shadowOf( Looper.getMainLooper() ).idle();
        // Only the newest event is compared; the idle first lets any dispatch posted to the main
        // thread land.
        assertArrayEquals( new String[] { code, data }, _context.statusEvents.get( _context.statusEvents.size() - 1 ) );
    }

    @Test
    public void createContextHoldsTheFourFunctionsAndDisposeDropsIt()
    {
        // createContext stores the context in the static LocalAuthExtension.context, and dispose
        // sets it back to null.
        assertSame( _context, LocalAuthExtension.context );
        assertTrue( _context.getFunctions().get( "vdk" ) instanceof VDKFunction );
        assertTrue( _context.getFunctions().get( "canAuthenticateWithBiometryType" ) instanceof CanAuthenticateWithBiometryTypeFunction );
        assertTrue( _context.getFunctions().get( "authenticateWithBiometryType" ) instanceof AuthenticateWithBiometryTypeFunction );
        assertTrue( _context.getFunctions().get( "cancelAuthenticate" ) instanceof CancelAuthenticateFunction );
        assertEquals( 4, _context.getFunctions().size() );

        _extension.dispose();
        assertNull( LocalAuthExtension.context );
    }

    @Test
    public void vdkRefusesWithOrWithoutArguments()
    {
        // A refused key answers false and leaves v false.
        assertFalse( callBool( "vdk", FREObject.newObject( "key" ), FREObject.newObject( 1 ) ) );
        assertFalse( _context.v );
        _context.v = true;
        // With no arguments at all, vdk still answers false and also clears a v that was true.
        assertFalse( callBool( "vdk" ) );
        assertFalse( _context.v );
    }

    @Test
    public void functionsAnswerFalseWhileVIsFalse()
    {
        assertFalse( callBool( "canAuthenticateWithBiometryType", FREObject.newObject( 0 ) ) );
        assertFalse( callBool( "authenticateWithBiometryType", FREObject.newObject( "reason" ) ) );
        assertFalse( callBool( "cancelAuthenticate" ) );
        assertNull( ShadowDialog.getLatestDialog() );
    }

    @Test
    public void canAuthenticateOnAPhoneWithAFingerprintExceptForType2OrWithoutPermission()
    {
        _context.v = true;
        assertTrue( callBool( "canAuthenticateWithBiometryType", FREObject.newObject( 0 ) ) );
        // The same phone answers true for type 0 but false for type 2.
        assertFalse( callBool( "canAuthenticateWithBiometryType", FREObject.newObject( 2 ) ) );

        shadowOf( _activity.getApplication() ).denyPermissions( Manifest.permission.USE_FINGERPRINT );
        assertFalse( callBool( "canAuthenticateWithBiometryType", FREObject.newObject( 0 ) ) );
    }

    @Test
    public void missingArgumentsAnswerNull()
    {
        _context.v = true;
        // Missing arguments give null rather than false, so call is used here: callBool would
        // throw on the null.
        assertNull( call( "canAuthenticateWithBiometryType" ) );
        assertNull( call( "authenticateWithBiometryType" ) );
    }

    @Test
    public void recognisedFingerDispatchesSuccessAndClosesTheDialog()
    {
        AlertDialog dialog = authenticate();
        assertTrue( dialog.isShowing() );
        assertEquals( "Confirm it is you", shadowOf( dialog ).getMessage().toString() );

        // The shadow passes this to the callback registered by the dialog's authenticate call,
        // which leads to an auth:success event with an empty JSON object.
        _fingerprints.authenticationSucceeds();
        assertLastEvent( "auth:success", "{}" );
        assertFalse( dialog.isShowing() );
    }

    @Test
    public void unrecognisedFingerLeavesTheDialogUp()
    {
        AlertDialog dialog = authenticate();
        // A rejected finger produces no event at all and keeps the dialog up for another try.
        _fingerprints.authenticationFails();
        shadowOf( Looper.getMainLooper() ).idle();
        assertTrue( dialog.isShowing() );
        assertTrue( _context.statusEvents.isEmpty() );
    }

    @Test
    public void cancelAndPasswordButtonsDispatchFailures()
    {
        AlertDialog dialog = authenticate();
        dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
        // Cancel maps to errorCode -2 and Use password to -3, each with a fixed message, and
        // either button closes the dialog.
        assertLastEvent( "auth:failed", "{\"errorCode\":-2,\"errorMessage\":\"Fingerprint operation cancelled.\"}" );
        assertFalse( dialog.isShowing() );

        dialog = authenticate();
        dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        assertLastEvent( "auth:failed", "{\"errorCode\":-3,\"errorMessage\":\"Fallback authentication mechanism selected.\"}" );
        assertFalse( dialog.isShowing() );
        // Exactly two events, so neither button click also produced a second event through the
        // dialog's cancel path.
        assertEquals( 2, _context.statusEvents.size() );
    }

    @Test
    public void sensorErrorsReachTheAppWithTheirCodeMapped()
    {
        // Each pair is the code the sensor reports and the errorCode the app must receive. For
        // example, sensor code 5 must arrive as -4, while the sensor's description text passes
        // through unchanged.
        int[][] codes = { { 5, -4 }, { 7, -8 }, { 1, 0 } };
        for ( int[] code : codes )
        {
            AlertDialog dialog = authenticate();
            // The shadow offers no public way to raise an error, so the callback that the last
            // authenticate call stored in its static field is read by reflection and called
            // directly.
            FingerprintManager.AuthenticationCallback callback
                    = ReflectionHelpers.getStaticField( ShadowFingerprintManager.class, "pendingCallback" );
            callback.onAuthenticationError( code[0], "sensor says " + code[0] );
            assertLastEvent( "auth:failed", "{\"errorCode\":" + code[1] + ",\"errorMessage\":\"sensor says " + code[0] + "\"}" );
            // The signal was never cancelled here, so the error is passed on and the dialog is
            // dismissed, ready for the next round of the loop.
            assertFalse( dialog.isShowing() );
        }
        assertEquals( 3, _context.statusEvents.size() );
    }

    @Test
    public void cancelAuthenticateDismissesTheLastDialog()
    {
        _context.v = true;
        // With no dialog shown yet, cancelAuthenticate answers false.
        assertFalse( callBool( "cancelAuthenticate" ) );

        AlertDialog dialog = authenticate();
        assertTrue( callBool( "cancelAuthenticate" ) );
        shadowOf( Looper.getMainLooper() ).idle();
        assertFalse( dialog.isShowing() );
        // Closing the dialog this way sends no event, unlike the Cancel button.
        assertTrue( _context.statusEvents.isEmpty() );
    }

    @Test
    public void authenticateAnswersFalseWhenThePhoneCannot()
    {
        _context.v = true;
        // With an insecure keyguard, authenticateWithBiometryType refuses up front. The looper is
        // idled so that a dialog posted by mistake would still show up in the check.
        shadowOf( _activity.getSystemService( KeyguardManager.class ) ).setIsKeyguardSecure( false );
        assertFalse( callBool( "authenticateWithBiometryType", FREObject.newObject( "reason" ) ) );
        shadowOf( Looper.getMainLooper() ).idle();
        assertNull( ShadowDialog.getLatestDialog() );
    }
}
