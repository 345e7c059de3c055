/*
 * Checks the main screen's tab bar and the screens each tab hosts, starting from startMain with
 * the DATA file and either user hr or user ess. Tab switching is checked through the TabHost's
 * current tag and each HRMTabBarItem's icon and selection. The employee list is checked through
 * its AmazingAdapter sections, its laid-out rows and the photos the main activity downloads, which
 * end up in the database. Tab navigation pushes a detail screen and pops it with the back button,
 * checking the shared navigation bar's title and contents at each step.
 */
package vn.com.cyretro.misahrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.com.cyretro.misahrm.component.AmazingAdapter;
import vn.com.cyretro.misahrm.component.HRMTabBarItem;
import vn.com.cyretro.misahrm.employee.EmployeeActivity;
import vn.com.cyretro.misahrm.employee.EmployeeDetailActivity;
import vn.com.cyretro.misahrm.model.HRMDataController;
import vn.com.cyretro.misahrm.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestCase {

	@Test
	public void theTabBarSwitchesTabs() throws Exception {
		HRMMainActivity main = startMain(DATA, "hr").get();
		TabHost host = main.findViewById(android.R.id.tabhost);
		HRMTabBarItem employeeTab = main.findViewById(R.id.employeeTab);
		// The employee tab is current on opening, so its icon is the "on" one.
		assertEquals("employeeTab", host.getCurrentTabTag());
		assertEquals(R.drawable.ic_contact_on, employeeTab.getIconSourceID());

		HRMTabBarItem settingTab = main.findViewById(R.id.settingTab);
		settingTab.performClick();
		assertEquals("settingTab", host.getCurrentTabTag());
		assertTrue(settingTab.isSelected());
		// Leaving the employee tab swaps its icon back to the plain one.
		assertEquals(R.drawable.ic_contact, employeeTab.getIconSourceID());
		assertTrue(top(main, "settingTab") instanceof SettingActivity);

		employeeTab.performClick();
		assertEquals("employeeTab", host.getCurrentTabTag());
		assertTrue(!settingTab.isSelected());
		assertEquals(R.drawable.ic_contact_on, employeeTab.getIconSourceID());

		// Builds an item from XML attributes alone, to check that isSelected="true" in a layout
		// checks its radio button at construction.
		HRMTabBarItem declaredSelected = new HRMTabBarItem(main,
				Robolectric.buildAttributeSet().addAttribute(R.attr.iconSourceID, "@drawable/bg_birthday_tab_bar_item")
						.addAttribute(R.attr.isSelected, "true").build());
		RadioButton button = declaredSelected.findViewById(R.id.tabButton);
		assertTrue(button.isChecked());
		// Deselecting must clear both the checked and the selected state of the inner button.
		declaredSelected.setSelected(false);
		assertTrue(!button.isChecked() && !button.isSelected());
	}

	@Test
	public void theEmployeeListShowsTheDepartmentInSectionsWithDownloadedPhotos() throws Exception {
		// User ess sees three employees, falling in departments B and C.
		ActivityController<HRMMainActivity> controller = startMain(DATA, "ess");
		HRMMainActivity main = controller.get();
		EmployeeActivity employees = top(main, "employeeTab");
		ListView list = employees.getListView();
		AmazingAdapter adapter = (AmazingAdapter) list.getAdapter();
		assertArrayEquals(new Object[] { "B", "C" }, adapter.getSections());
		assertEquals(3, adapter.getCount());

		// Photos and layout are not ready right away, so the checks that follow wait until two
		// photos are held and all three rows exist.
		waitFor(() -> main.getEmpPhotos().size() == 2 && list.getChildCount() == 3);
		View first = list.getChildAt(0), second = list.getChildAt(1), third = list.getChildAt(2);
		assertEquals("Trần Thị Bình", ((TextView) first.findViewById(R.id.employeeFullName)).getText().toString());
		assertEquals("B", ((TextView) first.findViewById(R.id.header)).getText().toString());
		assertEquals("C", ((TextView) second.findViewById(R.id.header)).getText().toString());
		// The third row shares the second row's section, so its header is hidden; only the first
		// row of each section shows one.
		assertEquals(View.GONE, third.findViewById(R.id.header).getVisibility());
		assertTrue(((ImageView) first.findViewById(R.id.employeePhoto)).getDrawable() instanceof BitmapDrawable);
		// An employee with no downloaded photo shows the default profile drawable.
		assertEquals(R.drawable.img_default_profile, shadowOf(((ImageView) second.findViewById(R.id.employeePhoto))
				.getDrawable()).getCreatedFromResId());
		// The list's pinned header must show the first section.
		TextView pinned = org.robolectric.util.ReflectionHelpers.getField(list, "mHeaderView");
		assertEquals("B", pinned.getText().toString());

		// Stopping the screen empties the in-memory photo list, while the photo stays stored in
		// the database with photoLoaded set to 1.
		controller.pause().stop();
		assertEquals(0, main.getEmpPhotos().size());
		Cursor cursor = new HRMDataController().getEmployeeDetail("NV002");
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("photoLoaded")));
		assertTrue(cursor.getBlob(cursor.getColumnIndex("photo")).length > 0);
	}

	@Test
	public void aTabStacksScreensUnderOneNavigationBar() throws Exception {
		HRMMainActivity main = startMain(DATA, "ess").get();
		EmployeeActivity employees = top(main, "employeeTab");
		HRMBaseTabGroup group = employees.getTabGroup();
		ViewGroup titles = group.findViewById(R.id.navigationTitleContainer);
		// The back button is a private field of the group, read by reflection.
		View back = org.robolectric.util.ReflectionHelpers.getField(group, "_backButton");
		assertEquals(main.getString(R.string.employee_tab), ((TextView) titles.getChildAt(0)).getText().toString());

		ListView list = employees.getListView();
		// Clicking the first row pushes the detail screen inside the same tab group.
		list.performItemClick(null, 0, 0);
		assertTrue(top(main, "employeeTab") instanceof EmployeeDetailActivity);
		assertEquals(main.getString(R.string.employee_info), ((TextView) titles.getChildAt(0)).getText().toString());
		assertTrue(back.isShown());

		back.performClick();
		// The return to the list is passed as a condition to waitFor, not asserted at once.
		waitFor(() -> top(main, "employeeTab") == employees);
		// Going back must remove the detail screen from the group's activity manager, not just
		// hide it.
		assertEquals(null, group.getLocalActivityManager().getActivity("employeeDetail"));
		assertEquals(main.getString(R.string.employee_tab), ((TextView) titles.getChildAt(0)).getText().toString());
		// The same ListView instance must be back in the navigation content area.
		assertEquals(list, ((ViewGroup) group.findViewById(R.id.navigationContent)).findViewById(android.R.id.list));
		assertTrue(!back.isShown());
	}
}
