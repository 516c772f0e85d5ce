// Stand-in for Android's print system (the spooler behind PrintManager), a part of the host that Robolectric
// lacks: print() lays the document out on A4, then has all its pages written to print/<job name>-<n>.pdf in the
// working directory, following the adapter's callbacks. Registered in robolectric.properties.
package stubs;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import java.io.File;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Runs the whole job inside print(), unlike Android, which returns first and calls the adapter
 * later from its print dialog.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

	private static int jobs;

	@Implementation
	protected PrintJob print(String printJobName, final PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
		final File file = new File("print", printJobName + "-" + (++jobs) + ".pdf");
		file.getParentFile().mkdirs();
		// Fixed A4 here; the attributes passed in are ignored, where Android presets its dialog
		// with them.
		PrintAttributes a4 = new PrintAttributes.Builder()
				.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("stub", "stub", 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
				.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
				.build();
		documentAdapter.onStart();
		documentAdapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
				write(documentAdapter, file);
			}

			@Override
			public void onLayoutFailed(CharSequence error) {
				System.out.println("print: layout failed: " + error);
			}
		}, new Bundle());
		documentAdapter.onFinish();
		// Null here, where Android returns the created job.
		return null;
	}

	private static void write(PrintDocumentAdapter documentAdapter, final File file) {
		try {
			final ParcelFileDescriptor destination = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
					| ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
			documentAdapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, destination, new CancellationSignal(),
					new PrintDocumentAdapter.WriteResultCallback() {
						@Override
						public void onWriteFinished(PageRange[] pages) {
							close(destination);
							System.out.println("print: " + file);
						}

						@Override
						public void onWriteFailed(CharSequence error) {
							close(destination);
							System.out.println("print: write failed: " + error);
						}
					});
		} catch (IOException e) {
			System.out.println("print: " + e);
		}
	}

	private static void close(ParcelFileDescriptor destination) {
		try {
			destination.close();
		} catch (IOException e) {
			System.out.println("print: " + e);
		}
	}
}
