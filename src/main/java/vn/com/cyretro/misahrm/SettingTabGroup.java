/*
 * Opens SettingActivity as the tab group's child screen on creation, under the setting tag.
 */
package vn.com.cyretro.misahrm;

import android.content.Intent;
import android.os.Bundle;

import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.setting.SettingActivity;

public class SettingTabGroup extends HRMBaseTabGroup{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run first.
        super.onCreate(savedInstanceState); 
        this.startChildActivity(HRMConstant.SETTING_TAG, new Intent(this,SettingActivity.class));        
    }
}
