/*
 * Start screen that chooses between auto-login and the login form. If createDataBase returns false
 * and the cache has AUTO_LOG_IN set, it logs in with cached credentials and opens the main screen
 * or, on failure, the login form. Otherwise it shows the login form after SPLASH_TIME.
 */
package vn.com.cyretro.misahrm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;

import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.model.HRMDataController;

public class HRMSplashActivity extends Activity implements HRMLogin.HRMLogInListener {

	/**
	 * The delay in milliseconds before the login form is shown; the auto-login path does not wait
	 * for it.
	 */
	private static final int SPLASH_TIME = 2000;
	private HRMCache _hrmCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hrmsplash);

		_hrmCache = HRMCache.getSingleton();
		_startHRMMobile();
		
	}

	/**
	 * Khởi tạo dữ liệu cho ứng dụng
	 */
	private void _startHRMMobile() {
		try {
			// Because of short-circuiting, AUTO_LOG_IN is read only when createDataBase returns
			// false; a true result always leads to the login form.
			if (!checkAndCreateDb() && _hrmCache.getBoolean(HRMCache.AUTO_LOG_IN, false)) {
				_startAutoLogin();
			} else {
				_showLoginForm();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			_showLoginForm();
		}
	}

	/**
	 * Kiểm tra các CSDL cần thiết có tồn tại chưa, chưa có thì thực hiện tạo.
	 * 
	 * @throws IOException
	 */
	private boolean checkAndCreateDb() throws IOException {
		HRMDataController _hrmDataController = new HRMDataController();
		return _hrmDataController.createDataBase();
	}

	/**
	 * Login tự động
	 */
	private void _startAutoLogin() {

		// Reads back the values HRMLogin.initSession saved after the last successful login.
		HRMLogin _hrmLogin = new HRMLogin(this, _hrmCache, _hrmCache.getString(HRMCache.SERVICE_URI)
				, _hrmCache.getString(HRMCache.COMPANY_CODE)
				, _hrmCache.getString(HRMCache.USER_NAME)
				, _hrmCache.getString(HRMCache.PASS_WORD), this);

		_hrmLogin.run();
	}

	@Override
	public void onLogInFinished(boolean result) {
		if (result) {
			_showHRMMainForm();
		} else {
			// A failed auto-login opens the login form at once, without the splash delay.
			Intent i = new Intent(this.getApplication(), HRMLoginActivity.class);
			startActivity(i);
			finish();
		}

	}
	
	/**
	 * Show form đăng nhập
	 */
	private void _showLoginForm() {
		// The Handler posts LoginRunable to run after SPLASH_TIME, and that runnable opens the
		// login form and closes the splash.
		Handler handler = new Handler();
		handler.postDelayed(new LoginRunable(), SPLASH_TIME);
	}
	
	private void _showHRMMainForm() {
		Intent intent = new Intent(this.getApplication(),
				HRMMainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.flip_out, R.anim.flip_in);
	}

	private class LoginRunable implements Runnable {
		@Override
		public void run() {

			Intent i = new Intent(getApplication(), HRMLoginActivity.class);
			startActivity(i);

			finish();
		}

	}
}
