/*
 * The scanner's SQLite store. The history table keeps one row per scanned or generated code: the
 * code as ScanDataModel JSON, the time it was stored, its content type (Weblink, Text, Product...)
 * and a favourite flag "1" or "0". The rewards table keeps keyed values in the same shape, such as
 * the points total under key "10". Lists for the screens come newest first and without the code
 * pictures, which only the export queries (…WithImages) carry.
 */
package barcodescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "QrScanHistory.db";
    public static final String TABLE_NAME = "scan_history";
    public static final String REWARDS_TABLE_NAME = "rewards";
    public static final String COL_ID = "ID";
    public static final String COL_SCAN_DATA = "SCAN_DATA";
    public static final String COL_DATE = "DATE";
    public static final String COL_EXTRA = "EXTRA";
    public static final String COL_FAVOURITE = "FAVOURITE";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SCAN_DATA + " TEXT, " + COL_DATE + " TEXT, " + COL_EXTRA + " TEXT, " + COL_FAVOURITE + " TEXT)");
        db.execSQL("CREATE TABLE " + REWARDS_TABLE_NAME + " (" + COL_ID + " TEXT PRIMARY KEY, "
                + COL_SCAN_DATA + " TEXT, " + COL_DATE + " TEXT, " + COL_EXTRA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + REWARDS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Adds a history row; false when SQLite refuses it.
     */
    public boolean insertData(String scanData, String date, String extra, String favourite) {
        ContentValues values = new ContentValues();
        values.put(COL_SCAN_DATA, scanData);
        values.put(COL_DATE, date);
        values.put(COL_EXTRA, extra);
        values.put(COL_FAVOURITE, favourite);
        return getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
    }

    /**
     * Id of the newest history row, or "" when the table is empty.
     */
    public String getLastRowId() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(" + COL_ID + ") FROM " + TABLE_NAME, null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    /**
     * The history row with the given id, or an empty model when there is none.
     */
    public HistoryModel getItemFromDb(String id) {
        ArrayList<HistoryModel> rows = query(TABLE_NAME, COL_ID + " = ?", new String[]{id}, true);
        return rows.isEmpty() ? new HistoryModel() : rows.get(0);
    }

    public ArrayList<HistoryModel> getAllData() {
        return query(TABLE_NAME, null, null, false);
    }

    public ArrayList<HistoryModel> getAllFavouriteData() {
        return query(TABLE_NAME, COL_FAVOURITE + " = ?", new String[]{"1"}, false);
    }

    public ArrayList<HistoryModel> getAllDataWithImages() {
        return query(TABLE_NAME, null, null, true);
    }

    public ArrayList<HistoryModel> getAllFavouriteDataWithImages() {
        return query(TABLE_NAME, COL_FAVOURITE + " = ?", new String[]{"1"}, true);
    }

    /**
     * Sets the favourite flag ("1" or "0") of a history row; true when a row was changed.
     */
    public boolean updateRating(String id, String favourite) {
        ContentValues values = new ContentValues();
        values.put(COL_FAVOURITE, favourite);
        return getWritableDatabase().update(TABLE_NAME, values, COL_ID + " = ?", new String[]{id}) > 0;
    }

    /**
     * Deletes a history row and returns how many rows went.
     */
    public Integer deleteData(String id) {
        return getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?", new String[]{id});
    }

    public void clearTable() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Stores a rewards value under its key, replacing an earlier one.
     */
    public boolean insertDataIntoRewardsTable(String id, String scanData, String date, String extra) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_SCAN_DATA, scanData);
        values.put(COL_DATE, date);
        values.put(COL_EXTRA, extra);
        return getWritableDatabase().insertWithOnConflict(REWARDS_TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The rewards row with the given key, or an empty model (no scan data) when there is none.
     */
    public HistoryModel getItemFromRewards(String id) {
        ArrayList<HistoryModel> rows = query(REWARDS_TABLE_NAME, COL_ID + " = ?", new String[]{id}, true);
        return rows.isEmpty() ? new HistoryModel() : rows.get(0);
    }

    /**
     * Reads rows newest first. Without images the picture is taken out of each row's JSON, so
     * lists stay light and a search matches the code's text only.
     */
    private ArrayList<HistoryModel> query(String table, String selection, String[] args, boolean withImages) {
        ArrayList<HistoryModel> rows = new ArrayList<>();
        Gson gson = new Gson();
        try (Cursor cursor = getReadableDatabase().query(table, null, selection, args, null, null, COL_ID + " DESC")) {
            int favouriteColumn = cursor.getColumnIndex(COL_FAVOURITE);
            while (cursor.moveToNext()) {
                String scanData = cursor.getString(cursor.getColumnIndexOrThrow(COL_SCAN_DATA));
                if (!withImages && scanData != null) {
                    ScanDataModel model = gson.fromJson(scanData, ScanDataModel.class);
                    model.setImageData(null);
                    scanData = gson.toJson(model);
                }
                rows.add(new HistoryModel(cursor.getString(cursor.getColumnIndexOrThrow(COL_ID)), scanData,
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_DATE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_EXTRA)),
                        favouriteColumn < 0 ? null : cursor.getString(favouriteColumn)));
            }
        }
        return rows;
    }
}
