/*
 * Checks the birthday tab against a generated data file of 49 employees, one for each day from 24
 * days before today to 24 days after. Each employee is named "E" plus that day's month and day.
 * The tests log in against the stub service, read names straight from the list adapter, and drive
 * the filter dialog, where choice 0 is today, 1 this week and 2 this month. They move the device's
 * day by shifting the default time zone. expected works out each filter's answer on its own, and
 * restoreZone undoes every shift after each test.
 */
package vn.com.cyretro.misahrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.com.cyretro.misahrm.employee.BirthdayActivity;
import vn.com.cyretro.misahrm.employee.EmployeeActivity;
import vn.com.cyretro.misahrm.model.Employee;

@RunWith(RobolectricTestRunner.class)
public class BirthdayTest extends AppTestCase {
	/**
	 * Captured before any test shifts the zone, so restoreZone can put it back.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	/**
	 * Fixed when the class loads; every shifted day is measured from it.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	private static final List<LocalDate> BIRTHDAYS = new ArrayList<LocalDate>();
	private static boolean written;
	static {
		for (int i = 0; i < 49; i++) {
			// i = 0 gives TODAY minus 24 days and i = 48 gives TODAY plus 24, the reach setToday
			// allows.
			BIRTHDAYS.add(TODAY.plusDays(i - 24));
		}
	}

	/** A data file whose employees have birthdays on the 49 days around today, years ago. */
	private static String data() throws Exception {
		File file = new File("target/birthday-data.properties");
		// Makes the file be built once per JVM, so every test shares one path and so one stub
		// process, which AppTestCase keys by that path.
		if (!written) {
			written = true;
			StringBuilder data = new StringBuilder("company.acme.name=ACME\ncompany.acme.mobile=true\n"
					+ "user.acme.hr.password=secret\nuser.acme.hr.role=1\nuser.acme.hr.misaCodes=/0/;\n");
			for (int i = 0; i < 49; i++) {
				LocalDate day = BIRTHDAYS.get(i);
				data.append(String.format("employee.%1$d.company=acme%n"
						+ "employee.%1$d.EmployeeID=5e7d0a10-0000-4000-8000-%1$012d%n"
						+ "employee.%1$d.EmployeeCode=E%1$d%nemployee.%1$d.LastName=E%2$s%nemployee.%1$d.FullName=E%2$s%n"
						+ "employee.%1$d.MISACode=/0/%nemployee.%1$d.Mobile=09%1$02d%n"
						+ "employee.%1$d.OfficeEmail=e%1$d@acme.vn%nemployee.%1$d.BirthDate=%3$s%n",
						i + 1, day.toString().substring(5), day.minusYears(30) + "T00:00:00"));
			}
			Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		}
		return file.getPath();
	}

	/** Moves the device's day (at most 24 days, by its time zone). */
	private static void setToday(LocalDate day) {
		// 86400000 ms is one day, and the int product stays below 2^31 for up to 24 days (24 *
		// 86400000 = 2073600000). At 25 days it would overflow.
		int shift = (int) ChronoUnit.DAYS.between(TODAY, day) * 86400000;
		// The offset is read at the current instant, so a daylight-saving zone becomes a fixed
		// offset for the test's run.
		TimeZone.setDefault(new SimpleTimeZone(ZONE.getOffset(System.currentTimeMillis()) + shift, "Shifted"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	private static List<String> names(BirthdayActivity birthdays) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < birthdays.getListAdapter().getCount(); i++) {
			names.add(((Employee) birthdays.getListAdapter().getItem(i)).getFullName());
		}
		return names;
	}

	private static void filter(BirthdayActivity birthdays, int choice) throws Exception {
		birthdays.onFilterClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Object adapter = birthdays.getListAdapter();
		shadowOf(dialog).clickOnItem(choice);
		// The filter swaps in a new adapter, so a different adapter object shows that the reload
		// has finished.
		waitFor(() -> birthdays.getListAdapter() != adapter);
	}

	/** Who the filter shows on that day: the same day, Monday to Sunday of its week, its month. */
	private static List<String> expected(LocalDate today, int choice) {
		// with(MONDAY) stays inside the ISO week, so for a Sunday it goes back six days.
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		List<String> names = new ArrayList<String>();
		for (LocalDate birthday : BIRTHDAYS) {
			MonthDay day = MonthDay.from(birthday);
			// Today and month compare only month and day or month. The week case compares whole
			// dates, which works because every birthday in BIRTHDAYS is a date near today.
			boolean shown = choice == 0 ? day.equals(MonthDay.from(today))
					: choice == 2 ? birthday.getMonth() == today.getMonth()
							: !birthday.isBefore(monday) && !birthday.isAfter(monday.plusDays(6));
			if (shown) {
				names.add("E" + birthday.toString().substring(5));
			}
		}
		// Names are "E" plus MM-DD, so string order is date order within a year.
		names.sort((a, b) -> a.compareTo(b));
		return names;
	}

	private static BirthdayActivity openBirthdays(HRMMainActivity main) throws Exception {
		main.findViewById(R.id.birthdayTab).performClick();
		BirthdayActivity birthdays = top(main, "birthdayTab");
		waitFor(() -> birthdays.getListAdapter() != null);
		return birthdays;
	}

	@Test
	public void theBirthdaysOpenOnTodayAndTheFilterGroupsTheMonthByDay() throws Exception {
		BirthdayActivity birthdays = openBirthdays(startMain(data(), "hr").get());
		HRMBaseTabGroup group = birthdays.getTabGroup();
		TextView title = group.findViewById(R.id.navigationTitle);
		assertEquals(List.of("E" + TODAY.toString().substring(5)), names(birthdays));
		assertEquals(birthdays.getString(R.string.filter_today), title.getText().toString());

		filter(birthdays, 2);
		assertEquals(birthdays.getString(R.string.filter_month), title.getText().toString());
		List<String> days = new ArrayList<String>();
		for (String name : expected(TODAY, 2)) {
			// From "EMM-DD", substring(4) takes DD and substring(1, 3) takes MM, so each section
			// reads DD-MM.
			days.add(name.substring(4) + "-" + name.substring(1, 3));
		}
		assertArrayEquals(days.toArray(), ((SectionIndexer) birthdays.getListAdapter()).getSections());
	}

	@Test
	public void theFilterRulesForTodayAWeekInsideAndAcrossAMonthAndAMonth() throws Exception {
		// A Sunday whose week stays inside its month, and a day whose week crosses a month's end; the
		// device's day moves at most 24 days, and in a February that starts on a Monday no week
		// within reach crosses one.
		LocalDate inside = null, across = null;
		// A window of 17 days either side keeps both chosen days within the 24-day shift, with
		// room for the week they start.
		for (int k = -17; k <= 17; k++) {
			LocalDate day = TODAY.plusDays(k);
			if (day.with(DayOfWeek.MONDAY).getMonth() != day.with(DayOfWeek.SUNDAY).getMonth()) {
				across = across == null ? day : across;
			} else if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
				inside = inside == null ? day : inside;
			}
		}
		List<LocalDate> days = new ArrayList<LocalDate>(List.of(inside));
		if (across != null) {
			days.add(across);
		}
		boolean first = true;
		for (LocalDate day : days) {
			resetApp();
			setToday(day);
			// Only the first pass logs in. resetApp then clears the in-memory session and cache,
			// and later passes expect startApp to reach the main screen from what that login
			// stored.
			if (first) {
				startMain(data(), "hr");
				resetApp();
				first = false;
			}
			BirthdayActivity birthdays = openBirthdays((HRMMainActivity) startApp());
			assertEquals(day.toString(), expected(day, 0), names(birthdays));
			filter(birthdays, 2);
			assertEquals(day.toString(), expected(day, 2), names(birthdays));
			filter(birthdays, 1);
			assertEquals(day.toString(), expected(day, 1), names(birthdays));
			filter(birthdays, 0);
			assertEquals(day.toString(), expected(day, 0), names(birthdays));
		}
	}

	@Test
	public void actionModeTextsAndMailsTheSelectedEmployeesOfBothLists() throws Exception {
		HRMMainActivity main = startMain(data(), "hr").get();
		EmployeeActivity employees = top(main, "employeeTab");
		HRMBaseTabGroup group = employees.getTabGroup();
		// The right button turns on selection mode, where each row shows a check mark.
		group.findViewById(R.id.rightButton).performClick();
		ListView list = employees.getListView();
		waitFor(() -> list.getChildCount() > 2);
		View check = list.getChildAt(0).findViewById(R.id.checkMark);
		assertEquals(View.VISIBLE, check.getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(R.drawable.ic_selection_on, shadowOf(((android.widget.ImageView) check).getDrawable()).getCreatedFromResId());
		Employee first = (Employee) list.getAdapter().getItem(0), third = (Employee) list.getAdapter().getItem(2);

		group.findViewById(R.id.btn_sms).performClick();
		// The two selected mobiles are joined with a comma in one sms: URI.
		assertEquals("sms:" + first.getMobile() + "," + third.getMobile(),
				shadowOf(employees).getNextStartedActivity().getData().toString());
		group.findViewById(R.id.btn_email).performClick();
		Intent mail = shadowOf(employees).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { first.getOfficeEmail() + "," + third.getOfficeEmail() },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		group.findViewById(R.id.rightButton).performClick();
		assertEquals(View.GONE, group.findViewById(R.id.toolBar).getVisibility());
		waitFor(() -> list.getChildAt(0).findViewById(R.id.checkMark).getVisibility() == View.GONE);

		BirthdayActivity birthdays = openBirthdays(main);
		// The week filter always holds seven of the 49 birthdays, so row 1 exists.
		filter(birthdays, 1);
		HRMBaseTabGroup birthdayGroup = birthdays.getTabGroup();
		birthdayGroup.findViewById(R.id.rightButton).performClick();
		ListView birthdayList = birthdays.getListView();
		waitFor(() -> birthdayList.getChildCount() > 1);
		// Only row 1 is selected, so the mail carries a single address.
		birthdayList.performItemClick(birthdayList.getChildAt(1), 1, 1);
		birthdayGroup.findViewById(R.id.btn_email).performClick();
		mail = shadowOf(birthdays).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { ((Employee) birthdays.getListAdapter().getItem(1)).getOfficeEmail() },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
