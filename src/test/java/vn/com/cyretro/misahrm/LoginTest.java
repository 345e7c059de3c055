/*
 * Drives the login screen against the service data that stub serves for a data file, and checks
 * where each attempt ends: the next started activity, the latest alert message, row counts in the
 * local "misahrm" database, and values left in HRMCache, HRMSession and the default shared
 * preferences. Several tests reuse one login activity for attempts in a row, so each assertion
 * reads the latest alert or next started activity after that attempt.
 */
package vn.com.cyretro.misahrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMSession;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

	/**
	 * Opens the database file read-only and separately from the app's own handle, counting every
	 * row of the named table.
	 */
	private static int count(String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("misahrm").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select * from " + table, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet, which lets assertEquals compare against an
		// expected message without a separate null check.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void firstLoginDownloadsTheDataAndOpensTheMainScreen() throws Exception {
		HRMLoginActivity login = (HRMLoginActivity) startApp();
		// stub returns the service host, and the company name goes in front as a subdomain, giving
		// "acme." plus that host.
		login(login, "acme." + stub(DATA), "hr", "secret");

		assertEquals(HRMMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The four units and five employees are what DATA holds for company acme.
		assertEquals(4, count("tbl_organization_unit"));
		assertEquals(5, count("tbl_employee"));
		HRMCache cache = HRMCache.getSingleton();
		// The version date is today formatted as dd-MM-yyyy, so a login on the 5th of March 2024
		// stores "05-03-2024".
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), cache.getString(HRMCache.VERSION_DATE));
		assertTrue(cache.getBoolean(HRMCache.AUTO_LOG_IN, false));
		String stored = PreferenceManager.getDefaultSharedPreferences(login).getString(HRMCache.PASS_WORD, null);
		// The raw preference must exist but must not contain the plain password, while the cache
		// returns it as typed.
		assertTrue(stored, stored != null && !stored.contains("secret"));
		assertEquals("secret", cache.getString(HRMCache.PASS_WORD));
		assertEquals("/0/;", HRMSession.getSingleton().getUserInfo().getmPermissionMisaCodes());
		assertEquals(4, HRMSession.getSingleton().getUserInfo().getmRole());
	}

	@Test
	public void aPasswordWithAQuoteLogsIn() throws Exception {
		String data = "target/quote-data.properties";
		// Copies DATA and appends a password line for user hr of company acme, so the copy differs
		// from DATA only by that last line.
		Files.write(Paths.get(data), (new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)
				+ "\nuser.acme.hr.password=it's\n").getBytes(StandardCharsets.UTF_8));
		HRMLoginActivity login = (HRMLoginActivity) startApp();
		login(login, "acme." + stub(data), "hr", "it's");
		assertEquals(HRMMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusalsShowTheirAlertAndStayOnTheLoginScreen() throws Exception {
		String host = stub(DATA);
		// Each row holds the URL, the user name, the password and the name of the R.string field
		// whose text the refusal alert must show.
		String[][] cases = { { "nowhere." + host, "hr", "secret", "not_exist_company" },
				{ "beta." + host, "admin", "secret", "hrm_not_allow" },
				{ "acme." + host, "locked", "secret", "locked_out" },
				{ "acme." + host, "off", "secret", "un_active" },
				{ "acme." + host, "hr", "wrong", "invalid_account" },
				{ "acme." + host, "nobody", "secret", "invalid_account" },
				{ "acme." + host, "norole", "secret", "not_has_permission" },
				{ "acme.localhost:1/", "hr", "secret", "invalid_login_info" } };
		HRMLoginActivity login = (HRMLoginActivity) startApp();
		for (String[] c : cases) {
			login(login, c[0], c[1], c[2]);
			// Finds the string id by reflection on its field name; a misspelt name fails the test
			// with NoSuchFieldException.
			int id = R.string.class.getField(c[3]).getInt(null);
			assertEquals(c[0] + " " + c[1], login.getString(id), alertMessage());
			// A refusal must start no activity, and the check runs after every case, not only the
			// last.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		// After all eight refusals no employee rows may have been written.
		assertEquals(0, count("tbl_employee"));
	}

	@Test
	public void withoutNetworkTheNoNetworkDialogShows() throws Exception {
		HRMLoginActivity login = (HRMLoginActivity) startApp();
		ConnectivityManager manager = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes the app stop before contacting the service.
		shadowOf(manager).setActiveNetworkInfo(null);
		login(login, "acme." + stub(DATA), "hr", "secret");
		assertEquals(login.getString(R.string.message_no_network), alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyFormOrOneWithoutCompanyStartsNothing() throws Exception {
		HRMLoginActivity login = (HRMLoginActivity) startApp();
		login(login, "", "", "");
		// Here the URL lacks the company prefix, so both this and the empty form must end with no
		// alert and no started activity.
		login(login, stub(DATA), "hr", "secret");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aLaterStartLogsInByItselfOrShowsTheLoginWhenRefused() throws Exception {
		startMain(DATA, "hr");
		// After resetApp, startApp must reach the main screen with no form filled in.
		resetApp();
		Activity reached = startApp();
		assertEquals(HRMMainActivity.class, reached.getClass());

		resetApp();
		// Replaces the remembered password in the cache, so the automatic login that follows is
		// refused.
		HRMCache.getSingleton().putString(HRMCache.PASS_WORD, "changed").commit();
		reached = startApp();
		assertEquals(HRMLoginActivity.class, reached.getClass());
		assertEquals(login(reached), alertMessage());
	}

	/**
	 * Returns the invalid_account text from the screen's resources, which a refused automatic
	 * login must show.
	 */
	private static String login(Activity reached) {
		return reached.getString(R.string.invalid_account);
	}
}
