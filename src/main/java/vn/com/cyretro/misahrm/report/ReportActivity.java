/*
 * Displays the report layout after the base activity's own creation steps, adding no behaviour of
 * its own.
 */
package vn.com.cyretro.misahrm.report;

import android.os.Bundle;

import vn.com.cyretro.misahrm.HRMBaseActivity;
import vn.com.cyretro.misahrm.R;

public class ReportActivity extends HRMBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
	}
}
