/*
 * Stand-in for the phone's AndroidKeyStore, which Robolectric lacks: a JCA provider named
 * "AndroidKeyStore" serving KeyStore "AndroidKeyStore" and KeyGenerator "AES". The generator keeps
 * an AES key under the alias of the KeyGenParameterSpec it is given; the key store gives it back.
 * Install it with Security.addProvider, as the phone has it installed.
 */
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStoreProvider extends Provider
{
    /**
     * Keys live only in this static in-memory map, shared by every provider instance and lost when
     * the process ends, whereas the phone's AndroidKeyStore keeps them across restarts.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider()
    {
        super( "AndroidKeyStore", "1.0", "Stand-in for the phone's AndroidKeyStore" );
        put( "KeyStore.AndroidKeyStore", Store.class.getName() );
        put( "KeyGenerator.AES", AesGenerator.class.getName() );
    }


    public static class AesGenerator extends KeyGeneratorSpi
    {
        private KeyGenParameterSpec _spec;

        @Override
        protected void engineInit( AlgorithmParameterSpec params, SecureRandom random )
        {
            _spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit( SecureRandom random )
        {
            throw new UnsupportedOperationException( "KeyGenParameterSpec required" );
        }

        @Override
        protected void engineInit( int keySize, SecureRandom random )
        {
            throw new UnsupportedOperationException( "KeyGenParameterSpec required" );
        }

        /**
         * A 128-bit key, the phone's default size for AES.
         */
        @Override
        protected SecretKey engineGenerateKey()
        {
            // Always 16 bytes, whatever key size the KeyGenParameterSpec asks for, while the
            // phone's generator honours the size set in the spec.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes( bytes );
            SecretKey key = new SecretKeySpec( bytes, "AES" );
            // Nothing ties the key to the spec's purposes or its user-authentication requirement,
            // so it works without a fingerprint, unlike on the phone.
            KEYS.put( _spec.getKeystoreAlias(), key );
            return key;
        }
    }


    public static class Store extends KeyStoreSpi
    {
        @Override
        public void engineLoad( InputStream stream, char[] password )
        {
        }

        @Override
        public Key engineGetKey( String alias, char[] password )
        {
            return KEYS.get( alias );
        }

        @Override
        public boolean engineContainsAlias( String alias )
        {
            return KEYS.containsKey( alias );
        }

        @Override
        public boolean engineIsKeyEntry( String alias )
        {
            return KEYS.containsKey( alias );
        }

        @Override
        public Enumeration<String> engineAliases()
        {
            return Collections.enumeration( KEYS.keySet() );
        }

        @Override
        public int engineSize()
        {
            return KEYS.size();
        }

        @Override
        public void engineDeleteEntry( String alias )
        {
            KEYS.remove( alias );
        }

        @Override
        public Certificate[] engineGetCertificateChain( String alias )
        {
            return null;
        }

        @Override
        public Certificate engineGetCertificate( String alias )
        {
            return null;
        }

        @Override
        public Date engineGetCreationDate( String alias )
        {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry( String alias )
        {
            return false;
        }

        @Override
        public String engineGetCertificateAlias( Certificate cert )
        {
            return null;
        }

        @Override
        public void engineSetKeyEntry( String alias, Key key, char[] password, Certificate[] chain )
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry( String alias, byte[] key, Certificate[] chain )
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry( String alias, Certificate cert )
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore( OutputStream stream, char[] password )
        {
            throw new UnsupportedOperationException();
        }
    }
}
