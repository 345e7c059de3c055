/*
 * Tab host for the ESS tab, which on creation starts EssActivity as its first child under the ESS
 * tag, inside the shared navigation frame.
 */
package vn.com.cyretro.misahrm;

import android.content.Intent;
import android.os.Bundle;

import vn.com.cyretro.misahrm.ess.EssActivity;
import vn.com.cyretro.misahrm.lib.HRMConstant;

public class ESSTabGroup extends HRMBaseTabGroup{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(HRMConstant.ESS_TAG, new Intent(this, EssActivity.class));
    }
}
