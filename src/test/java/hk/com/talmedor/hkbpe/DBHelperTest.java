/*
 * Writes one record and one product line into a fresh store and checks that both inserts report
 * success. It then updates the record's status by its id value and reads both tables back with raw
 * SQL.
 */
package hk.com.talmedor.hkbpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the local order store
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void recordsAndProductLinesAreWrittenAndRecordsUpdated() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		ContentValues record = new ContentValues();
		record.put("custname", "陳大文先生");
		record.put("status", "20");
		assertTrue(db.insertrecord(record));
		ContentValues line = new ContentValues();
		// Links the line to id 1, the id this first record is expected to get in an empty table.
		line.put("recordid", "1");
		line.put("productid", "16050198500");
		line.put("productno", "2");
		assertTrue(db.insertrecordproduct(line));
		ContentValues update = new ContentValues();
		update.put("id", "1");
		update.put("status", "30");
		db.updaterecord(update);
		// Rows come back as space-joined columns, and the status reads 30 after the update instead
		// of the inserted 20.
		assertEquals(List.of("1 陳大文先生 30"), Screen.rows(RuntimeEnvironment.getApplication(), "select id, custname, status from record"));
		assertEquals(List.of("1 16050198500 2"), Screen.rows(RuntimeEnvironment.getApplication(), "select recordid, productid, productno from record_product"));
	}
}
