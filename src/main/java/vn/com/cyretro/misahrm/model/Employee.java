/*
 * A plain data holder. Its getters and setters only read and write fields, with no checks or
 * copies. Two birthday fields sit side by side: the LocalDateTime birthDate and the java.util.Date
 * employeeBirthdate. compareTo reads only the latter. The photo bytes travel with two flags, and
 * five ansi_ strings sit beside the fields they shadow.
 */
package vn.com.cyretro.misahrm.model;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDateTime;
import org.odata4j.core.Guid;

/**
 * An employee as GetEmployeeContact sends it, with what the app keeps beside it: the photo, the
 * birthday read back from the database and the accent-free copies that the search compares.
 * The natural order is by birthday, month then day, the year left out.
 */
public class Employee implements Comparable<Employee> {
	private Guid employeeID;
	private String employeeCode;
	private String firstName;
	private String lastName;
	private String fullName;
	/**
	 * A boxed Integer, so it can be null; unboxing it without a check would throw.
	 */
	private Integer gender;
	/**
	 * Never read by compareTo; sorting relies on employeeBirthdate alone.
	 */
	private LocalDateTime birthDate;
	private LocalDateTime receiveDate;
	private String gTalkID;
	private String skypeID;
	private String yahooID;
	private String mSNID;
	private String homeTel;
	private String mobile;
	private String officeTel;
	private String officeEmail;
	private String jobPositionName;
	private String jobTitle;
	private String maritalStatus;
	private String temporaryAddress;
	private String organizationUnitMapPath;
	private String mISACode;
	private String organizationUnitName;
	private String emergencyContactName;
	private String emergencyRelationshipName;
	private String emergencyContactMobile;
	private String emergencyContactTel;
	/**
	 * The only field compareTo reads. It must be set on both employees before sorting, because
	 * Calendar.setTime is given it directly and a null makes the comparison throw.
	 */
	private Date employeeBirthdate;
	/**
	 * The getter hands out this same array and the setter keeps the caller's array, so changes
	 * made on either side show up on the other.
	 */
	private byte[] photo;
	/**
	 * Nothing in this class ties these two flags to photo; they change only through their setters.
	 */
	private boolean photoLoaded;
	private boolean fetchingPhoto;
	private String ansi_employeeCode;
	private String ansi_fullName;
	private String ansi_joPositionName;
	private String ansi_jobTitle;
	private String ansi_organizationUnitName;

	public Guid getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(Guid employeeID) {
		this.employeeID = employeeID;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * May return null; see the field.
	 */
	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public LocalDateTime getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(LocalDateTime birthDate) {
		this.birthDate = birthDate;
	}

	public LocalDateTime getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(LocalDateTime receiveDate) {
		this.receiveDate = receiveDate;
	}

	public String getgTalkID() {
		return gTalkID;
	}

	public void setgTalkID(String gTalkID) {
		this.gTalkID = gTalkID;
	}

	public String getSkypeID() {
		return skypeID;
	}

	public void setSkypeID(String skypeID) {
		this.skypeID = skypeID;
	}

	public String getYahooID() {
		return yahooID;
	}

	public void setYahooID(String yahooID) {
		this.yahooID = yahooID;
	}

	public String getmSNID() {
		return mSNID;
	}

	public void setmSNID(String mSNID) {
		this.mSNID = mSNID;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOfficeTel() {
		return officeTel;
	}

	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	public String getOfficeEmail() {
		return officeEmail;
	}

	public void setOfficeEmail(String officeEmail) {
		this.officeEmail = officeEmail;
	}

	public String getJobPositionName() {
		return jobPositionName;
	}

	public void setJobPositionName(String jobPositionName) {
		this.jobPositionName = jobPositionName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getTemporaryAddress() {
		return temporaryAddress;
	}

	public void setTemporaryAddress(String temporaryAddress) {
		this.temporaryAddress = temporaryAddress;
	}

	public String getOrganizationUnitMapPath() {
		return organizationUnitMapPath;
	}

	public void setOrganizationUnitMapPath(String organizationUnitMapPath) {
		this.organizationUnitMapPath = organizationUnitMapPath;
	}

	public String getMISACode() {
		return mISACode;
	}

	public void setMISACode(String mISACode) {
		this.mISACode = mISACode;
	}

	public String getOrganizationUnitName() {
		return organizationUnitName;
	}

	public void setOrganizationUnitName(String organizationUnitName) {
		this.organizationUnitName = organizationUnitName;
	}

	public String getEmergencyContactName() {
		return emergencyContactName;
	}

	public void setEmergencyContactName(String emergencyContactName) {
		this.emergencyContactName = emergencyContactName;
	}

	public String getEmergencyRelationshipName() {
		return emergencyRelationshipName;
	}

	public void setEmergencyRelationshipName(String emergencyRelationshipName) {
		this.emergencyRelationshipName = emergencyRelationshipName;
	}

	public String getEmergencyContactMobile() {
		return emergencyContactMobile;
	}

	public void setEmergencyContactMobile(String emergencyContactMobile) {
		this.emergencyContactMobile = emergencyContactMobile;
	}

	public String getEmergencyContactTel() {
		return emergencyContactTel;
	}

	public void setEmergencyContactTel(String emergencyContactTel) {
		this.emergencyContactTel = emergencyContactTel;
	}

	public Date getEmployeeBirthdate() {
		return employeeBirthdate;
	}

	public void setEmployeeBirthdate(Date employeeBirthdate) {
		this.employeeBirthdate = employeeBirthdate;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	/**
	 * True only after someone has called setPhotoLoaded(true); setPhoto does not change it.
	 */
	public boolean isPhotoLoaded() {
		return photoLoaded;
	}

	public void setPhotoLoaded(boolean photoLoaded) {
		this.photoLoaded = photoLoaded;
	}

	public boolean isFetchingPhoto() {
		return fetchingPhoto;
	}

	public void setFetchingPhoto(boolean fetchingPhoto) {
		this.fetchingPhoto = fetchingPhoto;
	}

	public String getAnsi_employeeCode() {
		return ansi_employeeCode;
	}

	public void setAnsi_employeeCode(String ansi_employeeCode) {
		this.ansi_employeeCode = ansi_employeeCode;
	}

	public String getAnsi_fullName() {
		return ansi_fullName;
	}

	public void setAnsi_fullName(String ansi_fullName) {
		this.ansi_fullName = ansi_fullName;
	}

	public String getAnsi_joPositionName() {
		return ansi_joPositionName;
	}

	public void setAnsi_joPositionName(String ansi_joPositionName) {
		this.ansi_joPositionName = ansi_joPositionName;
	}

	public String getAnsi_jobTitle() {
		return ansi_jobTitle;
	}

	public void setAnsi_jobTitle(String ansi_jobTitle) {
		this.ansi_jobTitle = ansi_jobTitle;
	}

	public String getAnsi_organizationUnitName() {
		return ansi_organizationUnitName;
	}

	public void setAnsi_organizationUnitName(String ansi_organizationUnitName) {
		this.ansi_organizationUnitName = ansi_organizationUnitName;
	}

	/**
	 * Orders by the month, then the day of month, of employeeBirthdate. For example, a 5 March
	 * birthday sorts before a 20 March one whatever their years, and two birthdays on the same day
	 * compare as 0 even for different employees.
	 */
	@Override
	public int compareTo(Employee another) {
		// Calendar.getInstance uses the default time zone, so the month and day read here depend
		// on the device's zone; one instant can fall on different days in different zones.
		Calendar mine = Calendar.getInstance();
		mine.setTime(employeeBirthdate);
		Calendar other = Calendar.getInstance();
		other.setTime(another.getEmployeeBirthdate());
		// MONTH runs 0 to 11 and DAY_OF_MONTH 1 to 31, so the differences stay small and cannot
		// overflow. March against December gives 2 - 11 = -9, and only a tie in month falls
		// through to the day.
		int result = mine.get(Calendar.MONTH) - other.get(Calendar.MONTH);
		if (result == 0) {
			result = mine.get(Calendar.DAY_OF_MONTH) - other.get(Calendar.DAY_OF_MONTH);
		}
		return result;
	}
}
