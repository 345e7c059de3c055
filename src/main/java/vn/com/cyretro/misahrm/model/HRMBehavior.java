/*
 * Adds the company code, user name and password given at construction as the CompanyCode, UserName
 * and Password headers of every OData request the client sends, and returns the same request
 * object.
 */
package vn.com.cyretro.misahrm.model;

import org.odata4j.consumer.ODataClientRequest;
import org.odata4j.consumer.behaviors.OClientBehavior;

public class HRMBehavior implements OClientBehavior {

	private static String COMPANY_CODE = "CompanyCode";
	private static String USER_NAME = "UserName";
	private static String PASSWORD = "Password";

	/**
	 * Held for the object's life and read again on each transform call, so one instance serves
	 * every request of a consumer.
	 */
	private String mUserName;
	private String mPassWord;
	private String mCompanyCode;

	public HRMBehavior(String companyCode, String userName, String passWord) {
		mUserName = userName;
		mPassWord = passWord;
		mCompanyCode = companyCode;
	}

	@Override
	public ODataClientRequest transform(ODataClientRequest request) {
		request.header(COMPANY_CODE, mCompanyCode);
		request.header(USER_NAME, mUserName);
		request.header(PASSWORD, mPassWord);
		return request;
	}

}
