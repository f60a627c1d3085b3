package com.elsarix.extension.localauth.controller;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.localauth.controller.ui.FingerprintAuthenticationDialogFragment;
import com.elsarix.extension.localauth.events.LocalAuthEvent;
import com.elsarix.extension.localauth.utils.Errors;
import com.elsarix.extension.localauth.utils.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Handles checking the local biometrics and providing an implementation structure
 * for other calling classes.
 * <p/>
 * Authentication callbacks are triggered which should be handled by the
 * calling class.
 */
public class LocalAuthController
        implements AuthController
{

    public static final String TAG = LocalAuthController.class.getSimpleName();


    // Constants
    //
    private static final String DIALOG_FRAGMENT_TAG = "elsarixFingerprintFragment";
    private static final String KEY_NAME            = "default_crypto_key";


    /**
     * Needs an activity on the extension context already; both system services are looked up once
     * here.
     */
    public LocalAuthController( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;

        _keyguardManager = (KeyguardManager) _extContext.getActivity().getSystemService( Context.KEYGUARD_SERVICE );

        _fingerprintManager
                = FingerprintManagerCompat.from( _extContext.getActivity() );
    }

    /**
     * Lets you check under various conditions if authentication can be carried out
     *
     * @param biometryType The policy that is required for authentication to be allowed.
     * @return True if authentication can be carried out under that policy - note: we will always return false for biometryType 2
     */
    public boolean canAuthenticateWithBiometryType( int biometryType )
    {
        Logger.d( TAG, "canAuthenticateWithBiometryType( %d )", biometryType );


        // Order matters: the SDK check runs first, so the keyguard, fingerprint and permission
        // calls only happen on M (API 23) or later. Type 2 is always rejected.
        return (   Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && biometryType != 2
                && _keyguardManager.isKeyguardSecure()
                && _fingerprintManager.isHardwareDetected()
                && ActivityCompat.checkSelfPermission( _extContext.getActivity(), Manifest.permission.USE_FINGERPRINT )
                   == PackageManager.PERMISSION_GRANTED
                && _fingerprintManager.hasEnrolledFingerprints() );
    }


    /**
     * Authenticate with biometry type
     *
     * @param reason A message for the reason we are asking the user to authenticate. This message may be displayed in the authenticate UI.
     * @param biometryType The nature of the biometry required to pass authentication
     * @return True if the authentication dialog was shown
     */
    public boolean authenticateWithBiometryType( String reason,
                                                 int biometryType )
    {
        Logger.d( TAG, "authenticateWithBiometryType( %s )", reason );

        try
        {
            // Key store, generator, cipher and key are created on the first call that passes the
            // capability check, and reused after that.
            if ( canAuthenticateWithBiometryType( biometryType ) )
            {
                if ( !_initialised )
                    initialise();

                // False means the key was permanently invalidated; then no dialog is shown and
                // this call returns false.
                if ( initCipher( _cipher, KEY_NAME ) )
                {

                    _fragment = new FingerprintAuthenticationDialogFragment();
                    _fragment.setReason( reason );
                    _fragment.setFingerprintManager( _fingerprintManager );
                    // The cipher is wrapped so that a successful fingerprint unlocks the key that
                    // requires user authentication.
                    _fragment.setCryptoObject( new FingerprintManagerCompat.CryptoObject( _cipher ) );
                    _fragment.show( _extContext.getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG );
                    // Results come back through the AuthController callbacks below, which dispatch
                    // them as events.
                    _fragment.setController( this );

                    return true;
                }
            }
        } catch (Exception e)
        {
            Errors.handleException( e );
        }

        return false;
    }


    /**
     * Cancels a previously called authenticateWithBiometryType().
     *
     * @return True if successful
     */
    public boolean cancelAuthenticate()
    {
        boolean success = false;

        // Only the most recent dialog is dismissed. The reference is kept afterwards, so a repeat
        // call still returns true.
        if ( _fragment != null )
        {
            _fragment.dismiss();
            success = true;
        }

        return success;
    }


    /**
     * Initializes the required objects
     */
    private void initialise()
    {
        // If any step throws, _initialised stays false and the next authenticate call runs this
        // again.
        try
        {
            _keyStore = KeyStore.getInstance( "AndroidKeyStore" );
        } catch (KeyStoreException e)
        {
            throw new RuntimeException( "Failed to get an instance of KeyStore", e );
        }
        try
        {
            _keyGenerator = KeyGenerator.getInstance( KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore" );
        } catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            throw new RuntimeException( "Failed to get an instance of KeyGenerator", e );
        }
        try
        {
            // Block mode and padding must match those the key is generated with in createKey, or
            // cipher init fails.
            _cipher = Cipher.getInstance( KeyProperties.KEY_ALGORITHM_AES + "/"
                                                  + KeyProperties.BLOCK_MODE_CBC + "/"
                                                  + KeyProperties.ENCRYPTION_PADDING_PKCS7 );

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new RuntimeException( "Failed to get an instance of Cipher", e );
        }

        // The key is invalidated by new biometric enrollment, honoured only on N and later.
        createKey( KEY_NAME, true );

        _initialised = true;
    }


    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated.
     */
    @TargetApi( Build.VERSION_CODES.M )
    public void createKey( String keyName, boolean invalidatedByBiometricEnrollment )
    {
        try
        {
            // An AndroidKeyStore instance has to be loaded before use; null means no input stream
            // or password.
            _keyStore.load( null );
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder( keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT )
                    .setBlockModes( KeyProperties.BLOCK_MODE_CBC )
                    .setUserAuthenticationRequired( true )
                    .setEncryptionPaddings( KeyProperties.ENCRYPTION_PADDING_PKCS7 );

            // setInvalidatedByBiometricEnrollment exists only from API 24; below that the builder
            // is left at its default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                builder.setInvalidatedByBiometricEnrollment( invalidatedByBiometricEnrollment );

            _keyGenerator.init( builder.build() );
            _keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc)
        {
            // Checked exceptions are wrapped, so callers see only RuntimeException.
            throw new RuntimeException( exc );
        }
    }


    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey(String, boolean)}
     * method.
     *
     * @param cipher          the cipher to initialize for encryption
     * @param keyName         the key name to init the cipher
     * @return {@code true} if initialization is successful, {@code false} if the key has been
     * permanently invalidated.
     */
    @TargetApi( Build.VERSION_CODES.M )
    private boolean initCipher( Cipher cipher, String keyName )
    {
        boolean result = true;
        try
        {
            _keyStore.load( null );
            // Android key store entries take no password, so null is passed.
            SecretKey key = (SecretKey) _keyStore.getKey( keyName, null );
            cipher.init( Cipher.ENCRYPT_MODE, key );
        } catch (KeyPermanentlyInvalidatedException e)
        {
            // Thrown when the key can no longer be used, for example after the lock screen is
            // removed or fingerprints change.
            result = false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e)
        {
            throw new RuntimeException( "Failed to init Cipher", e );
        }
        return result;
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    // Authentication callbacks
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAuthenticated()
    {
        Logger.d( TAG, "onAuthenticated()" );
        _extContext.dispatchEvent( LocalAuthEvent.AUTH_SUCCESS, LocalAuthEvent.formatForEvent() );
    }


    @Override
    public void onEnterPassword()
    {
        Logger.d( TAG, "onEnterPassword()" );
        // Reported as a failure with the fixed code -3 rather than as a separate event.
        _extContext.dispatchEvent( LocalAuthEvent.AUTH_FAILED, LocalAuthEvent.formatErrorForEvent( -3, "Fallback authentication mechanism selected." ) );
    }


    @Override
    public void onError( int errorCode, String description )
    {
        Logger.d( TAG, "onError( %d, %s )", errorCode, description );
        _extContext.dispatchEvent( LocalAuthEvent.AUTH_FAILED, LocalAuthEvent.formatErrorForEvent( errorCodeForEvent( errorCode ), description ) );
    }


    @Override
    public void onCancel()
    {
        Logger.d( TAG, "onCancel()" );
        // Cancellation is reported with -2, apart from the codes mapped in errorCodeForEvent.
        _extContext.dispatchEvent( LocalAuthEvent.AUTH_FAILED, LocalAuthEvent.formatErrorForEvent( -2, "Fingerprint operation cancelled." ) );
    }


    /**
     * Maps a cancelled sensor (5) to -4 and a lockout (7) to -8; any other code becomes 0.
     */
    private int errorCodeForEvent( int errorCode )
    {
        int code = 0;
        switch (errorCode)
        {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                code = -4;
                break;

            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                code = -8;
                break;
        }
        return code;
    }






    ///////////////////////////////////////////////////////////////////////////
    //
    // VARIABLES
    //
    ///////////////////////////////////////////////////////////////////////////

    //
    // Standard stuff
    //
    private boolean            _initialised;
    private IExtensionContext  _extContext;
    private KeyguardManager    _keyguardManager;
    private FingerprintManagerCompat _fingerprintManager;


    //
    // Authentication
    //
    private FingerprintAuthenticationDialogFragment _fragment;
    private KeyStore        _keyStore;
    private KeyGenerator    _keyGenerator;
    /**
     * Shared across calls and initialised for encryption again before each dialog.
     */
    private Cipher          _cipher;

}
