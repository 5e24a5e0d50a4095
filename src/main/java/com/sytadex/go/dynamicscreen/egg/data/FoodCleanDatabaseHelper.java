/*
 * Opens the one SQLite database used by the food-and-clean game and keeps a single helper and
 * connection for the whole process. Table classes register a FoodCleanSchemaClient in the static
 * clients set. onCreate runs each registered client's create, and onUpgrade hands each one
 * onUpgrade2. A client reaches the connection only through getDatabase, which checks that it is
 * registered and then calls openDatabase.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

/**
 * 吃喝拉撒游戏专用
 * 
 */
public class FoodCleanDatabaseHelper extends SQLiteOpenHelper
{
	private static String name = "pululu_new_foodandclean";
	private static int version = 1;

	private static volatile SQLiteDatabase database;
	private static volatile FoodCleanDatabaseHelper instance;

	/**
	 * Clients are matched by identity, since FoodCleanSchemaClient does not override equals or
	 * hashCode, so only the exact object added below passes checkRegistered.
	 */
	private static final HashSet<FoodCleanSchemaClient> clients = new HashSet<FoodCleanSchemaClient>(1); // 最起码是1的初始化大小

	static {
		clients.add(FoodCleanStatusTable.schema);
	}

	private FoodCleanDatabaseHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		for (FoodCleanSchemaClient client : clients) {
			client.create(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (FoodCleanSchemaClient client : clients) {
			client.onUpgrade2(db, oldVersion, newVersion);
		}
	}

	public synchronized static SQLiteDatabase openDatabase(Context context)
	{
		// The helper is rebuilt when none exists yet or the database file has been deleted, and
		// the old helper is closed first; otherwise the cached connection is returned as is.
		if (!context.getDatabasePath(name).exists() || instance == null) {
			if (instance != null) {
				instance.close();
			}
			instance = new FoodCleanDatabaseHelper(context, name, version);
			database = instance.getWritableDatabase();
		}
		return database;
	}

	static abstract class FoodCleanSchemaClient
	{
		abstract void create(SQLiteDatabase db);

		//有特殊需求的子类可以进行重写
		void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		SQLiteDatabase getDatabase(Context context)
		{
			checkRegistered();
			return FoodCleanDatabaseHelper.openDatabase(context);
		}

		private void checkRegistered()
		{
			if (!clients.contains(this)) {
				throw new RuntimeException("Client is not registed!");
			}
		}
	}

}
