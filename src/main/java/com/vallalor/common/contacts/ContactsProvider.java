/*
 * Serves two app-private SQLite tables, favorites and SIM contacts, through the ContentProvider
 * interface, backed by one database file opened by the inner helper class. Each operation first
 * maps the incoming URI to a table through the shared static UriMatcher, so only the two bare
 * table URIs are accepted. Any other non-null URI raises IllegalArgumentException. Writes notify
 * observers of the affected URI when at least one row changed, and query runs through a strict
 * SQLiteQueryBuilder limited to that table's projection map. onCreate must run before the other
 * methods, because it creates the helper they all read from.
 */
package com.vallalor.common.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.vallalor.common.util.Log;

import java.util.HashMap;

public class ContactsProvider extends ContentProvider {

  private static final String TAG = ContactsProvider.class.getSimpleName();

  public static final String AUTHORITY = "com.vallalor.contacts.ContactsProvider";

  public static final String DATABASE_NAME = "VallalorContacts_DataBase.db";
  public static final int DATABASE_VERSION = 1;

  /**
   * These column names are used both in the CREATE statements and in the projection maps, so any
   * rename has to keep the two in step.
   */
  public static final String FAVORITE_ID = "id";
  public static final String RAW_CONTACTS_ID = "raw_caontact_id";
  public static final String FAVORITE_POSITION = "favorite_position";
  public static final String PROVIDER_TABLE_NAME_FAVORIATE = "favorite_contacts_table";
  public static final Uri FAVORITE_CONTENT_URI =
          Uri.parse("content://" + AUTHORITY + "/"
          + PROVIDER_TABLE_NAME_FAVORIATE);
  /**
   * Shares the column name "id" with FAVORITE_ID, which is why insert can pass FAVORITE_ID as the
   * null-column hack for either table.
   */
  public static final String SIM_CONTACTS_ID = "id";
  public static final String SIM_PHONE_NAME = "sims_phone_name";
  public static final String SIM_PHONE_NUMBER = "sims_phone_number";
  public static final String SIM_NUMBER = "sims_number";
  public static final String PROVIDER_TABLE_NAME_SIM = "sims_contacts_table";
  public static final Uri SIMS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" +
          PROVIDER_TABLE_NAME_SIM);

  /**
   * Codes returned by sUriMatcher for the two table URIs; anything else matches as
   * UriMatcher.NO_MATCH and reaches the default branches.
   */
  private static final int FAVORITE_TABLE = 1;
  private static final int SIM_TABLE = 2;

  /**
   * Differs from the favorites table name by its double underscore; onCreate drops it each time
   * the provider starts.
   */
  public static final String OLD_TABLE = "favorite__contacts_table";

  private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {

      // Only the bare table path is registered, so a row URI such as
      // ".../favorite_contacts_table/5" does not match and is rejected.
      sUriMatcher.addURI(AUTHORITY, PROVIDER_TABLE_NAME_FAVORIATE, FAVORITE_TABLE);
      sUriMatcher.addURI(AUTHORITY, PROVIDER_TABLE_NAME_SIM, SIM_TABLE);
  }

  private VallalorContactsDB mVallalorContactsDB;
  private static HashMap<String, String> sFavoriteProjectMap;
  private static HashMap<String, String> sSimProjectMap;

  static {
      // Prepares the projection
      sFavoriteProjectMap = new HashMap<String, String>();
      // Identity mappings; with the strict builder in query, a requested column that is not a key
      // here is refused instead of being passed to SQLite.
      sFavoriteProjectMap.put(FAVORITE_ID, FAVORITE_ID);
      sFavoriteProjectMap.put(RAW_CONTACTS_ID, RAW_CONTACTS_ID);
      sFavoriteProjectMap.put(FAVORITE_POSITION, FAVORITE_POSITION);

      sSimProjectMap = new HashMap<String, String>();
      sSimProjectMap.put(SIM_CONTACTS_ID, SIM_CONTACTS_ID);
      sSimProjectMap.put(SIM_PHONE_NAME, SIM_PHONE_NAME);
      sSimProjectMap.put(SIM_PHONE_NUMBER, SIM_PHONE_NUMBER);
      sSimProjectMap.put(SIM_NUMBER, SIM_NUMBER);
  }

  /**
   * Non-static inner helper, so it needs an enclosing provider instance. It creates both tables on
   * first open.
   */
  public class VallalorContactsDB extends SQLiteOpenHelper{

      private static final String FAVORITA_DATABASE_TABLE_CREATE =
          "create table " + PROVIDER_TABLE_NAME_FAVORIATE + " (" + FAVORITE_ID + " integer primary key autoincrement, "
          + RAW_CONTACTS_ID + " INTEGER, " + FAVORITE_POSITION + " INTEGER" + ");";

	  /**
	   * simcontacts list
	   */
      private static final String SIM_DATABASE_TABLE_CREATE =
              "create table " + PROVIDER_TABLE_NAME_SIM + " (" + SIM_CONTACTS_ID + " integer primary key autoincrement, "
              + SIM_PHONE_NAME + " TEXT, " + SIM_PHONE_NUMBER + " TEXT, " + SIM_NUMBER + " TEXT" + ");";

      public VallalorContactsDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
    	  
        super(context, name, factory, version);
      }

      public VallalorContactsDB(Context context) {
        // Passes version 1 directly, while the provider's onCreate uses the four-argument
        // constructor with DATABASE_VERSION.
        this(context, DATABASE_NAME, null, 1);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
    	  Log.i("jerry","EmporiaContactsDB>>>>>>>>>>>>>>>>>>>");
    	  // Runs only when the database file is new; an existing file keeps its tables and skips
    	  // this.
    	  db.execSQL(FAVORITA_DATABASE_TABLE_CREATE);
          db.execSQL(SIM_DATABASE_TABLE_CREATE);
          Log.i(TAG,"VallalorContactsDB onCreate version:"+db.getVersion());
      }

      @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
    		int newVersion) {
          Log.i(TAG,"VallalorContactsDB update old version:"+oldVersion+" new version:"+newVersion);
          // Acts only when moving from version 1 or below to 2 or above. Exceptions are printed
          // and swallowed, so the upgrade call itself returns normally.
          if (oldVersion <= 1 && newVersion >= 2) {
              try {
            	  String[] nameString = {PROVIDER_TABLE_NAME_FAVORIATE, PROVIDER_TABLE_NAME_SIM};
            	  dropTable(db, nameString);
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
      }
      
      /**
       * Returns false for a null database. It returns true whenever no SQLException is thrown,
       * including the case where the version is below 2 and no table is dropped.
       */
      public boolean dropTable(SQLiteDatabase db, String[] name) {
    	  boolean result = false;
          if (null != db) {
        	  try {
                  if (db.getVersion() >= 2) {
                	  for(int i = 0; i < name.length; i++) {
                		  db.execSQL("DROP TABLE IF EXISTS " + name[i]);
                	  }
                  }
        		  result = true;
        		  
              } catch (SQLException e) {
                  Log.e(TAG,"delete favorite table crash" + e.getMessage());
              }
          }
          return result;
      }

      public boolean dropDb (Context context) {
    	  boolean result = false;
          if (null != context) {
        	  try {
                  // Removes the whole DATABASE_NAME file. The result is true whenever no exception
                  // is thrown, whatever deleteDatabase itself returns.
                  context.deleteDatabase(DATABASE_NAME);
                  result = true;
              } catch (Exception e) {
                  Log.e(TAG,"delete database failed" + e.getMessage());
              }
          }
		return result;
      }
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
        int delCount = 0;
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it before the exception.
        SQLiteDatabase db = mVallalorContactsDB.getWritableDatabase();

        int match = sUriMatcher.match(uri);
        switch(match) {
        case FAVORITE_TABLE:
            delCount = db.delete(PROVIDER_TABLE_NAME_FAVORIATE, where, whereArgs);
            break;
        case SIM_TABLE:
        	delCount = db.delete(PROVIDER_TABLE_NAME_SIM, where, whereArgs);
        	break;
        default:
            // not matched
            throw new IllegalArgumentException("UnKnow URI " + uri);
        }

        // Observers of the table URI hear of a delete only when rows were actually removed.
        if (delCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return delCount;
  }

  /**
   * Always a directory type, because only whole-table URIs match. For example, the favorites URI
   * gives "vnd.android.cursor.dir/com.vallalor.contacts.ContactsProvider.favorite_contacts_table".
   */
  @Override
  public String getType(Uri uri) {
        // An unmatched URI throws inside getTableNameFromUri, so null is returned only for a null
        // URI.
        String tableName = getTableNameFromUri(uri);
        if (null != tableName)
        	return "vnd.android.cursor.dir/" + AUTHORITY + "." + tableName;
        return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {

    	String tableName = getTableNameFromUri(uri);
        if (null != tableName) {

	        SQLiteDatabase db = mVallalorContactsDB.getWritableDatabase();
	        // SQLiteDatabase.insert returns -1 on failure. A new row id of 7 on the SIM table
	        // yields ".../sims_contacts_table/7", which is both notified and returned.
	        long rowId = db.insert(tableName, FAVORITE_ID, values);
	        if (rowId > 0) {
	            Uri noteUri = ContentUris.withAppendedId(uri, rowId);
	            getContext().getContentResolver().notifyChange(noteUri, null);
	            return noteUri;
	        }
        }
        // Reached for a null URI or a failed insert.
        throw new SQLException("Failed to add a record into " + uri);
  }

  @Override
  public boolean onCreate() {
        mVallalorContactsDB = new VallalorContactsDB(getContext(),DATABASE_NAME,null,DATABASE_VERSION);
        // Calling getWritableDatabase here creates or opens the file at startup, running the
        // helper's onCreate if needed. The drop uses IF EXISTS, so it does nothing once the old
        // table is gone.
        if (mVallalorContactsDB.getWritableDatabase() != null) {
            // Drop the obsolete favorites table
            mVallalorContactsDB.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + OLD_TABLE);
        }
        // The helper was just assigned, so this returns true.
        return mVallalorContactsDB == null ? false : true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
	    if (uri == null) {
	        return null;
	    }
	    String tableName = getTableNameFromUri(uri);
	    if (null == tableName) {
	   	  return null;
	    }
	
	    SQLiteDatabase db = mVallalorContactsDB.getReadableDatabase();
	    SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
	    sqliteQueryBuilder.setTables(tableName);
	    // Strict mode plus the projection map makes the builder refuse columns outside the table's
	    // map.
	    sqliteQueryBuilder.setStrict(true);
	    if (tableName.equals(PROVIDER_TABLE_NAME_FAVORIATE))
	    	sqliteQueryBuilder.setProjectionMap(sFavoriteProjectMap);
	    else if(tableName.equals(PROVIDER_TABLE_NAME_SIM))
	    	sqliteQueryBuilder.setProjectionMap(sSimProjectMap);
	    // No grouping or having clause; selection, its arguments and sortOrder are passed straight
	    // through.
	    return sqliteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
  }

  @Override
  public int update(Uri uri, ContentValues values, String where,
        String[] whereArgs) {
        int count = 0;
        // Mirrors delete: it opens for writing, matches the URI, throws on an unknown one, and
        // notifies only when rows changed.
        SQLiteDatabase db = mVallalorContactsDB.getWritableDatabase();

        int match = sUriMatcher.match(uri);
        switch (match) {
        case FAVORITE_TABLE:
            count = db.update(PROVIDER_TABLE_NAME_FAVORIATE, values, where, whereArgs);
            break;
        case SIM_TABLE:
        	count = db.update(PROVIDER_TABLE_NAME_SIM, values, where, whereArgs);
        	break;
        default:
            throw new IllegalArgumentException("UnKnow URI " + uri);
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
  }

  /**
   * The single URI-to-table mapping used by getType, insert and query. It returns null for a null
   * URI and throws for an unmatched one.
   */
  private String getTableNameFromUri(Uri uri) {

        String tableName = null;
        if (uri != null) {
            int match = sUriMatcher.match(uri);
            switch(match) {
            case FAVORITE_TABLE:
                tableName = PROVIDER_TABLE_NAME_FAVORIATE;
                break;
            case SIM_TABLE:
            	tableName = PROVIDER_TABLE_NAME_SIM;
            	break;
            default:
                // not matched
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        return tableName;
  }

}
