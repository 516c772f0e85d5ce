/*
 * Draws on the signature pad in the dialog opened from the form, then checks pixels of the preview
 * bitmap. A first stroke along y = 20 is erased with the reset button, and a second along y = 100
 * is kept. After confirming, the point at x = 110 is white on row 20 and black on row 100, and the
 * dialog has closed.
 */
package hk.com.talmedor.hkbpe;

import static hk.com.talmedor.hkbpe.Screen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// the customer's signature, drawn with real pixels; native graphics gives this class a sandbox of its own, so it
// starts no stand-in servers (their ports belong to the other classes' sandbox)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {

	/**
	 * Sends a down, one move at the midpoint and an up, which the pad turns into two straight
	 * segments along the line.
	 */
	static void stroke(View pad, float x1, float y1, float x2, float y2) {
		Screen.touch(pad, MotionEvent.ACTION_DOWN, x1, y1);
		Screen.touch(pad, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		Screen.touch(pad, MotionEvent.ACTION_UP, x2, y2);
	}

	@Test
	public void strokesAreDrawnClearedByResetAndConfirmedIntoThePreview() throws Exception {
		MainActivity main = Screen.launch();
		Screen.tap(main.findViewById(R.id.mainscroll), "顧客簽名");
		Dialog dialog = Screen.dialog();
		View pad = dialog.findViewById(R.id.cussignview);
		stroke(pad, 20, 20, 200, 20);
		click(dialog.findViewById(R.id.signreset));
		stroke(pad, 20, 100, 200, 100);
		click(dialog.findViewById(R.id.confirmsign));
		Bitmap signature = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.signpreview)).getDrawable()).getBitmap();
		// This pixel is white only if reset cleared the path itself, not just the screen.
		assertEquals(Color.WHITE, signature.getPixel(110, 20));
		assertEquals(Color.BLACK, signature.getPixel(110, 100));
		assertFalse(dialog.isShowing());
	}
}
