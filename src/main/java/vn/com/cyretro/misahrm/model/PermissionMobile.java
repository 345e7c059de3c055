package vn.com.cyretro.misahrm.model;

/**
 * What Login answers: the user's role, or a refusal code, and the MISA codes the user may see,
 * semicolon-separated.
 */
public class PermissionMobile {
	private int permission;
	private String misaCodes;

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public String getMisaCodes() {
		return misaCodes;
	}

	public void setMisaCodes(String misaCodes) {
		this.misaCodes = misaCodes;
	}
}
