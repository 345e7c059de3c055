/*
 * Registers a JCA provider under the name "AndroidKeyStore" that offers a KeyStore and an AES
 * KeyGenerator, both backed by the static KEYS map. A key is made by initialising Generator with a
 * KeyGenParameterSpec, whose alias becomes the map key; engineGenerateKey asks the JDK's SunJCE
 * provider for an AES key and files it there. Store only reads, lists and deletes those entries:
 * it takes no imported keys or certificates and writes nothing out. install must run before the
 * app asks for the provider, because it both clears the map and swaps the registered instance.
 */
package vn.com.cyretro.misahrm;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the device's Android Keystore, which Robolectric lacks: a provider named
 * "AndroidKeyStore" whose AES keys the JDK makes and this process alone keeps, in memory. Each test
 * starts with an empty one, as on a new device.
 */
public class KeyStoreStandIn extends Provider {
	/**
	 * Static, so Generator and Store share it across every provider instance; generating again for
	 * the same alias replaces the earlier key.
	 */
	static final Map<String, Key> KEYS = new HashMap<String, Key>();

	public KeyStoreStandIn() {
		// JCA creates the classes named here by reflection, which is why Generator and Store are
		// public static nested classes with default constructors.
		super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	/** Puts an empty stand-in in place of any earlier one. */
	static void install() {
		// Clears the map first, since keys live in the class and not in the provider object.
		KEYS.clear();
		// Removal by name must come first: Security.addProvider does nothing and returns -1 while
		// a provider with the same name is installed.
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new KeyStoreStandIn());
	}

	public static class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			// Any other spec type fails here with ClassCastException, and a null spec with
			// NullPointerException.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			// Without a spec there is no alias to file the key under, so size-only or random-only
			// initialisation is refused.
			throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
		}

		@Override
		protected SecretKey engineGenerateKey() {
			try {
				// SunJCE is named because a plain getInstance("AES") could resolve to this
				// provider's own KeyGenerator.AES and come back here.
				KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
				// The key size is always 256, whatever the spec asked for.
				aes.init(256);
				SecretKey key = aes.generateKey();
				KEYS.put(alias, key);
				return key;
			} catch (Exception e) {
				// Wraps the checked NoSuchAlgorithmException and NoSuchProviderException so the
				// method keeps the SPI's signature.
				throw new IllegalStateException(e);
			}
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			// The password is ignored; an unknown alias gives null.
			return KEYS.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			// Enumerates over the live key set, so adding or removing keys while it is being
			// walked fails with ConcurrentModificationException.
			return Collections.enumeration(KEYS.keySet());
		}

		@Override
		public int engineSize() {
			return KEYS.size();
		}

		/**
		 * Nothing to load, since all state sits in KEYS, but KeyStore still needs load(null)
		 * called once before other calls work.
		 */
		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("the keys do not leave the store");
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made by the store's KeyGenerator");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made by the store's KeyGenerator");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException("the store holds no certificates");
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			// The store holds no certificates, so every certificate query answers as if the alias
			// had none.
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}
	}
}
