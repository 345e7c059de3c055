package vn.com.cyretro.misahrm.model;

import org.core4j.Enumerable;
import org.odata4j.consumer.ODataConsumer;
import org.odata4j.consumer.ODataConsumers;
import org.odata4j.format.FormatType;

import vn.com.cyretro.misahrm.lib.HRMCache;

public class HRMServiceController {
	public static final String SUFFIX_SERVICE = "Mobile/HRMMobileService.svc/";
	public static final String SERVICE_PREFIX = "https://";
	private ODataConsumer mConsumer;
	private String _companyCode, _userName, _passWord;

	/**
	 * hrmURI is joined to the suffix with no separator, so it must end with a slash for Mobile to
	 * start a new path segment.
	 */
	public HRMServiceController(String hrmURI, String companyCode, String userName, String passWord) {
		mConsumer = ODataConsumers.newBuilder(
				SERVICE_PREFIX.concat(hrmURI.concat(SUFFIX_SERVICE)))
				.setClientBehaviors(new HRMBehavior(companyCode, userName, passWord))
				.setFormatType(FormatType.JSON)
				.build();

		_companyCode = companyCode;
		_userName = userName;
		_passWord = passWord;

	}

	/**
	 * Throws IllegalArgumentException if any of the four keys is missing, before any consumer is
	 * built.
	 */
	public HRMServiceController(HRMCache cache) {
		if (!cache.contains(HRMCache.SERVICE_URI) || !cache.contains(HRMCache.COMPANY_CODE) || !cache.contains(HRMCache.USER_NAME) || !cache.contains(HRMCache.PASS_WORD))
				throw new IllegalArgumentException("HRM Mobile - No cached value!");
		_companyCode = cache.getString(HRMCache.COMPANY_CODE);
		_userName = cache.getString(HRMCache.USER_NAME);
		_passWord = cache.getString(HRMCache.PASS_WORD);		
		mConsumer = ODataConsumers.newBuilder(SERVICE_PREFIX.concat(cache.getString(HRMCache.SERVICE_URI).concat(SUFFIX_SERVICE)))
			.setClientBehaviors(new HRMBehavior(_companyCode, _userName, _passWord))
			.setFormatType(FormatType.JSON)
			.build();
	}

	/**
	 * Wraps a string as a quoted OData literal: O'Neil is sent as 'O''Neil'.
	 */
	private String toUrlString(String value) {
		// A quote inside an OData string literal is written twice; null is written as before.
		return String.format("'%s'", String.valueOf(value).replace("'", "''"));
	}
	
	/**
	 * Numbers are sent bare, with no quotes: 640 is sent as 640.
	 */
	private String toUrlString(int value) {
		return String.format("%d", value);
	}

	/**
	 * The credentials are sent twice, as Login parameters and as headers; returns null when the
	 * service gives back no entity.
	 */
	public PermissionMobile login() {
		Enumerable<PermissionMobile> result = mConsumer
				.getEntities(PermissionMobile.class, "Login")
				.custom("companyCode", toUrlString(_companyCode))
				.custom("username", toUrlString(_userName))
				.custom("password", toUrlString(_passWord)).execute();
		return result.firstOrNull();
	}

	public Enumerable<Employee> getEmployee() {
		return mConsumer.getEntities(Employee.class, "GetEmployeeContact").execute();
	}

	/**
	 * Parameter names are sent exactly as written, including iMaxEdgeLenght; returns null if no
	 * photo entity comes back.
	 */
	public EmployeePhoto getEmployeePhoto(String employeeId, int maxEdgeLength, int quality) {
		Enumerable<EmployeePhoto> result = mConsumer
				.getEntities(EmployeePhoto.class, "GetEmployeePhoto")
				.custom("EmployeeID", toUrlString(employeeId))
				.custom("iMaxEdgeLenght",toUrlString(maxEdgeLength))
				.custom("iQuality", toUrlString(quality)).execute();
		return result.firstOrNull();
	}

	public Enumerable<OrganizationUnit> getOrgUnit(int iLevel) {
		return mConsumer.getEntities(OrganizationUnit.class, "GetOrganizationUnit").custom("iLevel", toUrlString(iLevel)).execute();
	}

}
