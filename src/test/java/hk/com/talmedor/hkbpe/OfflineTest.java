/*
 * Exercises the order form while the order server is down. The first test launches with the server
 * stopped and checks the fallback form: manual number fields shown, typed-address mode on, the
 * district picker disabled, and B01 priced $720 instead of the $700 the server gives. The second
 * fills an order while the server is up and then stops it. It walks the failure dialogs: retry
 * opens a fresh dialog, and cancel stores nothing. Typed customer and receipt numbers then let the
 * record be stored, the note printed and the PDF written. The failed product upload is retried
 * after the server comes back.
 */
package hk.com.talmedor.hkbpe;

import static hk.com.talmedor.hkbpe.Screen.alert;
import static hk.com.talmedor.hkbpe.Screen.click;
import static hk.com.talmedor.hkbpe.Screen.menu;
import static hk.com.talmedor.hkbpe.Screen.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.OrderServer;

// the order form while the order server is down
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@Test
	public void opensForManualEntryWithTheBuiltInPrices() throws Exception {
		// Stopping the server before launch makes the start-up loading fail.
		Screen.servers(false);
		MainActivity main = Screen.launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.allnolin).getVisibility());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_manualadd)).isChecked());
		assertTrue(main.findViewById(R.id.cusaddtxt).isEnabled());
		assertTrue(main.findViewById(R.id.areacode).isEnabled());
		assertFalse(main.findViewById(R.id.district).isEnabled());
		LinearLayout b01 = (LinearLayout) ((LinearLayout) main.findViewById(R.id.stklin)).getChildAt(0);
		assertEquals("$720", ((TextView) b01.getChildAt(1)).getText().toString());
	}

	@Test
	public void submitOffersRetryOrManualNumbersThenStoresAndPrints() throws Exception {
		Screen.servers(true);
		MainActivity main = Screen.launch();
		Screen.pick((Spinner) main.findViewById(R.id.stklin).findViewWithTag("A01"), "1");
		Screen.pick(main.findViewById(R.id.area), "九龍");
		Screen.pick(main.findViewById(R.id.deliareaspin), "青山道");
		Screen.fill(main);
		// The server goes down only after filling, so the pickers and the delivery slot come from
		// server data while submission fails.
		Screen.servers(false);
		Screen.clearprints();
		menu(main, R.id.printmenu);
		AlertDialog failed = alert();
		assertEquals("網絡連線失敗", shadowOf(failed).getTitle().toString());
		click(failed.getButton(AlertDialog.BUTTON_POSITIVE));
		// Retry must open a new dialog, so identity is compared, not the title.
		assertNotSame(failed, alert());
		assertEquals("網絡連線失敗, 請重試或手動填上顧客和收據編號", message(alert()));
		click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(View.VISIBLE, main.findViewById(R.id.allnolin).getVisibility());
		// Cancelling leaves the record table empty, so nothing is stored before numbers exist.
		assertEquals(List.of(), Screen.rows(main, "select id from record"));

		((TextView) main.findViewById(R.id.custnoedittext)).setText("777");
		((TextView) main.findViewById(R.id.recedittext)).setText("888");
		menu(main, R.id.printmenu);
		assertEquals(List.of("777 888 陳大文先生"), Screen.rows(main, "select custno, recno, custname from record"));
		// recordid reads as an empty string in this row, hence the leading space.
		assertEquals(List.of(" 16050114500 1"), Screen.rows(main, "select recordid, productid, productno from record_product"));
		String note = Screen.printed().get(0);
		// Each printed line is x,y followed by its text, and the surrounding newlines force a
		// whole-line match.
		for (String line : new String[] {"0,62 顧客編號: 777 (公司適用)", "47,579 12月23日(星期五)", "180,570 ✓", "445,562 九龍2", "343,572 502"})
			assertTrue(line + " in\n" + note, note.contains("\n" + line + "\n"));
		assertTrue(new File("/mnt/sdcard/777.pdf").exists());

		AlertDialog line = alert();
		assertEquals("網絡連線失敗, 訂單產品未能上傳, 請重試", message(line));
		Screen.servers(true);
		// With the server restarted, retry sends the one A01 line with quantity 1.
		click(line.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("A01 x1", OrderServer.order("").get("lines"));
	}
}
