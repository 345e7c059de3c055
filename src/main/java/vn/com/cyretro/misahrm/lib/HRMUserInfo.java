/*
 * Holds the credentials, role number and permission codes of one user's login, set once by the
 * constructor and only read afterwards.
 */
package vn.com.cyretro.misahrm.lib;

public class HRMUserInfo {	
	private String mCompanyCode;
	private String mUserName;
	private String mPassword;
	private int mRole;
	private String mPermissionMisaCodes;
	
	public HRMUserInfo (String companyCode, String userName, String passWord, int role, String misaCodes) {
		this.mCompanyCode = companyCode;
		this.mUserName = userName;
		this.mPassword = passWord;
		this.mRole = role;
		this.mPermissionMisaCodes = misaCodes;		
	}
	
	public String getmCompanyCode() {
		return this.mCompanyCode;
	}

	public String getmUserName() {
		return this.mUserName;
	}

	public String getmPassword() {
		return this.mPassword;
	}

	public int getmRole() {
		return this.mRole;
	}

	public String getmPermissionMisaCodes() {
		return this.mPermissionMisaCodes;
	}

	/**
	 * Role numbers compared with getmRole; they are distinct powers of two (1, 2, 4).
	 */
	public static class HRMUserRole {
		public static final int HR = 1;
		public static final int ESS = 2;
		public static final int HR_ESS = 4;
	}	
}
