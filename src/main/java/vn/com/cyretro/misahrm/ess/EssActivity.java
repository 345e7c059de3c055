/*
 * Shows the ESS screen by setting its layout after the base activity's setup, with no other
 * behaviour.
 */
package vn.com.cyretro.misahrm.ess;

import android.os.Bundle;

import vn.com.cyretro.misahrm.HRMBaseActivity;
import vn.com.cyretro.misahrm.R;

public class EssActivity extends HRMBaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ess);
	}
	
}
