/*
 * Displays the about layout after the base activity's creation steps; the settings screen opens it
 * through its about handler.
 */
package vn.com.cyretro.misahrm.setting;

import android.os.Bundle;

import vn.com.cyretro.misahrm.HRMBaseActivity;
import vn.com.cyretro.misahrm.R;

public class AboutActivity extends HRMBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
