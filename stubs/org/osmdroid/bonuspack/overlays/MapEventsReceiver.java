/*
 * Stand-in for the osmbonuspack overlays (no registry serves them): a small working replacement
 * written for this app on osmdroid 4.3. Receives the map's single taps and long presses.
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.util.GeoPoint;

public interface MapEventsReceiver {

	/** @return true when the tap was handled */
	boolean singleTapConfirmedHelper(GeoPoint p);

	/** @return true when the long press was handled */
	boolean longPressHelper(GeoPoint p);
}
