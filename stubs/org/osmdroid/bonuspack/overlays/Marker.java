/*
 * Stand-in for the osmbonuspack overlays (no registry serves them): a small working replacement
 * written for this app on osmdroid 4.3. A marker draws its icon at its position by its anchor;
 * a tap shows its title and snippet, and a long press on a draggable marker drags it.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	public static final float ANCHOR_CENTER = 0.5f;
	public static final float ANCHOR_BOTTOM = 1.0f;

	/** Told when a drag of the marker starts, moves and ends. */
	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private final MapView mMapView;
	private GeoPoint mPosition = new GeoPoint(0.0, 0.0);
	private Drawable mIcon;
	private String mTitle;
	private String mSnippet;
	private float mAnchorU = ANCHOR_CENTER;
	private float mAnchorV = ANCHOR_CENTER;
	private boolean mDraggable;
	private boolean mIsDragged;
	private boolean mInfoWindowShown;
	private OnMarkerDragListener mOnMarkerDragListener;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBubblePaint = new Paint();

	public Marker(MapView mapView, ResourceProxy resourceProxy) {
		super(resourceProxy);
		mMapView = mapView;
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(14 * mScale);
		mBubblePaint.setColor(Color.WHITE);
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setPosition(GeoPoint position) {
		mPosition = position.clone();
	}

	public GeoPoint getPosition() {
		return mPosition;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	/** Takes the marker off the map; nothing happens when it is not on it. */
	public void remove(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.invalidate();
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
		mMapView.invalidate();
	}

	/** Where the icon stands on the screen: its position moved by the anchor. */
	private Rect iconBounds(MapView mapView) {
		Point p = mapView.getProjection().toPixels(mPosition, null);
		int w = mIcon == null ? 0 : mIcon.getIntrinsicWidth();
		int h = mIcon == null ? 0 : mIcon.getIntrinsicHeight();
		int left = p.x - (int) (w * mAnchorU);
		int top = p.y - (int) (h * mAnchorV);
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mIcon == null)
			return;
		Rect bounds = iconBounds(mapView);
		mIcon.setBounds(bounds);
		mIcon.draw(canvas);
		// The title and snippet are drawn straight onto the canvas here, as a white box above the
		// icon. In osmbonuspack, the marker instead shows them in a bubble view laid over the map.
		if (mInfoWindowShown) {
			float line = mTextPaint.getTextSize() * 1.2f;
			String title = mTitle == null ? "" : mTitle;
			String snippet = mSnippet == null ? "" : mSnippet;
			float width = Math.max(mTextPaint.measureText(title), mTextPaint.measureText(snippet)) + line;
			float left = bounds.centerX() - width / 2;
			float bottom = bounds.top;
			canvas.drawRect(left, bottom - 2.5f * line, left + width, bottom, mBubblePaint);
			canvas.drawText(title, left + line / 2, bottom - 1.4f * line, mTextPaint);
			canvas.drawText(snippet, left + line / 2, bottom - 0.4f * line, mTextPaint);
		}
	}

	private boolean hitTest(MotionEvent event, MapView mapView) {
		return mIcon != null && iconBounds(mapView).contains((int) event.getX(), (int) event.getY());
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		if (!hitTest(event, mapView))
			return false;
		mInfoWindowShown = true;
		mapView.invalidate();
		return true;
	}

	@Override
	public boolean onLongPress(MotionEvent event, MapView mapView) {
		if (!mDraggable || !hitTest(event, mapView))
			return false;
		mIsDragged = true;
		mInfoWindowShown = false;
		if (mOnMarkerDragListener != null)
			mOnMarkerDragListener.onMarkerDragStart(this);
		moveTo(event, mapView);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (!mIsDragged)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mIsDragged = false;
			if (mOnMarkerDragListener != null)
				mOnMarkerDragListener.onMarkerDragEnd(this);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveTo(event, mapView);
			if (mOnMarkerDragListener != null)
				mOnMarkerDragListener.onMarkerDrag(this);
		}
		return true;
	}

	private void moveTo(MotionEvent event, MapView mapView) {
		mPosition = MapEventsOverlay.toGeoPoint(event, mapView);
		mapView.invalidate();
	}
}
