// Stand-in for the native PDF renderer behind PdfDocument and PrintedPdfDocument, a part of the host that
// Robolectric lacks: pages start, finish, are written and closed as on a device, but each page is written as
// plain text: every text drawn, in drawing order, with its position, and a line for each bitmap drawn.
// Registered in robolectric.properties.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private final StringBuilder pages = new StringBuilder();
	private PdfDocument.Page current;
	private boolean closed;

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
		if (closed)
			throw new IllegalStateException("document is closed!");
		if (current != null)
			throw new IllegalStateException("current page not finished!");
		try {
			Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
			page.setAccessible(true);
			current = page.newInstance(new TextCanvas(pageInfo.getPageNumber()), pageInfo);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return current;
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) {
		if (page == null || page != current)
			throw new IllegalStateException("invalid page");
		pages.append(((TextCanvas) page.getCanvas()).text);
		current = null;
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		if (closed)
			throw new IllegalStateException("document is closed!");
		out.write(pages.toString().getBytes(UTF_8));
		out.flush();
	}

	@Implementation
	protected void close() {
		closed = true;
		current = null;
	}

	// a page's canvas: what is drawn on it, as lines of text
	static class TextCanvas extends Canvas {
		final StringBuilder text = new StringBuilder();

		TextCanvas(int number) {
			text.append("page ").append(number).append('\n');
		}

		@Override
		public void drawText(String string, float x, float y, Paint paint) {
			text.append(String.format(Locale.ROOT, "%.0f,%.0f %s%n", x, y, string));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			text.append(String.format(Locale.ROOT, "%.0f,%.0f bitmap %dx%d%n", left, top, bitmap.getWidth(), bitmap.getHeight()));
		}
	}
}
