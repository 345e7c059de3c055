/*
 * Subject side of the observer pair: keeps HRMObserver registrations and calls them back through
 * notifyObservers.
 */
package vn.com.cyretro.misahrm.lib;

public interface HRMSubject {
	public void registerObserver(HRMObserver o);
	public void removeObserver(HRMObserver o);
	public void notifyObservers();
}
