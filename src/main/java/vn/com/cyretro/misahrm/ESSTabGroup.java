package vn.com.cyretro.misahrm;

import android.content.Intent;
import android.os.Bundle;

import vn.com.cyretro.misahrm.ess.EssActivity;

public class ESSTabGroup extends HRMBaseTabGroup{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens EssActivity as this tab's stack root.
        startChildActivity("essTab", new Intent(this, EssActivity.class));
    }
}
