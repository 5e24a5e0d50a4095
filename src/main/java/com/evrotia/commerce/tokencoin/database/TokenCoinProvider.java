/*
 * Shares app recommendation states among the app's processes by routing every read and write of
 * app_ad_state through this ContentProvider. The static helpers turn AppAdState into rows and
 * back, and they add the caller's process name to each write URI. The provider's insert and update
 * send one notification per affected row. UriInfo.parse splits that notification URI into writer
 * id, action and a row URI that queryStates can read. States read back never carry adBean.
 */
package com.evrotia.commerce.tokencoin.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.io.DataBaseHelper;

import java.util.ArrayList;

/**
 * 应用推荐状态的共享存储：同一应用的各个进程通过本 provider 读写状态，
 * 每次写入都带上写入者的id，并以 content://&lt;authority&gt;/states/&lt;行id&gt;?user=..&amp;action=.. 通知变化。
 */
public class TokenCoinProvider extends ContentProvider {
	/** 1：单个状态（states/#）；2：全部状态（states）。任何 authority 都匹配。 */
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "*" matches any authority, so URIs under another authority with the same paths also
		// match.
		uriMatcher.addURI("*", "states/#", 1);
		uriMatcher.addURI("*", "states", 2);
	}

	public enum ActionType {
		insert, update
	}

	public static Uri getContentUri(Context context) {
		return Uri.parse("content://" + context.getPackageName() + ".tokencoin.provider/states");
	}

	/**
	 * 当前写入者的id：进程名
	 */
	public static String getCurrentId(Context context) {
		// Two processes of one app get different ids, so a process can compare this value with
		// UriInfo.getUserId to recognize its own writes.
		return AppUtils.getCurrProcessName(context);
	}

	public static ArrayList<AppAdState> queryAllStates(Context context) {
		return queryStates(context, getContentUri(context));
	}

	public static ArrayList<AppAdState> queryStates(Context context, Uri uri) {
		ArrayList<AppAdState> states = new ArrayList<AppAdState>();
		// Only the stored columns are filled, so adBean stays null. A row URI returns at most one
		// state.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return states;
		}
		try {
			while (cursor.moveToNext()) {
				AppAdState state = new AppAdState();
				state.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
				state.status = cursor.getInt(cursor.getColumnIndex("status"));
				state.priority = cursor.getInt(cursor.getColumnIndex("priority"));
				state.amount = cursor.getInt(cursor.getColumnIndex("amount"));
				state.type = cursor.getInt(cursor.getColumnIndex("type"));
				state.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
				state.retryCount = cursor.getInt(cursor.getColumnIndex("retry_count"));
				states.add(state);
			}
		} finally {
			cursor.close();
		}
		return states;
	}

	public static void insertState(Context context, AppAdState state) {
		context.getContentResolver().insert(writerUri(context), toValues(state));
	}

	public static void updateState(Context context, AppAdState state) {
		context.getContentResolver().update(writerUri(context), toValues(state), "package_name=?",
				new String[] { state.packageName });
	}

	private static Uri writerUri(Context context) {
		return getContentUri(context).buildUpon().appendQueryParameter("user", getCurrentId(context)).build();
	}

	private static ContentValues toValues(AppAdState state) {
		ContentValues values = new ContentValues();
		values.put("package_name", state.packageName);
		values.put("status", state.status);
		values.put("priority", state.priority);
		values.put("amount", state.amount);
		values.put("type", state.type);
		values.put("update_time", state.updateTime);
		values.put("retry_count", state.retryCount);
		return values;
	}

	private DataBaseHelper db;

	@Override
	public boolean onCreate() {
		db = DatabaseOpener.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
			case 1:
				// A row URI uses its last path segment as _id and ignores the selection that was
				// passed in.
				return db.query(DatabaseOpener.TABLE_APP_AD_STATE, projection, "_id=?",
						new String[] { uri.getLastPathSegment() }, sortOrder);
			case 2:
				return db.query(DatabaseOpener.TABLE_APP_AD_STATE, projection, selection, selectionArgs, sortOrder);
			default:
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the states URI accepts inserts; a row URI returns null.
		if (uriMatcher.match(uri) != 2) {
			return null;
		}
		long id = db.insert(DatabaseOpener.TABLE_APP_AD_STATE, values);
		if (id < 0) {
			return null;
		}
		return notifyChange(uri, id, ActionType.insert);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) != 2) {
			return 0;
		}
		ArrayList<Long> ids = new ArrayList<Long>();
		// Matching ids are read before the update, so notifications name the rows the selection
		// matched beforehand, even if the new values change the selected columns. One notification
		// goes out per id.
		Cursor cursor = db.query(DatabaseOpener.TABLE_APP_AD_STATE, new String[] { "_id" }, selection, selectionArgs,
				null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					ids.add(cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}
		int count = db.update(DatabaseOpener.TABLE_APP_AD_STATE, values, selection, selectionArgs);
		for (long id : ids) {
			notifyChange(uri, id, ActionType.update);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) != 2) {
			return 0;
		}
		// Deletes send no change notification.
		return db.delete(DatabaseOpener.TABLE_APP_AD_STATE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * 通知某行的变化，带上写入者id和动作；返回该行的uri（不带参数）。
	 */
	private Uri notifyChange(Uri uri, long id, ActionType action) {
		Uri rowUri = uri.buildUpon().clearQuery().appendPath(String.valueOf(id)).build();
		String user = uri.getQueryParameter("user");
		Uri.Builder changeUri = rowUri.buildUpon().appendQueryParameter("action", action.name());
		if (user != null) {
			changeUri.appendQueryParameter("user", user);
		}
		getContext().getContentResolver().notifyChange(changeUri.build(), null);
		return rowUri;
	}

	/**
	 * 变化通知uri的内容：写入者id、动作，以及可查询变化状态的行uri。
	 */
	public static class UriInfo {
		private String userId;
		private ActionType action;
		private Uri uri;

		private UriInfo(String userId, ActionType action, Uri uri) {
			this.userId = userId;
			this.action = action;
			this.uri = uri;
		}

		/**
		 * 不是变化通知的uri时返回null
		 */
		public static UriInfo parse(Uri uri) {
			String action = uri.getQueryParameter("action");
			if (action == null) {
				return null;
			}
			try {
				return new UriInfo(uri.getQueryParameter("user"), ActionType.valueOf(action),
						uri.buildUpon().clearQuery().build());
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		public String getUserId() {
			return userId;
		}

		/**
		 * Returns the same row URI as getUri.
		 */
		public Uri getMatchCode() {
			return uri;
		}

		public Uri getUri() {
			return uri;
		}

		public ActionType getAction() {
			return action;
		}
	}
}
