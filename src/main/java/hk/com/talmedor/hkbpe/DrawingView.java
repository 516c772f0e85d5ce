/*
 * Collects the customer's finger strokes into one Path and paints it with a fixed black,
 * round-ended stroke of width 6. A down event starts a new subpath at the touch point, move and up
 * events extend it with straight segments, and each handled event invalidates the view so onDraw
 * repaints the whole path. clearsign empties the path, and confirmsign renders the same path onto
 * a white bitmap the size of the view.
 */
package hk.com.talmedor.hkbpe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// the pad the customer signs on: each finger stroke draws a line
public class DrawingView extends View {

	/**
	 * Holds every stroke since the last clearsign, because ACTION_DOWN adds a subpath instead of
	 * resetting.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint();

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				// Other actions, such as cancel, are not consumed and do not trigger a redraw.
				return false;
		}
		invalidate();
		return true;
	}

	public void clearsign() {
		path.reset();
		invalidate();
	}

	// the signature as drawn, on white
	public Bitmap confirmsign() {
		// The bitmap is sized to the view at call time, so the view must already be laid out,
		// since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill goes first so the black strokes land on an opaque background.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}
}
