/*
 * Opens the main dynamic-screen database at version 2 and shares one helper and connection across
 * the process. Three schema clients are registered in clients: ConfigDbHelper's, the pet status
 * table and the home background table. onCreate builds all of them, onUpgrade adds what older
 * files lack, and SchemaClient.getDatabase gives each registered client the shared connection.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

public class MainDatabaseHelper extends SQLiteOpenHelper {
    private static String name = "go_launcherex_dynamic_screen";
    private static volatile SQLiteDatabase database;
    private static volatile MainDatabaseHelper instance;
    private Context context;
    private static final HashSet<SchemaClient> clients = new HashSet<SchemaClient>(1);
    
    static {
    	clients.add(ConfigDbHelper.configTableSchema);
    	clients.add(PetStatusTable.schema);
    	clients.add(HomeBgStatusTable.schema);
    }
    
    private MainDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (SchemaClient client : clients) {
			client.create(db);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a version 1 file opened at version 2 gets home_bg_table created, oldVersion
		// becomes 2, and the method returns. A version 2 file opened at a higher version reruns
		// every client's create.
		if (oldVersion == 1 && oldVersion < newVersion) {
			HomeBgStatusTable.schema.create(db);
			oldVersion++;
			if (oldVersion == newVersion) {
				return;
			}
		}
		
		if (oldVersion == 2 && oldVersion < newVersion) {
			for (SchemaClient client : clients) {
				client.create(db);
			}
		}
	}

	public synchronized static SQLiteDatabase openDatabase(Context context) {
        // A deleted database file or a first call builds a new helper at version 2, closing any
        // old one. Otherwise the same connection is returned, so callers share it and must not
        // close it.
        if (!context.getDatabasePath(name).exists() || instance == null) {
            if (instance != null) {
                instance.close();
            }
            instance = new MainDatabaseHelper(context, name, 2);
            database = instance.getWritableDatabase();
        }
        return database;
    }
    
    static abstract class SchemaClient { 
        abstract void create(SQLiteDatabase db); 

        SQLiteDatabase getDatabase(Context context) {
            checkRegistered();
            return MainDatabaseHelper.openDatabase(context);
        }
        
        private void checkRegistered() {
        	// This is an identity check, so only the three schema objects added in the static
        	// block may open the database.
        	if (!clients.contains(this)) {
				throw new RuntimeException("Client is not registed!");
			}
		}
    }
}
