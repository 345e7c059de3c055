package vn.com.cyretro.misahrm;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shadows that let Android's own TabActivity, TabHost and ActivityGroup run under Robolectric,
 * so the tab groups start their screens as on a device.
 */
public class HostShadows {
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** As on a device, a hosted screen's finish goes to its host. */
		@Implementation
		protected void finish() {
			if (getParent() != null) {
				getParent().finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
	public static class SandboxFlagsShadow {
		@Implementation
		public static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}
}
