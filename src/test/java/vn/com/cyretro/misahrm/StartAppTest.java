/*
 * Starts the app from its launcher activity on a fresh install and checks that the login screen
 * appears, both when the "misahrm" database can be created and when it cannot. In the first case
 * it also opens the new database read-only to check the employee table and the path the app keeps
 * for it.
 */
package vn.com.cyretro.misahrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.cyretro.misahrm.model.HRMDataController;

/**
 * Starts the app from its launcher activity and reports the screen it reaches:
 * mvn test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTestCase {

	@Test
	public void firstStartCreatesTheDatabaseAndShowsTheLoginScreen() throws Exception {
		File db = RuntimeEnvironment.getApplication().getDatabasePath("misahrm");
		// The database must not exist yet, so the start is a true first start.
		assertTrue(!db.exists());

		Activity reached = startApp();
		// Prints the reached screen's class so a run from the command line shows it.
		System.out.println("The app reached " + reached.getClass().getSimpleName());

		assertEquals(HRMLoginActivity.class, reached.getClass());
		assertTrue(reached.findViewById(R.id.loginButton).isShown());
		// HRMDataController keeps the database folder with a trailing slash.
		assertEquals(db.getParent() + "/", HRMDataController.DB_PATH);
		SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Naming these columns makes the query fail if the table lacks any of them; the table must
		// also be empty.
		Cursor cursor = database.rawQuery("select photo, photoLoaded, ansi_fullName from tbl_employee", null);
		assertEquals(0, cursor.getCount());
		cursor.close();
		database.close();
	}

	@Test
	public void aDatabaseThatCannotBeCreatedStillShowsTheLoginScreen() throws Exception {
		// mkdirs puts a directory where the database file would go, so the app cannot create it
		// there, yet the start must still reach the login screen.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("misahrm").mkdirs());
		assertEquals(HRMLoginActivity.class, startApp().getClass());
	}
}
