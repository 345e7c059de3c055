/*
 * Pairs an employee's Guid with raw photo bytes; the accessors store and return the array itself.
 */
package vn.com.cyretro.misahrm.model;

import org.odata4j.core.Guid;

public class EmployeePhoto {
	private Guid employeeID;
	private byte[] photo;

	public Guid getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(Guid employeeID) {
		this.employeeID = employeeID;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
