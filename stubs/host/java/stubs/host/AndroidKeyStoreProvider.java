// Host-side device stand-in (not part of the app): Robolectric has no "AndroidKeyStore" JCA provider.
// This one keeps secret keys in memory: a KeyStore "AndroidKeyStore", an AES KeyGenerator that takes a
// KeyGenParameterSpec and stores the new key under its alias (the cipher itself comes from the host's
// providers). The host side (Host.setUpDevice) calls install() before and uninstall() after.
package stubs.host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private static final int DEFAULT_AES_KEY_SIZE = 128;

    /** Keys by alias, shared by every KeyStore and KeyGenerator made by this provider. */
    private final Map<String, Entry> keys = new ConcurrentHashMap<>();

    private static final class Entry {
        final Key key;
        final Date created = new Date();

        Entry(Key key) {
            this.key = key;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore");
        // Only a KeyStore and an AES KeyGenerator are offered, unlike Android's AndroidKeyStore
        // provider, which also has RSA and EC key pair generators and HMAC key generators; asking
        // this one for those fails.
        putService(new FactoryService(this, "KeyStore", NAME, KeyStoreImpl.class, KeyStoreImpl::new));
        putService(new FactoryService(this, "KeyGenerator", "AES", AesKeyGenerator.class, AesKeyGenerator::new));
    }

    /** Installs a fresh provider (with an empty store) under the name "AndroidKeyStore". */
    public static synchronized void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** Removes the provider and, with it, every key it held. */
    public static synchronized void uninstall() {
        Provider provider = Security.getProvider(NAME);
        if (provider instanceof AndroidKeyStoreProvider) {
            ((AndroidKeyStoreProvider) provider).keys.clear();
        }
        Security.removeProvider(NAME);
    }

    /** Service that builds its SPI directly, without reflection. */
    private static final class FactoryService extends Service {
        private final Supplier<Object> factory;

        FactoryService(Provider provider, String type, String algorithm, Class<?> spiClass,
                Supplier<Object> factory) {
            super(provider, type, algorithm, spiClass.getName(), null, null);
            this.factory = factory;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return factory.get();
        }
    }

    /** In-memory KeyStore over the provider's key map; holds key entries only. */
    private final class KeyStoreImpl extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = keys.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = keys.get(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            // Only secret keys are accepted, unlike Android's keystore, which also holds private
            // keys with their certificate chains.
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are held");
            }
            keys.put(alias, new Entry(key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(keys.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android keystore cannot be written out");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Like the device keystore, load(null) just opens the store; keys stay.
            if (stream != null) {
                throw new IllegalArgumentException("The Android keystore loads from no stream");
            }
        }
    }

    /** AES key generator: needs a KeyGenParameterSpec, stores each key under the spec's alias. */
    private final class AesKeyGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Initialize with a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec");
            }
            // Only the spec's alias and key size are used; purposes, block modes and
            // user-authentication settings are ignored, unlike Android, which enforces them when
            // the key is used.
            this.spec = (KeyGenParameterSpec) params;
            this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("Initialize with a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            int size = spec.getKeySize() > 0 ? spec.getKeySize() : DEFAULT_AES_KEY_SIZE;
            try {
                // Keys come from SunJCE, so getEncoded returns their raw bytes, unlike Android
                // keystore keys, whose getEncoded returns null.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                if (random != null) {
                    generator.init(size, random);
                } else {
                    generator.init(size);
                }
                SecretKey key = generator.generateKey();
                keys.put(spec.getKeystoreAlias(), new Entry(key));
                return key;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("AES key generation failed", e);
            }
        }
    }
}
