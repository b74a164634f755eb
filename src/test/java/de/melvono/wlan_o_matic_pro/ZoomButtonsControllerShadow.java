package de.melvono.wlan_o_matic_pro;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Part of the host stand-in, not of the app: Robolectric's own ZoomButtonsController shadow skips
 * the constructor, so the real methods that osmdroid's MapView calls meet null zoom controls.
 * On a device they show the map's zoom buttons; here they do nothing.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsControllerShadow extends ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
	}

	@Implementation
	protected boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
