/*
 * Observer callback that receives one object of any type when an HRMSubject notifies it.
 */
package vn.com.cyretro.misahrm.lib;

public interface HRMObserver {
	public <T> void onNotified(T object);
}
