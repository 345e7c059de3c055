package vn.com.cyretro.misahrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMSession;
import vn.com.cyretro.misahrm.setting.SettingActivity;

/**
 * Runs the app as a user would: from the launcher, against the HRM Mobile service replacement of
 * stubs/, which each data file gets in a JVM of its own (odata4j must not see Android's classes).
 */
public abstract class AppTestCase {
	public static final String DATA = "stubs/hrm-data.properties";
	private static final Map<String, String> running = new HashMap<String, String>();

	/** Starts the replacement on a free port with the given data file; gives "localhost:PORT/". */
	public static synchronized String stub(String dataFile) throws Exception {
		if (!running.containsKey(dataFile)) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			String classpath = "target/test-classes" + File.pathSeparator
					+ new String(Files.readAllBytes(Paths.get("target/stub.classpath")), "UTF-8").trim();
			final Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"--add-opens", "jdk.httpserver/sun.net.httpserver=ALL-UNNAMED",
					"-Djavax.net.ssl.keyStore=" + System.getProperty("javax.net.ssl.trustStore"),
					"-Djavax.net.ssl.keyStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"), "-cp", classpath,
					"hrmstub.HRMMobileStub", String.valueOf(port), dataFile).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line = out.readLine(); !line.contains("ready"); line = out.readLine()) {
			}
			new Thread(() -> out.lines().count()).start();
			running.put(dataFile, "localhost:" + port + "/");
		}
		return running.get(dataFile);
	}

	/** A new device's Android Keystore for each test; the app's restarts within a test keep it. */
	@Before
	public void emptyKeyStore() {
		KeyStoreStandIn.install();
	}

	@Before
	public void resetApp() {
		ReflectionHelpers.setStaticField(HRMSession.class, "uniqueSession", null);
		ReflectionHelpers.setStaticField(HRMCache.class, "_hrmCache", null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs the main looper until the condition holds, letting background threads answer. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Creates the activity that the given one has started, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Starts the launcher activity and gives the screen that it shows after the splash. */
	public static Activity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(HRMSplashActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> reached = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return next(splash, reached);
	}

	/** Fills the login form and taps the login button. */
	public static void login(HRMLoginActivity login, String uri, String user, String password) {
		((EditText) login.findViewById(R.id.uriEditText)).setText(uri);
		((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app, logs in with the given data's user and gives the main screen. */
	public static ActivityController<HRMMainActivity> startMain(String dataFile, String user) throws Exception {
		HRMLoginActivity login = (HRMLoginActivity) startApp();
		login(login, "acme." + stub(dataFile), user, "secret");
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(HRMMainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HRMMainActivity.class, intent).setup();
	}

	/** Opens the setting tab and gives its screen. */
	public static SettingActivity openSettings(HRMMainActivity main) {
		main.findViewById(R.id.settingTab).performClick();
		return top(main, "settingTab");
	}

	/** Taps OK on the dialog shown last. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen on top of the given tab's stack. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T top(HRMMainActivity main, String tab) {
		HRMBaseTabGroup group = (HRMBaseTabGroup) main.getLocalActivityManager().getActivity(tab);
		java.util.List<String> ids = ReflectionHelpers.getField(group, "mIdList");
		return (T) group.getLocalActivityManager().getActivity(ids.get(ids.size() - 1));
	}
}
