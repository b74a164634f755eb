/*
 * Stand-in for the osmbonuspack overlays (no registry serves them): a small working replacement
 * written for this app on osmdroid 4.3. An overlay that draws nothing and hands the map's single
 * taps and long presses on to a MapEventsReceiver as GeoPoints.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

	private final MapEventsReceiver mReceiver;

	public MapEventsOverlay(Context ctx, MapEventsReceiver receiver) {
		super(ctx);
		mReceiver = receiver;
	}

	@Override
	protected void draw(Canvas c, MapView osmv, boolean shadow) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		return mReceiver.singleTapConfirmedHelper(toGeoPoint(e, mapView));
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapView mapView) {
		return mReceiver.longPressHelper(toGeoPoint(e, mapView));
	}

	static GeoPoint toGeoPoint(MotionEvent e, MapView mapView) {
		IGeoPoint p = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
		return new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
	}
}
