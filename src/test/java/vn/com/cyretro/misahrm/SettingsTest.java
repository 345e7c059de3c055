/*
 * Checks the setting tab and the two remaining tabs after startMain. The sync test rewrites a
 * separate data file served by stub between sync clicks, so the service's answer changes while the
 * app keeps running. Each sync first shows a confirmation alert, and confirm accepts it; the test
 * then reads the toast, the SAVE_DATA_SUCCESS flag and the employee counts held in HRMSession and
 * the database. The other tests cover logging out, opening About inside the setting stack and the
 * titles on the ess and report tabs.
 */
package vn.com.cyretro.misahrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vn.com.cyretro.misahrm.ess.EssActivity;
import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMSession;
import vn.com.cyretro.misahrm.model.HRMDataController;
import vn.com.cyretro.misahrm.report.ReportActivity;
import vn.com.cyretro.misahrm.setting.AboutActivity;
import vn.com.cyretro.misahrm.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {
	/**
	 * Kept apart from DATA so the sync test can rewrite it freely.
	 */
	private static final String SYNC_DATA = "target/sync-data.properties";

	/** Writes the service's data: the project's data file without photos, with the given lines. */
	private static void serviceData(String lines) throws Exception {
		// In multiline mode ^ and $ match at each line, so every line of the form
		// employee.N.photo=... becomes empty and the other lines stay.
		String data = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)
				.replaceAll("(?m)^employee\\.\\d+\\.photo=.*$", "") + lines;
		File file = new File(SYNC_DATA);
		// lastModified is 0 for a file not yet written.
		long before = file.lastModified();
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		// Each write moves the modification time at least two seconds past the last one, even if
		// both writes land in the same second: a write at t followed by another within that second
		// gets t+2000.
		file.setLastModified(Math.max(before + 2000, System.currentTimeMillis()));
	}

	@Test
	public void syncDownloadsTheServiceDataAgainAndARefusalKeepsTheStoredData() throws Exception {
		serviceData("");
		// Settings must show the URL as https plus the acme host, the user, today's version date
		// and version 1.0.
		SettingActivity settings = openSettings(startMain(SYNC_DATA, "hr").get());
		HRMBaseTabGroup group = settings.getTabGroup();
		assertEquals("https://acme." + stub(SYNC_DATA), ((TextView) group.findViewById(R.id.tv_url)).getText().toString());
		assertEquals("hr", ((TextView) group.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
				((TextView) group.findViewById(R.id.tv_version_date)).getText().toString());
		assertEquals("1.0", ((TextView) group.findViewById(R.id.tv_version)).getText().toString());
		assertEquals(5, HRMSession.getSingleton().getmAllEmployee().size());

		// Adds a sixth employee, NV009, to the service's data, so a good sync must grow the list
		// from five to six.
		serviceData("employee.9.company=acme\nemployee.9.EmployeeID=5e7d0a10-0000-4000-8000-000000000009\n"
				+ "employee.9.EmployeeCode=NV009\nemployee.9.LastName=Giang\nemployee.9.FullName=Hà Giang\n"
				+ "employee.9.MISACode=/0/2/\n");
		group.findViewById(R.id.btn_sync).performClick();
		assertEquals(settings.getString(R.string.message_sync_data),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(settings.getString(R.string.message_newdata), ShadowToast.getTextOfLatestToast());
		assertEquals(6, HRMSession.getSingleton().getmAllEmployee().size());
		assertTrue(HRMCache.getSingleton().getBoolean(HRMCache.SAVE_DATA_SUCCESS, false));

		// Each call rebuilds the file from DATA, so this answer drops employee 9 and changes the
		// password, which makes the service refuse the sync.
		serviceData("user.acme.hr.password=changed\n");
		// Clearing the toast record lets the null check below prove that the refused sync showed
		// no toast.
		ShadowToast.reset();
		group.findViewById(R.id.btn_sync).performClick();
		confirm();
		assertTrue(HRMCache.getSingleton().getBoolean(HRMCache.SAVE_DATA_SUCCESS, false));
		// The refused sync keeps all six stored employees, even though the service now lists only
		// five.
		assertEquals(6, new HRMDataController().getAllEmployee().size());
		assertNull(ShadowToast.getLatestToast());

		ConnectivityManager manager = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the sync stops at an alert before asking for confirmation.
		shadowOf(manager).setActiveNetworkInfo(null);
		group.findViewById(R.id.btn_sync).performClick();
		assertEquals(settings.getString(R.string.message_no_network),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void logOutClearsTheDataAndLoginAndKeepsTheUserName() throws Exception {
		SettingActivity settings = openSettings(startMain(DATA, "hr").get());
		// The view argument is not used by the check, so null is passed.
		settings.onLogoutClick(null);
		confirm();

		HRMCache cache = HRMCache.getSingleton();
		assertFalse(cache.getBoolean(HRMCache.AUTO_LOG_IN, false));
		assertNull(cache.getString(HRMCache.PASS_WORD));
		assertNull(HRMSession.getSingleton().getUserInfo());
		assertEquals(0, HRMSession.getSingleton().getmAllEmployee().size());
		// The login screen keeps the user name and leaves the password field empty.
		HRMLoginActivity login = next(settings, HRMLoginActivity.class);
		assertEquals("hr", ((EditText) login.findViewById(R.id.userNameEditText)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.passwordEditText)).getText().toString());
	}

	@Test
	public void aboutOpensInTheSettingStackAndBackReturns() throws Exception {
		HRMMainActivity main = startMain(DATA, "hr").get();
		SettingActivity settings = openSettings(main);
		HRMBaseTabGroup group = settings.getTabGroup();
		// About opens inside the setting tab's group, not as a separate screen.
		settings.onAboutClick(null);
		assertTrue(top(main, "settingTab") instanceof AboutActivity);
		assertTrue(group.findViewById(R.id.about_logo).isShown());

		group.findViewById(R.id.backButton).performClick();
		// Back returns to the settings screen and its sync button shows again.
		waitFor(() -> top(main, "settingTab") == settings);
		assertTrue(group.findViewById(R.id.btn_sync).isShown());
	}

	@Test
	public void theEssAndReportTabsShowTheirScreens() throws Exception {
		HRMMainActivity main = startMain(DATA, "ess").get();
		// Both tabs are opened through the tab bar, and each shows its name in the group's
		// navigation title.
		main.findViewById(R.id.essTab).performClick();
		EssActivity ess = top(main, "essTab");
		assertEquals(main.getString(R.string.ess_tab),
				((TextView) ess.getTabGroup().findViewById(R.id.navigationTitle)).getText().toString());
		main.findViewById(R.id.reportTab).performClick();
		ReportActivity report = top(main, "reportTab");
		assertEquals(main.getString(R.string.report_tab),
				((TextView) report.getTabGroup().findViewById(R.id.navigationTitle)).getText().toString());
		// The report group's window must be showing, not just created.
		assertTrue(report.getTabGroup().getWindow().getDecorView().isShown());
	}
}
