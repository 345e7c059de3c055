/*
 * Drives the employee tab against the shared stub data. It covers the search box and its overlay,
 * the department picker, the detail screen's call, text and mail actions, and how office numbers
 * with an extension are dialled. The tests read names straight from the list adapter and check the
 * intents the app starts through Robolectric's shadows, so nothing is really dialled or sent.
 */
package vn.com.cyretro.misahrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.cyretro.misahrm.employee.DepartmentActivity;
import vn.com.cyretro.misahrm.employee.EmployeeActivity;
import vn.com.cyretro.misahrm.employee.EmployeeDetailActivity;
import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMUtil;
import vn.com.cyretro.misahrm.model.Employee;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest extends AppTestCase {

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Employee) adapter.getItem(i)).getFullName());
		}
		return names;
	}

	/** Types the text a key at a time into the emptied field, as a user does. */
	private static void type(EditText field, String text) {
		// Setting each prefix in turn makes the search react to every keystroke, not just to the
		// final text.
		field.setText("");
		for (int i = 1; i <= text.length(); i++) {
			field.setText(text.substring(0, i));
		}
	}

	@Test
	public void searchFiltersByAnyFieldIgnoringAccentsAndCancels() throws Exception {
		HRMMainActivity main = startMain(DATA, "hr").get();
		EmployeeActivity employees = top(main, "employeeTab");
		HRMBaseTabGroup group = employees.getTabGroup();
		ListView list = employees.getListView();
		EditText search = group.findViewById(R.id.searchText);
		View overlay = group.findViewById(R.id.overlay);

		search.requestFocus();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, group.findViewById(R.id.navigationBar).getVisibility());
		assertEquals(View.VISIBLE, group.findViewById(R.id.cancel).getVisibility());

		// A single letter must hide the overlay and put the five matches in one all-results
		// section.
		search.setText("c");
		assertEquals(View.GONE, overlay.getVisibility());
		assertArrayEquals(new Object[] { main.getString(R.string.search_result_all) },
				((android.widget.SectionIndexer) list.getAdapter()).getSections());
		assertEquals(5, list.getAdapter().getCount());
		search.setText("cuo");
		assertEquals(List.of("Lê Văn Cường"), names(list.getAdapter()));
		// Going back from "cuo" to "c" must give five again, so a shorter query searches all
		// employees rather than the last results.
		search.setText("c");
		assertEquals(5, list.getAdapter().getCount());
		search.setText("Bình");
		assertEquals(List.of("Trần Thị Bình"), names(list.getAdapter()));
		// Unaccented upper-case text must still match the accented data.
		type(search, "KIEM THU");
		assertEquals(List.of("Phạm Thị Chi"), names(list.getAdapter()));
		// Partial phone and mail texts match as well.
		type(search, "0977");
		assertEquals(List.of("Lê Văn Cường"), names(list.getAdapter()));
		type(search, "dung.dm@");
		assertEquals(List.of("Đỗ Minh Dũng"), names(list.getAdapter()));

		// Submitting shows the toolbar, and its action button then reveals a cancel button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View toolbar = group.findViewById(R.id.toolBar);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		toolbar.findViewById(R.id.btn_action).performClick();
		assertTrue(toolbar.findViewById(R.id.btn_cancel).isShown());

		group.findViewById(R.id.clearSearch).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(5, list.getAdapter().getCount());
		// With the search cleared, the list goes back to its grouped sections: 2 + 1 + 1 = 4.
		assertEquals(2 + 1 + 1, ((android.widget.SectionIndexer) list.getAdapter()).getSections().length);

		// A touch on the overlay must leave search mode completely; the test passes a null event.
		shadowOf(overlay).getOnTouchListener().onTouch(overlay, null);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.VISIBLE, group.findViewById(R.id.navigationBar).getVisibility());
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(View.GONE, group.findViewById(R.id.cancel).getVisibility());
	}

	@Test
	public void aChosenDepartmentListsItsEmployeesUntilLogOut() throws Exception {
		HRMMainActivity main = startMain(DATA, "hr").get();
		EmployeeActivity employees = top(main, "employeeTab");
		employees.getTabGroup().findViewById(R.id.leftButton).performClick();

		DepartmentActivity departments = top(main, "employeeTab");
		ListView units = departments.getListView();
		assertEquals(3, units.getAdapter().getCount());
		// waitFor lets the list create its three rows before row 2 is read.
		waitFor(() -> units.getChildCount() == 3);
		assertEquals("Phòng Kỹ thuật", ((TextView) units.getChildAt(2).findViewById(R.id.list_item_name)).getText());
		units.performItemClick(units.getChildAt(2), 2, 2);

		EmployeeActivity chosen = top(main, "employeeTab");
		assertEquals(List.of("Trần Thị Bình", "Phạm Thị Chi", "Lê Văn Cường"), names(chosen.getListView().getAdapter()));
		// The chosen unit's MISA code is what the cache keeps.
		assertEquals("/0/2/", HRMCache.getSingleton().getString(HRMCache.SELECTED_MISA_CODE));

		// A sync confirmed from the setting tab must keep the chosen department's list.
		openSettings(main).onSyncClick(null);
		confirm();
		main.findViewById(R.id.employeeTab).performClick();
		assertEquals(List.of("Trần Thị Bình", "Phạm Thị Chi", "Lê Văn Cường"), names(chosen.getListView().getAdapter()));

		// resetApp clears in-memory state only, so a fresh start must still list the chosen unit's
		// three employees rather than all five.
		resetApp();
		main = (HRMMainActivity) startApp();
		assertEquals(3, ((EmployeeActivity) top(main, "employeeTab")).getListView().getAdapter().getCount());
	}

	@Test
	public void theDetailShowsTheEmployeeAndCallsTextsAndMails() throws Exception {
		HRMMainActivity main = startMain(DATA, "hr").get();
		EmployeeActivity employees = top(main, "employeeTab");
		// A null view is enough, because the click goes by position 0.
		employees.getListView().performItemClick(null, 0, 0);
		EmployeeDetailActivity detail = top(main, "employeeTab");
		HRMBaseTabGroup group = detail.getTabGroup();
		TextView name = group.findViewById(R.id.employeeFullName);
		waitFor(() -> name.getText().length() > 0);

		assertEquals("Nguyễn Văn An", name.getText().toString());
		assertEquals("NV001 - Giám đốc", ((TextView) group.findViewById(R.id.employeeCodeAndJobTitle)).getText().toString());
		assertEquals("Ban Giám đốc", ((TextView) group.findViewById(R.id.parentOrgUnitName)).getText().toString());
		assertEquals(detail.getString(R.string.male), ((TextView) group.findViewById(R.id.tv_emp_gender)).getText().toString());
		assertEquals("12-03-1980", ((TextView) group.findViewById(R.id.tv_emp_birthdate)).getText().toString());
		assertEquals("Vợ", ((TextView) group.findViewById(R.id.tv_rel_title)).getText().toString());

		group.findViewById(R.id.tv_emp_officeTel).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The extension follows a comma, the dialling pause the test name refers to.
		assertEquals("tel:02437959595,101", call.getData().toString());
		group.findViewById(R.id.tv_emp_mobile).performClick();
		assertEquals("tel:0912345678", shadowOf(detail).getNextStartedActivity().getData().toString());
		detail.sendSMS(null);
		assertEquals("sms:0912345678", shadowOf(detail).getNextStartedActivity().getData().toString());
		group.findViewById(R.id.tv_emp_email).performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "an.nv@acme.vn" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// With an empty employee code the screen has nothing to contact, so the taps below must
		// start no activity.
		group.startChildActivity("employeeDetail", new Intent(main, EmployeeDetailActivity.class).putExtra("employeeCode", ""));
		EmployeeDetailActivity empty = top(main, "employeeTab");
		group.findViewById(R.id.tv_emp_mobile).performClick();
		empty.sendSMS(null);
		group.findViewById(R.id.tv_emp_email).performClick();
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void officeNumbersWithAnExtensionDialItAfterAPause() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Each case pairs a written number with the URI expected. An "ext" word or a last pair of
		// parentheses marks the extension, while a dashed number is dialled whole.
		String[][] cases = { { "024.1234 ext 56", "tel:0241234,56" }, { "0241234(56)", "tel:0241234,56" },
				{ "024(1234)(56)", "tel:0241234,56" }, { "024-1234-56", "tel:024123456" } };
		for (String[] c : cases) {
			// checkNumberWithExt chooses which of the two call helpers runs.
			if (HRMUtil.checkNumberWithExt(c[0])) {
				HRMUtil.callWithExt(app, c[0]);
			} else {
				HRMUtil.call(app, c[0]);
			}
			assertEquals(c[0], c[1], shadowOf(app).getNextStartedActivity().getData().toString());
		}
	}
}
