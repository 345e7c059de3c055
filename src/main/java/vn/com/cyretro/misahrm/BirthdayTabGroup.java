/*
 * Tab host for the birthday tab: on creation it starts BirthdayActivity as its first child under
 * the birthday tag, and it hands its children the employee photo list held by the main tab
 * container.
 */
package vn.com.cyretro.misahrm;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import vn.com.cyretro.misahrm.employee.BirthdayActivity;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.model.EmployeePhoto;

public class BirthdayTabGroup extends HRMBaseTabGroup{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(HRMConstant.BIRTHDAY_TAG, new Intent(this, BirthdayActivity.class));
    }
    
    public ArrayList<EmployeePhoto> getEmployeePhotos()
    {
        return getTabContainer().getEmpPhotos();
    }

}
