package hk.com.talmedor.hkbpe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubs.AddressService;
import stubs.OrderServer;

// drives the app as its host and a user do
final class Screen {

	// the app's stand-in servers: the address service, and the order server up or down
	static void servers(boolean orders) throws Exception {
		AddressService.start();
		if (orders)
			OrderServer.start();
		else
			OrderServer.stop();
	}

	// starts the launcher activity of the manifest, as the launcher does, and waits for its start-up tasks
	@SuppressWarnings("unchecked")
	static MainActivity launch() throws Exception {
		new File("/mnt/sdcard").mkdirs();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("hk.com.talmedor.hkbpe");
		Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(activity, intent).setup().get();
		settle();
		return main;
	}

	// runs the main looper until the background tasks are done and nothing is left to do
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, round = 0; quiet < 3 && round < 1000; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(5);
		}
	}

	static void pick(Spinner spinner, String item) throws InterruptedException {
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(item)) {
				spinner.setSelection(i);
				settle();
				return;
			}
		throw new AssertionError(item + " is not in the list");
	}

	static void click(View view) throws InterruptedException {
		view.performClick();
		settle();
	}

	// taps the visible view that shows this text
	static void tap(View root, String text) throws InterruptedException {
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("nothing shows " + text);
		click(view);
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	// picks an item of the options menu
	static void menu(Activity activity, int id) throws InterruptedException {
		if (!activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0))
			throw new AssertionError("no menu item " + id);
		settle();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	// one finger, or two, on a view
	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
	}

	// all an order needs but its products: gift taken, terms accepted, promoter, customer, phone, and the
	// first delivery slot offered
	static void fill(MainActivity main) throws Exception {
		click(main.findViewById(R.id.termscomp));
		click(main.findViewById(R.id.termsone));
		((TextView) main.findViewById(R.id.promotname)).setText("李推廣");
		((TextView) main.findViewById(R.id.custname)).setText("陳大文");
		((TextView) main.findViewById(R.id.telhome)).setText("23456789");
		for (LinearLayout row : dates(main))
			for (int slot = 1; slot <= 2; slot++) {
				ViewGroup times = (ViewGroup) row.getChildAt(slot);
				if (((TextView) times.getChildAt(0)).length() > 0) {
					click(times);
					return;
				}
			}
	}

	// taps the delivery date display; the date rows of the dialog it opens
	static List<LinearLayout> dates(MainActivity main) throws InterruptedException {
		tap(main.findViewById(R.id.mainscroll), "請選擇送貨日期");
		LinearLayout list = dialog().findViewById(R.id.cusddatelin);
		List<LinearLayout> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if ("hidlin".equals(list.getChildAt(i).getTag()))
				rows.add((LinearLayout) list.getChildAt(i));
		return rows;
	}

	// the delivery notes printed so far, as the stand-in renderer writes them
	static List<String> printed() throws IOException {
		List<String> notes = new ArrayList<>();
		for (File file : prints())
			notes.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		return notes;
	}

	static void clearprints() {
		for (File file : prints())
			file.delete();
	}

	private static File[] prints() {
		File[] files = new File("print").listFiles();
		return files == null ? new File[0] : files;
	}

	// the rows of a table of the app's SQLite store
	static List<String> rows(Context context, String sql) {
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = new DBHelper(context).getReadableDatabase().rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					row.append(i == 0 ? "" : " ").append(cursor.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
