/*
 * Holds one organization unit, filled either from the OData service or by getAllOrgUnit from the
 * local table, with a getter and setter for each field and no checks.
 */
package vn.com.cyretro.misahrm.model;

import org.odata4j.core.Guid;

public class OrganizationUnit {
	/**
	 * insertOrgUnit stores this ID in its string form; getAllOrgUnit does not set it, so units
	 * read back from the local table have null here.
	 */
	private Guid orgnizationUnitID;
	private String organizationUnitCode;
	private String organizationUnitName;
	/**
	 * getAllOrgUnit keeps a unit only when this code has at most three slash-separated parts.
	 */
	private String mISACode;
	private int sortOrder;
	private String organizationUnitMapPath;

	public Guid getOrgnizationUnitID() {
		return orgnizationUnitID;
	}

	public void setOrgnizationUnitID(Guid orgnizationUnitID) {
		this.orgnizationUnitID = orgnizationUnitID;
	}

	public String getOrganizationUnitCode() {
		return organizationUnitCode;
	}

	public void setOrganizationUnitCode(String organizationUnitCode) {
		this.organizationUnitCode = organizationUnitCode;
	}

	public String getOrganizationUnitName() {
		return organizationUnitName;
	}

	public void setOrganizationUnitName(String organizationUnitName) {
		this.organizationUnitName = organizationUnitName;
	}

	public String getMISACode() {
		return mISACode;
	}

	public void setMISACode(String mISACode) {
		this.mISACode = mISACode;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getOrganizationUnitMapPath() {
		return organizationUnitMapPath;
	}

	public void setOrganizationUnitMapPath(String organizationUnitMapPath) {
		this.organizationUnitMapPath = organizationUnitMapPath;
	}

}
