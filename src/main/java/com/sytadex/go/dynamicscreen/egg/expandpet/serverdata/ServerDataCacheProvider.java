/*
 * Serves a SQLite cache through one content URI per table: props_table, species_table and
 * evolution_path. query, insert, delete and update each map the URI through uriMatcher to a table
 * name and pass the call to ServerDataDbHelper; the writes then notify observers of the URI. For a
 * null URI, query and insert return null and delete and update return 0; a URI that matches no
 * table gives the same results in query, insert and delete. applyBatch runs the standard
 * per-operation dispatch inside one transaction on the helper's writable database.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class ServerDataCacheProvider extends ContentProvider {
	private static final Uri baseUri = Uri.parse("content://com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataCacheProvider/");
	public static final Uri propsTableUri = Uri.parse(baseUri.toString() + "props_table");
	public static final Uri speciesTableUri = Uri.parse(baseUri.toString() + "species_table");
	public static final Uri evolutionPathUri = Uri.parse(baseUri.toString() + "evolution_path");

    /**
     * Static, so every provider instance in the process shares one helper; onCreate creates it
     * only while it is still null.
     */
    private static volatile ServerDataDbHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
    static {
    	// Codes 1 to 3 are the values the switch in each CRUD method turns into table names. A new
    	// table needs a URI added here and a case in all four methods.
    	uriMatcher.addURI("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataCacheProvider", "props_table", 1);
    	uriMatcher.addURI("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataCacheProvider", "species_table", 2);
    	uriMatcher.addURI("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataCacheProvider", "evolution_path", 3);
    }
    
    @Override
    public boolean onCreate() {
        if (dbHelper == null) {
            // Opens "server_data_cache.db" with schema version 1.
            dbHelper = new ServerDataDbHelper(getContext(), "server_data_cache.db", 1);
        }
        return true;
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
    	// tableName starts as the empty string and stays empty for an unmatched code, so
    	// TextUtils.isEmpty skips the database call and the method returns null.
    	Cursor c = null;
    	if (uri != null) {
    		int id = uriMatcher.match(uri);
    		String tableName = "";
    		switch (id) {
    		case 1:
    			tableName = "props_table";
    			break;
    		case 2:
    			tableName = "species_table";
    			break;
    		case 3:
    			tableName = "evolution_path";
    			break;
    		default:
    			break;
    		}
    		if (!TextUtils.isEmpty(tableName)) {
    	        // Grouping arguments and the last argument are passed as null; only projection,
    	        // selection and sort order come from the caller.
    	        c = dbHelper.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
			}
    	 }
    	return c;
    }

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
    	// retUri stays null unless the helper returns a row id greater than 0; the change
    	// notification below fires for any non-null URI.
    	Uri retUri = null;
    	if (uri != null) {
    		int id = uriMatcher.match(uri);
    		String tableName = null;
    		switch (id) {
    		case 1:
    			tableName = "props_table";
    			break;
    		case 2:
    			tableName = "species_table";
    			break;
    		case 3:
    			tableName = "evolution_path";
    			break;
    		}
    		if (!TextUtils.isEmpty(tableName)) {
    			long insertId = dbHelper.insert(tableName, values);
    			if (insertId > 0) {
    				// Example: a row id of 5 inserted through propsTableUri gives
    				// ".../props_table/5".
    				retUri = ContentUris.withAppendedId(uri, insertId);
    			}
    		}
    		getContext().getContentResolver().notifyChange(uri, null);
    	}
        return retUri;
	}

	 @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	// Unlike insert, delete notifies observers only when the URI matched a table.
    	int retCount = 0;
    	if (uri != null) {
    		String tableName = null;
    		switch (uriMatcher.match(uri)) {
    		case 1:
    			tableName = "props_table";
    			break;
    		case 2:
    			tableName = "species_table";
    			break;
    		case 3:
    			tableName = "evolution_path";
    			break;
    		}
    		
    		if (!TextUtils.isEmpty(tableName)) {
    			retCount = dbHelper.delete(tableName, selection, selectionArgs);
    			getContext().getContentResolver().notifyChange(uri, null);
    		}
    	}
        return retCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
    	int retCount = 0;
    	if (uri == null) {
    		return retCount;
    	}
    	String tableName = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			tableName = "props_table";
			break;
		case 2:
			tableName = "species_table";
			break;
		case 3:
			tableName = "evolution_path";
			break;
		}
		
		// Whatever the helper returns is passed back as the row count. The notification goes out
		// only if both the context and the resolver are present.
		retCount = dbHelper.update(tableName, values, selection, selectionArgs);
		Context context2 = getContext();
		if (context2 != null) {
			ContentResolver contentResolver = context2.getContentResolver();
			if (contentResolver != null) {
				contentResolver.notifyChange(uri, null);
			}
		}    
        return retCount;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

    	// If any operation throws, setTransactionSuccessful is skipped, and endTransaction in
    	// finally rolls the transaction back.
    	final SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.beginTransaction();
        try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
        } finally {
        	db.endTransaction();
        }
    }
}
