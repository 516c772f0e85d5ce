/*
 * Pans and pinch-zooms an ImageView by rebuilding its image matrix on every touch event. A
 * first-finger down snapshots the matrix and start point, and a second-finger down snapshots it
 * with the two-finger midpoint and spacing. Each move then resets the matrix to that snapshot and
 * applies the whole shift or scale since the gesture began, so small steps do not accumulate.
 * Lifting any finger ends the gesture, and the matrix is pushed to the view after every event.
 */
package hk.com.talmedor.hkbpe;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// moves the delivery map with one finger and zooms it with two, through the image matrix
public class touch implements View.OnTouchListener {

	static final int NONE = 0, DRAG = 1, ZOOM = 2;

	Matrix matrix = new Matrix();
	Matrix savedmatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing at the second-finger down, the denominator of the pinch ratio.
	 */
	float olddist = 1f;
	float minscale;
	int mode = NONE;

	// scale: the map's starting zoom; offset: its starting shift right and down, in pixels;
	// minscale: the smallest zoom a pinch may reach
	public touch(float scale, float offset, float minscale) {
		matrix.setScale(scale, scale);
		matrix.postTranslate(offset, offset);
		this.minscale = minscale;
	}

	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				savedmatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				olddist = spacing(event);
				// Fingers 10 pixels apart or less never start a zoom, and the mode stays as it
				// was.
				if (olddist > 10f) {
					savedmatrix.set(matrix);
					mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			// After one of two fingers lifts, the remaining finger does not drag until a fresh
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedmatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newdist = spacing(event);
					if (newdist > 10f) {
						float[] values = new float[9];
						savedmatrix.getValues(values);
						// The second term keeps the snapshot scale times the ratio from falling
						// below minscale. With a snapshot scale of 0.5 and minscale 0.4, a pinch
						// ratio of 0.6 is raised to 0.8, so the result is 0.4. There is no upper
						// limit.
						float scale = Math.max(newdist / olddist, minscale / values[Matrix.MSCALE_X]);
						matrix.set(savedmatrix);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
		}
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Measures only pointers 0 and 1.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
