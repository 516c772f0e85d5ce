/*
 * Drives a freshly launched form with both servers up, through the Screen helpers, and checks what
 * the user sees and what gets stored. Small helpers read spinner contents and the delivery-date
 * rows as text. The tests cover start-up data, the cascading address pickers, the delivery-date
 * rules, totals, map gestures, menu actions, the order of validation messages, and a full
 * submission checked against the database, the order server, the printed note and the PDF.
 */
package hk.com.talmedor.hkbpe;

import static hk.com.talmedor.hkbpe.Screen.alert;
import static hk.com.talmedor.hkbpe.Screen.click;
import static hk.com.talmedor.hkbpe.Screen.dates;
import static hk.com.talmedor.hkbpe.Screen.dialog;
import static hk.com.talmedor.hkbpe.Screen.menu;
import static hk.com.talmedor.hkbpe.Screen.message;
import static hk.com.talmedor.hkbpe.Screen.pick;
import static hk.com.talmedor.hkbpe.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.OrderServer;

// the order form with its servers up
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

	MainActivity main;

	/**
	 * Runs before every test, so each test starts from a new activity and server state.
	 */
	@Before
	public void open() throws Exception {
		Screen.servers(true);
		main = Screen.launch();
	}

	Spinner spinner(int id) {
		return main.findViewById(id);
	}

	/**
	 * Lists every entry of the spinner as text, in adapter order.
	 */
	List<String> items(int id) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner(id).getCount(); i++)
			items.add(spinner(id).getItemAtPosition(i).toString());
		return items;
	}

	String selected(int id) {
		return spinner(id).getSelectedItem().toString();
	}

	Spinner quantity(String code) {
		return main.findViewById(R.id.stklin).findViewWithTag(code);
	}

	TextView text(int id) {
		return main.findViewById(id);
	}

	/**
	 * Child 0 is the date label, and children 1 and 2 are the morning and afternoon slots, each
	 * holding a time text and a count text. An empty slot adds only " | ", which is why a missing
	 * slot shows as " |  | ".
	 */
	static String row(LinearLayout row) {
		StringBuilder text = new StringBuilder(((TextView) row.getChildAt(0)).getText());
		for (int slot = 1; slot <= 2; slot++) {
			LinearLayout times = (LinearLayout) row.getChildAt(slot);
			text.append(" | ").append(((TextView) times.getChildAt(0)).getText()).append(((TextView) times.getChildAt(1)).getText());
		}
		return text.toString();
	}

	@Test
	public void opensWithTheServersPricesQuotasAndDistricts() throws Exception {
		LinearLayout products = main.findViewById(R.id.stklin);
		// The list holds two children per product, so 26 children mean 13 products.
		assertEquals(13, products.getChildCount() / 2);
		assertEquals("$700", ((TextView) ((LinearLayout) products.getChildAt(0)).getChildAt(1)).getText().toString());
		// A08 has 21 entries with the last one "20", which fits a range from 0 to 20.
		assertEquals(21, quantity("A08").getCount());
		assertEquals("20", quantity("A08").getItemAtPosition(20));
		assertEquals("請選擇送貨日期", text(R.id.ddatedisplay).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.allnolin).getVisibility());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_selectadd)).isChecked());
		assertEquals(List.of("中西區", "灣仔區", "東區"), items(R.id.district));
		// The second row has an empty morning slot and an afternoon slot followed by its count in
		// brackets.
		assertEquals("1月4日(星期三) |  | 4:00pm - 9:00pm(42)", row(dates(main).get(1)));
	}

	@Test
	public void eachAddressListComesFromTheItemAboveIt() throws Exception {
		// pick settles after each selection, so each lower list is refilled before the next pick
		// reads it.
		pick(spinner(R.id.area), "九龍");
		assertEquals(List.of("油尖旺區", "美孚", "觀塘區"), items(R.id.district));
		pick(spinner(R.id.district), "油尖旺區");
		assertEquals(List.of("旺角中心"), items(R.id.estate));
		assertEquals(List.of("第一期", "第二期"), items(R.id.building));
		// Moving back up the chain must refill the estate and building lists for the new parents.
		pick(spinner(R.id.area), "香港");
		pick(spinner(R.id.district), "中西區");
		pick(spinner(R.id.estate), "半山閣");
		assertEquals(List.of("A座"), items(R.id.building));
	}

	@Test
	public void deliveryAreaSetsTheAreaCode() throws Exception {
		// Choosing a delivery area also selects its area code.
		pick(spinner(R.id.deliareaspin), "銅鑼灣");
		assertEquals("420", selected(R.id.areacode));
		pick(spinner(R.id.area), "九龍");
		assertEquals("紅磡", items(R.id.deliareaspin).get(0));
		pick(spinner(R.id.deliareaspin), "旺角");
		assertEquals("518", selected(R.id.areacode));
	}

	@Test
	public void seaSideDistrictsSwitchTheDeliveryAreaList() throws Exception {
		pick(spinner(R.id.area), "新界");
		assertEquals("大圍", items(R.id.deliareaspin).get(0));
		// The district, not only the area, decides which delivery-area list is shown, and the
		// switch works both ways.
		pick(spinner(R.id.district), "將軍澳");
		assertEquals("紅磡", items(R.id.deliareaspin).get(0));
		pick(spinner(R.id.area), "九龍");
		pick(spinner(R.id.district), "美孚");
		assertEquals("大圍", items(R.id.deliareaspin).get(0));
	}

	@Test
	public void addressModeSwitchesBetweenPickersAndTypedAddress() throws Exception {
		// Manual mode disables the pickers and enables the typed address and the area code, and
		// select mode reverses each of these.
		click(main.findViewById(R.id.radio_manualadd));
		assertFalse(spinner(R.id.district).isEnabled());
		assertFalse(spinner(R.id.deliareaspin).isEnabled());
		assertTrue(text(R.id.cusaddtxt).isEnabled());
		assertTrue(spinner(R.id.areacode).isEnabled());
		click(main.findViewById(R.id.radio_selectadd));
		assertTrue(spinner(R.id.district).isEnabled());
		assertTrue(spinner(R.id.floor).isEnabled());
		assertFalse(text(R.id.cusaddtxt).isEnabled());
		assertFalse(spinner(R.id.areacode).isEnabled());
	}

	@Test
	public void deliveryDatesFollowTheFiveDayWeekdayAndQuotaRules() throws Exception {
		// area code 412 (the first Hong Kong delivery area): Wednesday afternoons and Saturday mornings;
		// the clock is 2016-12-14, so 12月17日(星期六) is too near
		List<LinearLayout> rows = dates(main);
		// The count is matched with \d+ rather than a fixed number.
		assertTrue(row(rows.get(0)).matches("12月28日\\(星期三\\) \\|  \\| 4:00pm - 9:00pm\\(\\d+\\)"));
		// A date with both slots empty is still listed as a row.
		assertEquals("1月7日(星期六) |  | ", row(rows.get(2)));
		assertEquals("1月14日(星期六) | 9:00am - 2:00pm(30) | ", row(rows.get(4)));
		// Every offered date falls on a Wednesday or a Saturday.
		for (LinearLayout row : rows)
			assertTrue(row(row), row(row).matches(".*\\(星期[三六]\\).*"));
		// Only four rows show at first, and clicking the list's last child reveals the rest.
		assertEquals(4, rows.stream().filter(row -> row.getVisibility() == View.VISIBLE).count());
		LinearLayout list = (LinearLayout) rows.get(0).getParent();
		click(list.getChildAt(list.getChildCount() - 1));
		assertTrue(rows.stream().allMatch(row -> row.getVisibility() == View.VISIBLE));
		// Child 2 is the afternoon slot. Choosing it writes the date, 下午 and the time to the
		// display and closes the dialog.
		click(rows.get(0).getChildAt(2));
		assertEquals("12月28日(星期三) 下午 4:00pm - 9:00pm ", text(R.id.ddatedisplay).getText().toString());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void typedAddressTakesTheWeekdaysOfTheChosenAreaCode() throws Exception {
		click(main.findViewById(R.id.radio_manualadd));
		pick(spinner(R.id.areacode), "630");
		List<LinearLayout> rows = dates(main);
		// Area code 630 gives Mondays and Thursdays, and its first row has only an afternoon slot
		// with a count of 50.
		assertEquals("12月22日(星期四) |  | 4:00pm - 9:00pm(50)", row(rows.get(0)));
		for (LinearLayout row : rows)
			assertTrue(row(row), row(row).matches(".*\\(星期[一四]\\).*"));
	}

	@Test
	public void totalFollowsTheQuantitiesAndRiceFollowsTheSetMeals() throws Exception {
		// With B01 at $700 and A01 at $400, the prices stored in the submit test, 2 × 700 + 400 =
		// $1,800. C01 moves to 8 without being picked.
		pick(quantity("B01"), "2");
		pick(quantity("A01"), "1");
		assertEquals("8", quantity("C01").getSelectedItem());
		assertEquals("總數: $1,800", text(R.id.grandtotal).getText().toString());
		// B02 at 4 raises the total to $4,000 while C01 stays at 8.
		pick(quantity("B02"), "4");
		assertEquals("8", quantity("C01").getSelectedItem());
		assertEquals("總數: $4,000", text(R.id.grandtotal).getText().toString());
	}

	@Test
	public void mapDragsAndZooms() throws Exception {
		tap(main.findViewById(R.id.mainscroll), "送貨區域圖");
		ImageView map = dialog().findViewById(R.id.custimgmap);
		float[] values = new float[9];
		// A drag of 30 right and 50 down reads back as translation 30, 50, so the map starts with
		// no offset.
		Screen.touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		Screen.touch(map, MotionEvent.ACTION_MOVE, 130, 150);
		Screen.touch(map, MotionEvent.ACTION_UP, 130, 150);
		map.getImageMatrix().getValues(values);
		assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(50f, values[Matrix.MTRANS_Y], 0.01f);
		Screen.touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		// The action code carries pointer index 1 in its index bits, as a real second-finger down
		// does.
		Screen.touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// The fingers go from 100 apart to 200 apart, a ratio of 2 about the midpoint (150, 100),
		// so scale X reads 2 from a starting scale of 1.
		Screen.touch(map, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		map.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
	}

	@Test
	public void salesTermsShowAllFifteen() throws Exception {
		tap(main.findViewById(R.id.mainscroll), "銷售條款");
		String terms = message(alert());
		// Term 1 opens the message and term 15 starts its own line.
		assertTrue(terms.startsWith("1. 送貨服務只限食油產品"));
		assertTrue(terms.contains("\n15. 收貨時請出示送貨單"));
	}

	@Test
	public void newOrderClearsTheFormAfterYes() throws Exception {
		text(R.id.custname).setText("陳大文");
		pick(quantity("B01"), "1");
		// The form is cleared only after the confirm dialog's positive button.
		menu(main, R.id.newmenu);
		assertEquals("請確定要開啟新訂單", message(alert()));
		click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("", text(R.id.custname).getText().toString());
		// Quantities fall back to 0 and the total to $0.
		assertEquals("0", quantity("B01").getSelectedItem());
		assertEquals("總數: $0", text(R.id.grandtotal).getText().toString());
	}

	@Test
	public void manualNumberFieldsShowAndHide() throws Exception {
		// The same menu item toggles the manual number fields.
		menu(main, R.id.manualform);
		assertEquals(View.VISIBLE, main.findViewById(R.id.allnolin).getVisibility());
		menu(main, R.id.manualform);
		assertEquals(View.GONE, main.findViewById(R.id.allnolin).getVisibility());
	}

	@Test
	public void addressLanguageSwitchesToEnglishAndBack() throws Exception {
		// The address language switch replaces every list with English names while keeping the
		// selected positions.
		menu(main, R.id.addresslang);
		assertEquals(List.of("Hong Kong", "Kowloon", "New Territories"), items(R.id.area));
		assertEquals(List.of("Central and Western", "Wan Chai", "Eastern"), items(R.id.district));
		assertEquals("Western Garden", selected(R.id.estate));
		menu(main, R.id.addresslang);
		// Switching back restores the Chinese names with the same selections.
		assertEquals("香港", selected(R.id.area));
		assertEquals("中西區", selected(R.id.district));
	}

	/**
	 * Sends a full key press, down then up, and settles so the resulting dialog exists.
	 */
	void back() throws InterruptedException {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screen.settle();
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		back();
		assertEquals("確定離開?", message(alert()));
		// The negative answer keeps the activity, and the positive one finishes it.
		click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(main.isFinishing());
		back();
		click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
	}

	@Test
	public void eachMissingItemStopsTheSubmissionWithItsMessage() throws Exception {
		// Fixing each problem in turn exposes the next message, which fixes the order of checks:
		// gift, terms, promoter, customer, phone, date, then amount.
		menu(main, R.id.printmenu);
		assertEquals("請確定贈品已取", message(alert()));
		click(main.findViewById(R.id.termscomp));
		menu(main, R.id.printmenu);
		assertEquals("請確定願意接受銷售條款", message(alert()));
		click(main.findViewById(R.id.termsone));
		menu(main, R.id.printmenu);
		assertEquals("請填寫推廣員名稱", message(alert()));
		text(R.id.promotname).setText("李推廣");
		menu(main, R.id.printmenu);
		assertEquals("請填寫顧客名稱", message(alert()));
		text(R.id.custname).setText("陳大文");
		menu(main, R.id.printmenu);
		assertEquals("請填寫電話號碼", message(alert()));
		text(R.id.telhome).setText("23456789");
		menu(main, R.id.printmenu);
		assertEquals("請輸入送貨日期", message(alert()));
		click(dates(main).get(0).getChildAt(2));
		// Five B01 at $700 is $3,500, over the $3,000 limit.
		pick(quantity("B01"), "5");
		menu(main, R.id.printmenu);
		assertEquals("訂單的金額不得超過港幣3,000元", message(alert()));
		// A refused order stores no record.
		assertEquals(List.of(), Screen.rows(main, "select id from record"));
	}

	@Test
	public void submitUploadsStoresAndPrintsTheOrder() throws Exception {
		// Floor 12 and flat A show up in the stored address as 12樓A室 and on the note as 12A.
		pick(spinner(R.id.floor), "12");
		pick(spinner(R.id.flat), "A");
		pick(quantity("B01"), "1");
		pick(quantity("A01"), "2");
		Screen.fill(main);
		Screen.clearprints();
		menu(main, R.id.printmenu);

		List<String> record = Screen.rows(main, "select custno, recno, custname, deliverydate, deliverytime, areacode, "
				+ "deliveryaddress1, deliveryaddress2, deliveryaddress3, status from record");
		assertEquals(1, record.size());
		// The first two fields are the customer and receipt numbers given out during submission,
		// and both are checked against the server and the note.
		String[] numbers = record.get(0).split(" ");
		// The first offered slot is an afternoon one and is stored as pm, with status 20.
		assertTrue(record.get(0), record.get(0).endsWith(" 陳大文先生 12月28日(星期三) pm 412 香港, 中西區 西環花園, 第一座 12樓A室 20"));
		List<String> lines = Screen.rows(main, "select recordid, productid, productno, productprice from record_product order by id");
		String cid = lines.get(0).split(" ")[0];
		// In id order the rows are B01, then C01 at price 0, then A01. The C01 quantity of 4
		// matches the server's C01 x4.
		assertEquals(List.of(cid + " 16050198500 1 700", cid + " E096C100203 4 0", cid + " 16050114500 2 400"), lines);
		Map<String, String> order = OrderServer.order(cid);
		assertEquals(numbers[0], order.get("scustno"));
		assertEquals(numbers[1], order.get("srecno"));
		assertEquals("陳大文先生", order.get("scustname"));
		assertEquals("B01 x1, C01 x4, A01 x2", order.get("lines"));

		List<String> notes = Screen.printed();
		assertEquals(1, notes.size());
		String note = notes.get(0);
		// Each note line starts with x,y. The total of $1,500 is 700 + 2 × 400.
		for (String line : new String[] {"0,62 顧客編號: " + numbers[0] + " (公司適用)", "0,92 顧客姓名: 陳大文先生",
				"0,107 送貨地址: 12A, 西環花園, 第一座, 中西區, 香港", "10,192 B01", "450,192 1", "485,192 $700",
				"450,264 4", "10,282 A01", "450,282 2", "485,282 $800", "475,534 $1,500", "47,579 12月28日(星期三)",
				"180,588 ✓", "445,562 香港1", "445,580 西環,西營盤", "343,572 412"})
			assertTrue(line + " in\n" + note, note.contains("\n" + line + "\n"));
		// The PDF named by the customer number must match the printed note byte for byte.
		assertEquals(note, new String(Files.readAllBytes(Paths.get("/mnt/sdcard", numbers[0] + ".pdf")), StandardCharsets.UTF_8));
	}
}
