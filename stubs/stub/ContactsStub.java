package stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts, a part of the host: a provider for com.android.contacts on
 * SQLite holding a few contacts, answering the phone query (data/phones) that ContactHandler
 * makes, with its selection and sort order as given.
 */
public class ContactsStub extends ContentProvider {

	/** Name, number and the sort key that the device's provider keeps for it. */
	private static final String[][] CONTACTS = {
			{ "张伟", "13800001111", "ZHANG WEI" },
			{ "李娜", "15000003333", "LI NA" },
			{ "王芳", "18600004444", "WANG FANG" },
			{ "Alice Brown", "13900002222", "Alice Brown" },
			{ "Bob", "13100005555", "Bob" } };

	private SQLiteDatabase db;

	/** Registers the provider for this test's application; it comes with CONTACTS. */
	public static void install() {
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " display_name TEXT, data1 TEXT, data2 INTEGER, photo_id INTEGER, lookup TEXT, sort_key TEXT)");
		for (int i = 0; i < CONTACTS.length; i++) {
			ContentValues values = new ContentValues();
			values.put("contact_id", i + 1);
			values.put("raw_contact_id", i + 1);
			values.put("display_name", CONTACTS[i][0]);
			values.put("data1", CONTACTS[i][1]);
			values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			values.put("photo_id", 0);
			values.put("lookup", "lookup" + (i + 1));
			values.put("sort_key", CONTACTS[i][2]);
			db.insert("phones", null, values);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the data/phones path is answered. Any other contacts URI gives null here, unlike
		// the device's provider, which serves its other tables.
		if (!"/data/phones".equals(uri.getPath())) {
			return null;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("phones");
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Here getType always gives null, inserts are dropped, and delete and update report 0 rows.
	 * The device's provider returns MIME types and stores changes.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
