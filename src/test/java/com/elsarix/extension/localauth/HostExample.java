/*
 * Drives the extension end to end as the runtime would. It builds a Robolectric activity set up as
 * a fingerprint-ready phone, creates the context, and calls vdk, canAuthenticateWithBiometryType,
 * authenticateWithBiometryType and cancelAuthenticate in that order. It prints each boolean
 * answer, then every recorded status event. The key and extension ID come from system properties
 * and feed vdk, whose result sets v, which the other calls depend on. phone() is also used by
 * LocalAuthExtensionTest, so both run on the same simulated device.
 */
package com.elsarix.extension.localauth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;
import java.util.Map;

import androidkeystore.AndroidKeyStoreProvider;

/**
 * Plays the AIR runtime for this extension on a phone with an enrolled finger, under Robolectric:
 * mvn -q test -Dtest=HostExample -Dkey=KEY -DextensionID=ID
 */
@RunWith( RobolectricTestRunner.class )
public class HostExample
{
    /**
     * An activity on a phone that can authenticate by fingerprint, with its AndroidKeyStore.
     */
    static Activity phone()
    {
        // Security.addProvider ignores a provider whose name is already installed. The old one is
        // removed first, because phone() runs once per test in the same JVM.
        Security.removeProvider( "AndroidKeyStore" );
        Security.addProvider( new AndroidKeyStoreProvider() );

        Activity activity = Robolectric.setupActivity( Activity.class );
        // Each of these five settings is one thing a fingerprint check can depend on: the feature,
        // the hardware, an enrolled finger, a secure keyguard and the permission. The tests switch
        // single ones back off to see the functions answer false.
        shadowOf( activity.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_FINGERPRINT, true );
        ShadowFingerprintManager fingerprints = Shadow.extract( activity.getSystemService( FingerprintManager.class ) );
        fingerprints.setIsHardwareDetected( true );
        fingerprints.setDefaultFingerprints( 1 );
        shadowOf( activity.getSystemService( KeyguardManager.class ) ).setIsKeyguardSecure( true );
        shadowOf( activity.getApplication() ).grantPermissions( Manifest.permission.USE_FINGERPRINT );
        return activity;
    }

    @Test
    public void run()
    {
        FREExtension extension = new LocalAuthExtension();
        extension.initialize();
        // The tests show that this returns a LocalAuthContext and records it in
        // LocalAuthExtension.context; the context type passed is null.
        FREContext context = extension.createContext( null );
        context.activity = phone();
        Map<String, FREFunction> functions = context.getFunctions();

        // Unset properties give an empty key and ID 0. A non-numeric extensionID makes
        // Integer.parseInt throw before any call is made.
        call( context, functions, "vdk", FREObject.newObject( System.getProperty( "key", "" ) ),
              FREObject.newObject( Integer.parseInt( System.getProperty( "extensionID", "0" ) ) ) );
        call( context, functions, "canAuthenticateWithBiometryType", FREObject.newObject( 0 ) );
        call( context, functions, "authenticateWithBiometryType", FREObject.newObject( "Confirm it is you" ) );
        call( context, functions, "cancelAuthenticate" );
        // Runs the work the calls posted to the main thread, such as showing and dismissing the
        // dialog, before the events are read.
        shadowOf( Looper.getMainLooper() ).idle();

        for ( String[] event : context.statusEvents )
            System.out.println( "status event: " + event[0] + " " + event[1] );
        extension.dispose();
    }

    private static void call( FREContext context, Map<String, FREFunction> functions, String name, FREObject... args )
    {
        FREObject answer = functions.get( name ).call( context, args );
        // A null answer, which the tests show for missing arguments, prints as null instead of
        // failing in getAsBool.
        System.out.println( name + ": " + (answer == null ? null : answer.getAsBool()) );
    }
}
