/*
 * Keeps app settings and login details in the default SharedPreferences through one lazily created
 * instance. Reads go straight to the preferences, but putString and putBoolean only stage changes
 * on a single shared editor, so nothing is saved until commit or clearCache runs. From API 23 the
 * password passes through AES-GCM with a Keystore key on the way in and out.
 */
package vn.com.cyretro.misahrm.lib;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import vn.com.cyretro.misahrm.HRMApplication;

public class HRMCache {
	public static final String VERSION_NUMBER = "version_number";
	public static final String VERSION_DATE = "version_date";
	public static final String PASS_WORD = "pass_word";
	public static final String USER_NAME = "user_name";
	public static final String COMPANY_CODE = "company_code";
	public static final String SERVICE_URI = "service_uri";
	public static final String AUTO_LOG_IN = "auto_log_in";
	public static final String SAVE_DATA_SUCCESS = "save_data_success";
	public static final String SELECTED_MISA_CODE = "selected_misa_code";
	/**
	 * From API 23 the password is stored encrypted with an AES key that the Android Keystore keeps
	 * and never hands out; the other keys are stored as given.
	 */
	private static final String PASS_WORD_KEY_ALIAS = "hrm_pass_word";
	private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
	private static final String PASS_WORD_CIPHER = "AES/GCM/NoPadding";
	
	private static HRMCache _hrmCache;	
	private SharedPreferences _sharedPreferences;
	private SharedPreferences.Editor _editor;
	
	private HRMCache () {
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HRMApplication.getHRMApplicationContext());		
		this._editor = this._sharedPreferences.edit();
	}
	
	/**
	 * Created on first call from the application context, so every caller shares the same store
	 * and editor.
	 */
	public static HRMCache getSingleton() {
		if(_hrmCache == null)
			_hrmCache = new HRMCache();
		return _hrmCache;
	}
	
	public boolean contains(String key) {
		return _sharedPreferences.contains(key);
	}
	
	public String getString(String key) {
		return getString(key, null);
	}
	
	/**
	 * A stored password that cannot be decrypted reads as defValue.
	 */
	public String getString(String key, String defValue) {
		String value = _sharedPreferences.getString(key, defValue);
		// The contains check means a missing password returns defValue unchanged instead of trying
		// to decrypt it.
		if (PASS_WORD.equals(key) && _sharedPreferences.contains(key) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			value = _decrypt(value, defValue);
		}
		return value;
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return _sharedPreferences.getBoolean(key, defValue);
	}
	
	public HRMCache putString(String key, String value) {
		// A password that cannot be encrypted is not stored (null removes the key).
		if (PASS_WORD.equals(key) && value != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			value = _encrypt(value);
		}
		// Only staged; callers must call commit to save it.
		this._editor.putString(key, value);
		return this;	
	}

	/**
	 * Makes the key on first use with GCM and no padding, and returns the stored one on later
	 * calls.
	 */
	private static SecretKey _passWordKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
		keyStore.load(null);
		if (!keyStore.containsAlias(PASS_WORD_KEY_ALIAS)) {
			KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
			generator.init(new KeyGenParameterSpec.Builder(PASS_WORD_KEY_ALIAS,
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
			return generator.generateKey();
		}
		return (SecretKey) keyStore.getKey(PASS_WORD_KEY_ALIAS, null);
	}

	/**
	 * Gives the IV and the ciphertext in Base64, joined by ':', or null when encryption fails.
	 */
	private static String _encrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance(PASS_WORD_CIPHER);
			// No IV is passed, so the cipher picks one at init; it is read back below because
			// decryption needs it.
			cipher.init(Cipher.ENCRYPT_MODE, _passWordKey());
			byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
			return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
					+ Base64.encodeToString(sealed, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String _decrypt(String value, String defValue) {
		try {
			// Base64 output has no ':', so the split yields the IV and the ciphertext. Any
			// failure, such as a value without ':' or a tag that does not check out under the
			// 128-bit length, returns defValue.
			String[] parts = value.split(":");
			Cipher cipher = Cipher.getInstance(PASS_WORD_CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, _passWordKey(),
					new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return defValue;
		}
	}
	
	public HRMCache putBoolean(String key, boolean value) {		
		this._editor.putBoolean(key, value);
		return this;
	}
	
	/**
	 * Drops the password and the auto-login, saved-data and selected-code keys but keeps user
	 * name, company code, service address and version keys. It commits at once, which also saves
	 * anything staged before.
	 */
	public void clearCache() {
		this._editor.remove(PASS_WORD);		
		this._editor.remove(AUTO_LOG_IN);
		this._editor.remove(SAVE_DATA_SUCCESS);
		this._editor.remove(SELECTED_MISA_CODE);
		this._editor.commit();
	}
	
	/**
	 * Writes all staged changes and returns whether the write succeeded.
	 */
	public boolean commit() {
		return this._editor.commit();		
	}
}
