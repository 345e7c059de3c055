package vn.com.cyretro.misahrm.employee;

/*
 * Lắng nghe sự kiện tải xong ảnh nhân viên
 */
public interface DownloadedEmployeePhoto {
	
	/**
	 * Xử lý sau khi tải về ảnh nhân viên 
	 * 
	 * @param positionOfEmployee
	 */
	public void onDownloadedPhoto(int positionOfEmployee);

}
