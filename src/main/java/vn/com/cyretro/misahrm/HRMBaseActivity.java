/*
 * Base for screens hosted inside a tab group: on creation it keeps its parent, cast to
 * HRMBaseTabGroup, so subclasses can reach the navigation stack.
 */
package vn.com.cyretro.misahrm;

import android.app.Activity;
import android.os.Bundle;

public class HRMBaseActivity extends Activity{
    protected HRMBaseTabGroup mTabGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabGroup = (HRMBaseTabGroup) getParent();
    }
    
    public HRMBaseTabGroup getTabGroup()
    {
        return mTabGroup;
    }
}
