/*
 * Keeps delivery records and the product lines linked to them in a local SQLite database. Both
 * tables are created on first open and rebuilt when the schema version changes. Callers pass
 * column values as ContentValues keyed by column name, and a record_product row refers to its
 * record through the recordid value the caller supplies.
 */
package hk.com.talmedor.hkbpe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "hkbpe.db";

    public DBHelper(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade on the next
        // open.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table record " +
                "(id integer primary key AUTOINCREMENT, custno integer, recno integer, custname text, email text, deliveryaddress1 text, deliveryaddress2 text, deliveryaddress3 text, phoneno1 integer, phoneno2 integer, remarks text, deliverydate text, deliverytime text, areacode integer, terms1 text, terms2 text, terms3 text, signature BLOB, spromotorname text, status integer, createdate date, updatedate date)"
        );
        db.execSQL("create table record_product " +
                "(id integer primary key AUTOINCREMENT, recordid integer, productid text, productprice numeric, productno integer)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both tables, discarding every stored row, before onCreate recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS record");
        db.execSQL("DROP TABLE IF EXISTS record_product");
        onCreate(db);
    }

    public boolean insertrecord (ContentValues cv)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // With CONFLICT_IGNORE, a row whose id already exists is skipped instead of raising an
        // error.
        db.insertWithOnConflict("record", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        return true;
    }

    public boolean insertrecordproduct (ContentValues cv)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict("record_product", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        return true;
    }

    public void updaterecord (ContentValues cv)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The row to update is chosen by the id entry in cv, and that id is also written back as a
        // column value.
        String id = cv.getAsString("id");
        db.update("record", cv, "id="+id, null);
    }

    public Cursor getrecord()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from record order by ordering, releasedate, enddate", null );
    }



}
