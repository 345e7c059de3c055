/*
 * Tab host for the employee tab: on creation it starts EmployeeActivity as its first child under
 * the employee tag, and it passes its children the employee photo list held by the main tab
 * container.
 */
package vn.com.cyretro.misahrm;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import vn.com.cyretro.misahrm.employee.EmployeeActivity;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.model.EmployeePhoto;

public class EmployeeTabGroup extends HRMBaseTabGroup{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(HRMConstant.EMPLOYEE_TAG, new Intent(this, EmployeeActivity.class));
    }
	
	public ArrayList<EmployeePhoto> getEmployeePhotos()
	{
		return getTabContainer().getEmpPhotos();
	}
}
