/*
 * List-screen counterpart of HRMBaseActivity: it keeps its parent, cast to HRMBaseTabGroup, during
 * onCreate, so getTabGroup returns null before that call.
 */
package vn.com.cyretro.misahrm;

import android.app.ListActivity;
import android.os.Bundle;

public class HRMBaseListActivity extends ListActivity{
    protected HRMBaseTabGroup mTabGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabGroup = (HRMBaseTabGroup) getParent();
    }
    
    public HRMBaseTabGroup getTabGroup()
    {
        return mTabGroup;
    }
}
