package kr.co.galmenia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Thin wrapper over one SQLite table of emergency contacts, keyed by account and by contact type.
 */
public class EmergencyDB {
	public static final String KEY_TITLE = "name";
	public static final String KEY_PHONE = "phone";
	/**
	 * The column name is uppercase "TYPE", unlike the other columns, and must match
	 * DATABASE_CREATE exactly.
	 */
	public static final String KEY_TYPE = "TYPE";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_ROWID = "_id";

	/**
	 * Stored values of the TYPE column; the two query methods filter on these literals.
	 */
	public static final String TYPE_PHONE = "phone";
	public static final String TYPE_SMS = "sms";

	private static final String TAG = "EmergencyDB";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table emergency (_id integer primary key autoincrement, "
			+ "account text not null, name text not null, phone text not null, TYPE text not null);";

	private static final String DATABASE_NAME = "galmenia";
	private static final String DATABASE_TABLE = "emergency";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public EmergencyDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public EmergencyDB open() throws SQLException {
		// Each call builds a new helper; open must precede any insert, delete or query, or mDb is
		// null.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Calling this before open throws, because mDbHelper is still null.
		mDbHelper.close();
	}

	/**
	 * Insert a new emergency contact for the given account.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long insertDB(String strAccount, String strTitle, String strPhone, String strType) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ACCOUNT, strAccount);
		initialValues.put(KEY_TITLE, strTitle);
		initialValues.put(KEY_PHONE, strPhone);
		initialValues.put(KEY_TYPE, strType);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the entry with the given rowId
	 * 
	 * @param rowId id of entry to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteDB(long rowId) {
		Log.i("Delete called", "value__" + rowId);
		// The row id is a long, so concatenating it into the where clause cannot inject text.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Returns _id, name and phone of the account's rows whose TYPE is "phone"; the cursor belongs
	 * to the caller, who must close it.
	 */
	public Cursor getEmergencyPhone(String strAccount) {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE, KEY_PHONE }, KEY_ACCOUNT+"= ? and " + KEY_TYPE+" = '"+TYPE_PHONE+"'",
				new String[] { String.valueOf(strAccount) }, null, null, null);
	}
	
	/**
	 * Same as getEmergencyPhone but for rows whose TYPE is "sms".
	 */
	public Cursor getEmergencySms(String strAccount) {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TITLE, KEY_PHONE }, KEY_ACCOUNT+"= ? and " + KEY_TYPE+" = '"+TYPE_SMS+"'",
				new String[] { String.valueOf(strAccount) }, null, null, null);
	}

}
