/*
 * Keeps three kinds of game data (attribute, asset and record) as Open Graph objects under the
 * logged-in user through the Facebook Graph API, and caches one object per kind in AbsDataHelper.
 * An object's Graph id comes from its cached copy. Until a kind has a cached id, async get and
 * update calls are parked in a map keyed by operation and kind. checkInitData fetches or creates
 * each missing object, and once all three kinds have ids, executePendingTask replays the parked
 * calls; this also runs on network return and after Facebook authorization. Backup and restore run
 * on ControlledThread workers that walk every kind with blocking requests, while AbsData and its
 * subclasses turn a string map into post parameters and parse server JSON back into it.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.Callback;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.data.sync.GameDataMediator;
import com.sytadex.go.dynamicscreen.egg.data.sync.GameDataMediator.ControlledThread;
import com.sytadex.go.dynamicscreen.egg.data.sync.GameDataMediator.LocalChoreographerType;
import com.sytadex.go.dynamicscreen.egg.data.sync.GameDataMediator.ServerChoreographerType;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity.ICallbackAuthorization;
import com.sytadex.go.dynamicscreen.egg.model.GraphObject;
import com.sytadex.go.dynamicscreen.egg.model.OpenGraphObject;
import com.sytadex.go.dynamicscreen.egg.network.DeviceInfo;
import com.sytadex.go.dynamicscreen.egg.network.NetworkStatus;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.orhanobut.logger.d;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对Facebook使用Open Graph管理宠物相关数据结构
 * <p>
 *     使用MTType:<b>cutepetapp:attribute</b>来对宠物的属性数据进行管理;
 *     使用MTType:<b>cutepetapp:asset</b>来对宠物的资源数据进行管理;
 *     使用MTType:<b>cutepetapp:record</b>来对特殊事件标志进行管理
 * </p>
 */
public class FBGameDataController {

	/**
	 * Permission that isFacebookConnected requires before any sync work runs.
	 */
	private static final String PERMISSION = "publish_actions";
	public static final int ERROR_VALUE = Integer.MIN_VALUE;
	/**
	 * Kinds of stored data; checkInitData, restore, backup and isAllDataInitialized walk values()
	 * in this order: attribute, record, asset.
	 */
	public static enum DataType {
		DATATYPE_ATTRIBUTE,
		DATATYPE_RECORD,
		DATATYPE_ASSET
	}

	private Context mContext;	

	/**
	 * Calls deferred while a kind has no cached id, keyed by operation and kind; the Pair holds
	 * the data to post (null for gets) and the caller's callback. Only one entry per key is kept,
	 * so a later parked request with the same key replaces the earlier one, whose callback is then
	 * never called.
	 */
	private HashMap<PendingExecuteType, Pair<AbsData, IRequestCallback>> mPendingExecuteTask;
	/**
	 * Registered in the constructor and unregistered by onDestroy; triggers recovery when a
	 * network becomes active.
	 */
	private ConnectivityReceiver mConnectivityReceiver;//网络监听器
	private Dialog mDialogSyncGameData;

	/**
	 * Process-wide instance created by getInstance.
	 */
	private static FBGameDataController sSelf = null;
	private AbsDataHelper mDataHelper;

	/**
	 * Current backup and restore workers; a new one starts only when the previous one is missing,
	 * asked to stop or finished.
	 */
	private ControlledThread mThreadBackup;
	private ControlledThread mThreadRestore;
	/**
	 * Main-thread handler, so environment toasts can be raised from worker threads and Graph
	 * callbacks.
	 */
	private Handler mUiHandler;
	private Dialog mDialogOverwriteLocal;


	public FBGameDataController(Context context) {
		mContext = context;
		mDataHelper = new AbsDataHelper();
		mPendingExecuteTask = new HashMap<PendingExecuteType, Pair<AbsData, IRequestCallback>>();
		if (mConnectivityReceiver == null) {
			mConnectivityReceiver = new ConnectivityReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			mContext.registerReceiver(mConnectivityReceiver, filter);
		}	
		// Must exist before checkInitData runs, because checkSyncEnv posts its toasts through it.
		mUiHandler = new Handler(Looper.getMainLooper());
		checkInitData();
	}


	/**
	 * 检查数据是否已经初始化.
	 * 所有Graph Object未创建,就创建新的Graph对象
	 */
	private void checkInitData() {
		// Nothing happens unless Facebook is connected and the network is up. For each kind still
		// holding the sentinel id, an async fetch-or-create starts, and mCallbackDummy tries to
		// flush parked calls after each success. That flush returns early until the last kind has
		// its id.
		if (isFacebookConnected() && checkSyncEnv()) {
			DataType[] list = DataType.values();
			for (int i = 0; i < list.length; i++) {
				DataType dataType = list[i];
				if (mDataHelper.isDataUniqueIdError(dataType)) {
					getOrCreateCachedDataAsync(dataType, mCallbackDummy);
				}
			}
		}
	}

	/**
	 * Result of a single-kind request; onFailed carries a Graph error message or a message from a
	 * local check.
	 */
	public static interface IRequestCallback {
		public void onSuccess(AbsData data);
		public void onFailed(String msg);
	}
	/**
	 * Result of a batch over all kinds, keyed by kind; backup passes null to onSuccess.
	 */
	public static interface IRequestBatchCallback {
		public void onSuccess(HashMap<DataType, AbsData> data);
		public void onFailed(String msg);
	}
	/**
	 * Used only for initialization requests: each success tries to replay parked calls, and a
	 * failure is only logged.
	 */
	private final IRequestCallback mCallbackDummy = new IRequestCallback() {
		@Override
		public void onSuccess(AbsData data) {
			Log.d("Pululu", "successfully initialize data");
			executePendingTask();
		}		
		@Override
		public void onFailed(String msg) {
			Log.d("Pululu", "falied to initialize data");
		}
	};


	/**
	 * Fetch without creation: while the kind has no cached id, the call is parked instead of sent.
	 */
	public GraphRequestAsyncTask getDataAsync(DataType dataType, final IRequestCallback requestCallback, final boolean addPendingWhenFailed) {
		return getDataAsync(dataType, requestCallback, addPendingWhenFailed, false);
	}

	/**
	 * 从Facebook中获取数据
	 * @param dataType
	 * @param callback
	 */
	private GraphRequestAsyncTask getDataAsync(final DataType dataType, final IRequestCallback callback, final boolean addPendingWhenFailed, final boolean createDataIfNotExist) {
		// Returns null when nothing was sent: no callback, disabled, failed environment check, or
		// parked. With createDataIfNotExist true the GET goes out even without a cached id;
		// getOrCreateCachedDataAsync relies on this to list a kind that is not yet initialized. A
		// successful parse replaces the cached copy, which also gives the kind its id.
		GraphRequestAsyncTask requestAsyncTask = null;
		if (callback == null) {
			Log.w("Pululu", "getData " + dataType.toString() + " must bind a callback!");
			return requestAsyncTask;
		}
		if (!isEnable()) {
			final String errorMsg = mContext.getString(R.string.sync_data_error_disable);
			Log.w("Pululu", errorMsg);
			callback.onFailed(errorMsg);
			return requestAsyncTask;
		}
		if (!checkSyncEnv()) {
			callback.onFailed("environment error!");
			return requestAsyncTask;
		}
		final PendingExecuteType pendingExecuteType = PendingExecuteType.getExecuteTypeGet(dataType);
		if (!createDataIfNotExist && mDataHelper.isDataUniqueIdError(dataType)) {
			//正在初始化对应数据(取缓存或创建新的Dataobject),将任务存起来先
			mPendingExecuteTask.put(pendingExecuteType, new Pair<FBGameDataController.AbsData, FBGameDataController.IRequestCallback>(null, callback));
		}else {
			// GETs the kind's collection path (me/objects/<type>), which lists the user's objects
			// of that type; parserObjectAndFilter keeps one and deletes the others.
			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					mDataHelper.getDataPath(dataType),
					null,
					HttpMethod.GET);
			request.setCallback(
					new Callback() {

						@Override
						public void onCompleted(GraphResponse response) {
							boolean success = false;

							final FacebookRequestError error = response.getError();
							final JSONObject obj = response.getJSONObject();
							if (error != null) {
								callback.onFailed(error.getErrorMessage());
							}else {								
								if (obj == null) {//graphObject不一定会为null
									callback.onFailed("getGraphObject return null!");
								}else {
									final AbsData absData = parserObjectAndFilter(obj, dataType);
									if (null == absData) {
										callback.onFailed("failed to parse data:" + dataType.toString() + ", data is null!");
									}else {
										// The cache is filled before onSuccess, so the callback
										// already sees the kind as initialized.
										mDataHelper.setCachedData(dataType, absData);
										callback.onSuccess(absData);
										success = true;
									}
								}								
							}
							// A Graph error, a null body or no parsable object all park the
							// request when asked. Replays from executePendingTask pass false, so a
							// replay that fails is not parked again.
							if (!success && addPendingWhenFailed) {
								mPendingExecuteTask.put(pendingExecuteType, new Pair<FBGameDataController.AbsData, FBGameDataController.IRequestCallback>(null, callback));
							}							
						}
					});
			requestAsyncTask = request.executeAsync();
		}
		return requestAsyncTask;
	}

	/**
	 * Blocking read; returns null without a request when disabled, when the environment check
	 * fails, or while the kind has no cached id.
	 */
	public AbsData getDataSync(final DataType dataType) {
		return getDataSync(dataType, false);
	}

	private AbsData getDataSync(final DataType dataType, boolean createDataIfNotExist) {	
		AbsData data = null;
		GraphRequest request = null;
		GraphResponse response;

		if (!isEnable()) {
			Log.w("Pululu", mContext.getString(R.string.sync_data_error_disable));
			return data;
		}
		if (!checkSyncEnv()) {
			return data;
		}
		if (!createDataIfNotExist && mDataHelper.isDataUniqueIdError(dataType)) {
			return data;
		}

		request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				mDataHelper.getDataPath(dataType),
				null,
				HttpMethod.GET);
		// Blocks until the response arrives, so this path belongs on a worker thread such as the
		// backup and restore workers.
		response = request.executeAndWait();
		if (null != response && null == response.getError()) {
			JSONObject obj = response.getJSONObject();			
			data = parserObjectAndFilter(obj, dataType);			
			// On an error-free response the cache is overwritten even if parsing yields null, and
			// a null entry makes the kind read as uninitialized again.
			mDataHelper.setCachedData(dataType, data);
		}			
		return data;
	}

	/**
	 * Posts a fresh snapshot of the kind from GameDataMediator, tagged with the cached id, rather
	 * than data supplied by the caller.
	 */
	public GraphRequestAsyncTask updateDataAsync(DataType dataType, IRequestCallback callback, boolean addPendingWhenFailed) {
		return updateDataAsync(dataType, mDataHelper.createData(dataType), callback, addPendingWhenFailed);
	}

	/**
	 * POSTs the data's fields to the object's own id path, which updates that object in place.
	 * Without a cached id, the call is parked together with its data. Returns null when nothing
	 * was sent.
	 */
	private GraphRequestAsyncTask updateDataAsync(final DataType dataType, final AbsData data, final IRequestCallback callback, final boolean addPendingWhenFailed) {
		GraphRequestAsyncTask requestAsyncTask = null;	

		if (data == null) {
			Log.w("Pululu", "updateData" + dataType.toString() + " data must not been null!");
			return requestAsyncTask;
		}
		if (callback == null) {
			Log.w("Pululu", "updateData" + dataType.toString() + " must bind a callback!");
			return requestAsyncTask;
		}
		if (!isEnable()) {
			final String errorMsg = mContext.getString(R.string.sync_data_error_disable);
			Log.w("Pululu", errorMsg);
			callback.onFailed(errorMsg);
			return requestAsyncTask;
		}
		if (!checkSyncEnv()) {
			callback.onFailed("environment error!");
			return requestAsyncTask;
		}

		if (mDataHelper.isDataUniqueIdError(dataType)) {
			//正在初始化对应数据(取缓存或创建新的Dataobject),将任务存起来先
			mPendingExecuteTask.put(PendingExecuteType.getExecuteTypeUpdate(dataType), new Pair<FBGameDataController.AbsData, FBGameDataController.IRequestCallback>(data, callback));
		}else {
			// The whole object is sent as JSON text under the "object" parameter.
			Bundle postBundle = data.genParams();

			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					mDataHelper.getDataUniqueID(dataType),
					postBundle,
					HttpMethod.POST);
			request.setCallback(
					new Callback() {
						@Override
						public void onCompleted(GraphResponse response) {							
							boolean success = false;

							FacebookRequestError error = response.getError();
							if (error != null) {
								callback.onFailed(error.getErrorMessage());
							}else {
								// The posted data becomes the cached copy only after the server
								// accepts it.
								mDataHelper.setCachedData(dataType, data);
								callback.onSuccess(data);
								success = true;
							}
							if (!success && addPendingWhenFailed) {
								mPendingExecuteTask.put(PendingExecuteType.getExecuteTypeUpdate(dataType), new Pair<FBGameDataController.AbsData, FBGameDataController.IRequestCallback>(data, callback));
							}
						}
					});
			requestAsyncTask = request.executeAsync();
		}
		return requestAsyncTask;
	}

	/**
	 * Blocking update. Returns false on null data, a failed check, a missing cached id or a Graph
	 * error; on success the posted data becomes the cached copy.
	 */
	public boolean updateDataSync(final DataType dataType, final AbsData data) {
		GraphRequest request = null;
		GraphResponse response;
		boolean success = false;
		Bundle postBundle = null;

		if (null == data ) {
			return success;
		}
		if (!isEnable()) {
			Log.w("Pululu", "it is forbidden, goto settings and reopen it");
			return success;
		}
		if (!checkSyncEnv()) {
			return success;
		}

		if (mDataHelper.isDataUniqueIdError(dataType)) {
			return success;
		}

		postBundle = data.genParams();

		request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				mDataHelper.getDataUniqueID(dataType),
				postBundle,
				HttpMethod.POST);

		response = request.executeAndWait();
		if (null == response.getError()) {				
			mDataHelper.setCachedData(dataType, data);
			success = true;
		}
		return success;
	}

	/**
	 * For each non-null entry, reads back the serialized "object" parameter and maps its Open
	 * Graph type to a short name: attribute, record, or asset for any other type. It then builds a
	 * JSON entry holding that name, the type, the inner data as text, an extra carrying the title,
	 * and the version saved under the short name. Each entry is logged and added to a local array.
	 */
	private void backupDataToMyserver(AbsData[] datas) {

		JSONObject extraJO = new JSONObject();
		JSONArray array = new JSONArray();
		
		String obeject;

		JSONObject objJO;
		JSONObject dataJO;
		for (int i = 0; i < datas.length; i++) {
			// 备份中途失败时后面的数据为空
			if (datas[i] == null) {
				continue;
			}
			obeject = datas[i].genParams().getString("object");
			try {
				objJO = new JSONObject(obeject);
				dataJO = objJO.getJSONObject(AbsData.KEY_DATA);
				
				String asset = objJO.getString("type");
				if (asset.equals(Attribute.TYPE)) {
					asset = "attribute";
				}else if (asset.equals(Record.TYPE)) {
					asset = "record";
				}else {
					asset = "asset";
				}
				String object = objJO.getString("title");
				// -1 is the default when no version is saved; the version key is then left out of
				// the entry.
				int version = UtilsPreferences.getInstance().getInt(asset, -1);

				extraJO.put("title", object);
				JSONObject jo = new JSONObject();
				jo.put("name", asset);
				jo.put("type", objJO.getString("type"));
				jo.put("content", dataJO.toString());
				// extraJO is shared by every entry, but it is turned into text here, so each entry
				// keeps the title current at this point.
				jo.put("extra", extraJO.toString());
				if (version != -1) {
					jo.put("version", version);
				}
				array.put(jo);
				d.a(jo);
			} catch (JSONException e) {
				e.printStackTrace();
				d.a((Object) ("备份数组转化异常" + e));
			}
		}
		
	}

	/**
	 * 向服务器上创建对应数据
	 * @param dataType
	 * @return
	 */
	private GraphRequestAsyncTask createDataAsync(final DataType dataType, final IRequestCallback callback) {
		// Posts a new object, built from the current GameDataMediator snapshot, to the kind's
		// collection path; unlike get and update, it skips the isEnable check. When the kind has
		// no cached id, createData tags the data with the sentinel, which genOpenGraphObject
		// leaves out of the post. The id in the response initializes the kind: it is set on the
		// data and cached before onSuccess. A response without an id is reported as a failure.
		GraphRequestAsyncTask requestAsyncTask = null;
		
		if (callback == null) {
			Log.w("Pululu", "createDataAsync " + dataType.toString() + " must bind a callback!");
			return requestAsyncTask;
		}		
		if (!checkSyncEnv()) {
			callback.onFailed("environment error!");
			return requestAsyncTask;
		}
		
		final AbsData data = mDataHelper.createData(dataType);
		
		final OpenGraphObject objectForPost = data.genOpenGraphObject();
		String dataPath = mDataHelper.getDataPath(dataType);

		JSONObject params = objectParams(objectForPost);
		requestAsyncTask = GraphRequest.newPostRequest(
				AccessToken.getCurrentAccessToken(),
				dataPath,
				params,
				new Callback() {						
					@Override
					public void onCompleted(GraphResponse response) {						
						FacebookRequestError requestError = response.getError();
						if (requestError != null) {
							callback.onFailed(requestError.getErrorMessage());
						}else {
							JSONObject resultJsonObject = response.getJSONObject();
							String id = mDataHelper.parserObjectId(resultJsonObject);
							if (!AbsDataHelper.ERROR_ID.equals(id)) {
								data.setId(id);
								mDataHelper.setCachedData(dataType, data);
								callback.onSuccess(data);
							}else {
								callback.onFailed("failed to create data:" + dataType.toString() + ", no id returned!");
							}
						}
					}
				}).executeAsync();
		return requestAsyncTask;
	}

	/** The Graph API's post parameters for an object: the object's fields under "object". */
	private static JSONObject objectParams(OpenGraphObject objectForPost) {
		JSONObject params = new JSONObject();
		try {
			params.put("object", objectForPost.getInnerJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Pululu", "json格式添加object异常：" + e);
		}
		return params;
	}

	/**
	 * Blocking form of createDataAsync; the path built from the object's type is the same as the
	 * kind's PATH. Returns true only when the response carries an id, which is then set on the
	 * data and cached.
	 */
	private boolean createDataSync(DataType dataType) {
		AbsData absData;
		boolean success = false;

		if (!checkSyncEnv()) {
			return success;
		}
		
		success = true;
		absData = mDataHelper.createData(dataType);
		OpenGraphObject objectForPost = absData.genOpenGraphObject();
		
		final String graphPath = String.format("me/objects/%s", objectForPost.getType());
		JSONObject params = objectParams(objectForPost);
		GraphResponse response = GraphRequest.newPostRequest(
							AccessToken.getCurrentAccessToken(),
							graphPath,
							params,
							null).executeAndWait();
		if (response.getError() == null) {			
			JSONObject resultJsonObject = response.getJSONObject();
			String id = mDataHelper.parserObjectId(resultJsonObject);
			if (!AbsDataHelper.ERROR_ID.equals(id)) {
				absData.setId(id);				
				mDataHelper.setCachedData(dataType, absData);
				success = true;
			}
			else {
				success = false;
			}
		}
		else {
			success = false;
		}
		return success;
	}

	/**
	 * Returns null and invokes no callback while an earlier restore worker is alive and not asked
	 * to stop. The worker first makes sure each kind exists (fetching or creating it), then reads
	 * it again with a blocking GET and collects the results; the first failure ends the loop and
	 * names that kind. Callbacks run on the worker thread, and none runs once a stop is requested.
	 */
	public ControlledThread restoreDateAsync(final IRequestBatchCallback callback) {
		ControlledThread controlledThread = null;
		if (callback == null) {
			return controlledThread;
		}
		if (null == mThreadRestore || mThreadRestore.isStopRequested() || !mThreadRestore.isAlive()) {
			if (!checkSyncEnv()) {
				callback.onFailed("environment error!");
			}
			else {
				mThreadRestore = new ControlledThread(new Runnable() {				
					@Override
					public void run() {
						Looper.prepare();
						if (!(Thread.currentThread() instanceof ControlledThread)) {
							callback.onFailed("Thread executing task is not isntance of CancelableThread!");
						}else {
							final ControlledThread controlledThread = (ControlledThread) Thread.currentThread();
							final HashMap<FBGameDataController.DataType, AbsData> list = new HashMap<FBGameDataController.DataType, AbsData>();
							AbsData absData;
							boolean success = false;
							FBGameDataController.DataType dataType = null;
							try {
								DataType[] dataTypes = FBGameDataController.DataType.values();
								for (int i = 0; i < dataTypes.length; i++) {
									dataType = dataTypes[i];	
									if (controlledThread.isStopRequested()) {
										break;
									}
									// Leaves an id in the cache, which the following getDataSync
									// needs before it will send a request.
									if (null == getOrCreateCachedDataSync(dataType)) {
										success = false;
										break;
									}

									// This second read takes the server copy and refreshes the
									// cache with it.
									if (null != (absData = getDataSync(dataType))) {
										list.put(dataType, absData);						
										success = true;
									}else {
										success = false;
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// An exception is turned into a stop request, so the finally block
								// reports neither success nor failure.
								controlledThread.requestStop();
							}finally {
								if (!controlledThread.isStopRequested()) {//当前的线程是否已经被停止
									if (success) {
										callback.onSuccess(list);
									}
									else {
										// dataType is the kind being processed when the loop
										// stopped.
										callback.onFailed("Fialed to download " + dataType.toString());
									}
								}
							}
						}
						
					}
				});
				mThreadRestore.start();
				controlledThread = mThreadRestore;
			}
		}
		return controlledThread;
	}

	/**
	 * Same single-worker rule as restore. For each kind in order, the worker makes sure an object
	 * exists, takes a fresh GameDataMediator snapshot tagged with the cached id, and posts it with
	 * a blocking update; the first failed post ends the loop. backupDataToMyserver then runs on
	 * whatever was collected. onSuccess receives null.
	 */
	public ControlledThread backupDataAsync(final IRequestBatchCallback callback) {
		ControlledThread controlledThread = null;
		// One slot per DataType, indexed by its position in values(); slots after an early stop
		// stay null.
		final AbsData datas[] = new AbsData[3];
				
		if (callback == null) {
			return controlledThread;
		}
		if (null == mThreadBackup || mThreadBackup.isStopRequested() || !mThreadBackup.isAlive()) {
			if (!checkSyncEnv()) {
				callback.onFailed("environment error!");
			}
			else {
				mThreadBackup = new ControlledThread(new Runnable() {				
					@Override
					public void run() {
						Looper.prepare();
						if (!(Thread.currentThread() instanceof ControlledThread)) {
							callback.onFailed("Thread executing task is not isntance of CancelableThread!");
						}else {
							final ControlledThread controlledThread = (ControlledThread) Thread.currentThread();
							AbsData absData;
							boolean success = false;
							FBGameDataController.DataType dataType = null;
							try {
								DataType[] types = FBGameDataController.DataType.values();														
								for (int i = 0; i < types.length; i++) {
									dataType = types[i];
									if (controlledThread.isStopRequested()) {
										break;
									}
									if (null == getOrCreateCachedDataSync(dataType)) {
										break;
									}

									absData = mDataHelper.createData(dataType);
									datas[i] = absData;									
									success = updateDataSync(dataType, absData);
									if (!success) {
										break;
									}
								}
								backupDataToMyserver(datas);
							} catch (Exception e) {
								e.printStackTrace();
								controlledThread.requestStop();
							}finally {
								if (!controlledThread.isStopRequested()) {
									if (success) {
										callback.onSuccess(null);
									}
									else {
										callback.onFailed("Fialed to update " + dataType.toString());
									}
								}
							}
						}						
					}
				});
				mThreadBackup.start();
				controlledThread = mThreadBackup;
			}
		}
		return controlledThread;
	}

	/**
	 * Memory only: null until the kind has been fetched or created.
	 */
	public AbsData getCachedData(DataType dataType) {
		return mDataHelper.getCachedData(dataType);
	}

	/**
	 * On a cache miss, falls back to a blocking GET that is sent even without a cached id, so the
	 * caller's thread waits for the network.
	 */
	public AbsData getCachedDataSync(final DataType dataType) {
		AbsData data =  mDataHelper.getCachedData(dataType);
		if (data == null) {
			data = getDataSync(dataType, true);
		}
		return data;
	}

	/**
	 * A cache miss first runs the blocking fetch of getCachedDataSync on the calling thread. An
	 * async GET is sent only if that returns null, and its result arrives through callback.
	 */
	public void getCachedDataAsync(final DataType dataType, final IRequestCallback callback) {		
		if (callback == null) {
			Log.w("Pululu", "getCachedDataAsync " + dataType.toString() + " must bind a callback!");
			return;
		}

		AbsData absData = getCachedDataSync(dataType);
		if (absData != null) {
			callback.onSuccess(absData);
			return;
		}
		getDataAsync(dataType, callback, false, true);
	}

	/**
	 * 从Facebook中获取数据,
	 * 如果从Facebook中获取不到数据,会创建数据
	 * @param dataType
	 * @param callback
	 */
	public void getOrCreateCachedDataAsync(final DataType dataType, final IRequestCallback callback) {
		// Uses a GET that is sent even without a cached id. Any failure, including an empty list,
		// leads to createDataAsync, and the caller sees only the result of that create.
		if (callback == null) {
			Log.w("Pululu", "checkAndGetCachedDataAsync " + dataType.toString() + " must bind a callback!");
			return;
		}
		getDataAsync(dataType, new IRequestCallback() {
			
			@Override
			public void onSuccess(AbsData data) {
				callback.onSuccess(data);
			}
			
			@Override
			public void onFailed(String msg) {
				createDataAsync(dataType, callback);
			}
		}, false, true);
	}

	/**
	 * Order of sources: memory cache, blocking GET, then blocking create. After a successful
	 * create, the final read comes from the cache that createDataSync has just filled.
	 */
	public AbsData getOrCreateCachedDataSync(final DataType dataType) {
		AbsData data = getCachedDataSync(dataType);
		if (data == null) {
			data = getDataSync(dataType);
			if (data == null) {
				if (createDataSync(dataType)) {
					data = getCachedDataSync(dataType);
				}
			}
		}
		return data;
	}

	/**
	 * The first caller's context is kept for the process, including for receiver registration;
	 * contexts passed later are ignored.
	 */
	public static synchronized FBGameDataController getInstance(Context context) {
		if (sSelf == null) {
			sSelf = new FBGameDataController(context);
		}
		return sSelf;
	}

	/**
	 * Only switching on does anything: without a connection it shows the connect dialog, otherwise
	 * it initializes missing objects.
	 */
	public void handleSettingChanged(Context context, boolean isOpen, ICallbackAuthorization callback) {
		if (isOpen) {
			if (!isFacebookConnected()) {
				showDialogSyncData(context, callback);
			}
			else {
				checkInitData();
			}
		}
	}

	/**
	 * After authorization succeeds, recovery runs before the caller's onSuccess, so missing
	 * objects start initializing and parked calls are tried. When already connected, success is
	 * reported at once without recovery.
	 */
	public void connectFacebook(final ICallbackAuthorization callback) {
		if (!isFacebookConnected()) {			
			FacebookHomeActivity.startActivityAuthorization(mContext, R.string.fb_confirm_description_sync_gamedata, new ICallbackAuthorization() {					
				@Override
				public void onSuccess() {
					executeCmdRecovery();					
					if (callback != null) {
						callback.onSuccess();
					}
				}					
				@Override
				public void onFailed(String msg) {
					Log.e("Pululu", msg);
					if (callback != null) {
						callback.onFailed(msg);
					}
				}
				@Override
				public void onCanceled() {
					if (callback != null) {
						callback.onCanceled();
					}
				}
			});
		}	
		else {
			if (callback != null) {
				callback.onSuccess();
			}
		}
	}

	/**
	 * Any connectivity change that leaves an active network triggers recovery; a change with no
	 * active network is ignored.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
				if (netWorkInfo != null) {
					executeCmdRecovery();
				}
			}
		}
	}

	/**
	 * Unregisters only once, so later calls do nothing; the instance itself stays in sSelf.
	 */
	public void onDestroy() {		
		if (null != mConnectivityReceiver) {
			mContext.unregisterReceiver(mConnectivityReceiver);
			mConnectivityReceiver = null;
		}
	}

	/**
	 * Sends a DELETE for the object id and does not check the result.
	 */
	private void deleteOpenGraphObjectAsync(String id) {
		new GraphRequest(AccessToken.getCurrentAccessToken(), id, null, HttpMethod.DELETE).executeAsync();
	}

	/**
	 * Parked calls stay in the map unless all three kinds have ids and Facebook is connected. Each
	 * entry is removed before it is replayed with addPendingWhenFailed false, so a failed replay
	 * is dropped rather than parked again. Since every kind already has an id at this point, no
	 * replay is parked again by the missing-id check either.
	 */
	private void executePendingTask() {
		synchronized (mPendingExecuteTask) {
			if (!mDataHelper.isAllDataInitialized()) {
				Log.w("Pululu", "data is not initialized complitely!");
				return;
			}
			if (!isFacebookConnected()) {
				Log.w("Pululu", "the public action permission is not available!");
				return;
			}
			Pair<FBGameDataController.AbsData, FBGameDataController.IRequestCallback> item = null;
			// 遍历键的副本,循环中会移除任务
			for (PendingExecuteType key : new ArrayList<PendingExecuteType>(mPendingExecuteTask.keySet())) {
				item = mPendingExecuteTask.remove(key);
				if (item != null) {
					AbsData data = item.first;
					IRequestCallback callback = item.second;
					switch (key) {
					case TYPE_GET_ASSET:
						getDataAsync(DataType.DATATYPE_ASSET, callback, false);
						break;
					case TYPE_UPDATE_ASSET:
						updateDataAsync(DataType.DATATYPE_ASSET, data, callback, false);
						break;
					case TYPE_GET_ATTRIBUTE:
						getDataAsync(DataType.DATATYPE_ATTRIBUTE, callback, false);
						break;
					case TYPE_UPDATE_ATTRIBUTE:
						updateDataAsync(DataType.DATATYPE_ATTRIBUTE, data, callback, false);
						break;
					case TYPE_GET_RECORD:
						getDataAsync(DataType.DATATYPE_RECORD, callback, false);
						break;
					case TYPE_UPDATE_RECORD:
						updateDataAsync(DataType.DATATYPE_RECORD, data, callback, false);
						break;
					default:
						Log.w("Pululu","executePendingTask, wrong pending type:" + key);
						break;
					}
				}
			}
			mPendingExecuteTask.clear();
		}
	}

	/**
	 * Keeps one object from the listed ones: the one whose id matches the cached id, otherwise the
	 * first. Every other listed object gets an async DELETE. Example: ids [A, B, C] with cached id
	 * B return B and delete A and C; with the sentinel cached, A is returned and B and C are
	 * deleted. An empty list returns null.
	 */
	private AbsData parserObjectAndFilter(JSONObject object, DataType dataType) {
		ArrayList<AbsData> list = mDataHelper.parserObject(object, dataType);
		AbsData absData = null;
		if (!list.isEmpty()) {
			String id = mDataHelper.getDataUniqueID(dataType);
			int index = -1;
			int length = list.size();
			AbsData tempData = null;
			for (int i = 0; i < length; i++) {
				tempData = list.get(i);
				if (id.equals(tempData.getId())) {
					absData = tempData;
					index = i;					
					break;
				}
			}
			if (index == -1) {
				absData = list.get(0);
				index = 0;
			}
			if (length > 1) {
				for (int i = 0; i < length; i++) {
					if (i == index) {//不删除原先的对象
						continue;
					}
					deleteOpenGraphObjectAsync(list.get(i).getId());
				}
			}
		}
		return absData;
	}

	/**
	 * Connected means the current Facebook session holds the publish_actions permission.
	 */
	private boolean isFacebookConnected() {
		return FacebookContext.getInstance().isConnected(PERMISSION);
	}

	/**
	 * Initialization is async, so the flush that follows usually returns early; mCallbackDummy
	 * flushes again after each kind succeeds.
	 */
	private void executeCmdRecovery() {
		checkInitData();
		executePendingTask();// 将命令进行处理
	}

	/**
	 * Gate checked first by the get and update paths; a false result makes them fail with the
	 * disable message.
	 */
	private boolean isEnable() {
		return true;
	}

	/**
	 * True for null data, or when the stored timestamp is not in the future; a missing or
	 * non-numeric timestamp reads as 0 and so counts as dirty.
	 */
	private boolean isRemoteDateDirty(AbsData data) {
		return data == null || System.currentTimeMillis() >= data.getTimeStamp();
	}

	/**
	 * 数据所在的手机是否和本机一致
	 * @param data
	 * @return
	 */
	private boolean isRemoteDateSnConsistent(AbsData data) {
		// Null data counts as consistent; otherwise this device's serial is compared with the
		// stored sn.
		return (data != null ? DeviceInfo.getSerial().equals(data.getSn()) : true);
	}

	/**
	 * Checks the connection first, then the network. Each failure posts one toast to the main
	 * thread and returns false, which lets callers on worker threads and Graph callbacks use it.
	 */
	private boolean checkSyncEnv() {
		boolean res = false;
		if (!isFacebookConnected()) {
			mUiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, mContext.getString(R.string.sync_data_error_permission), Toast.LENGTH_SHORT).show();
				}
			});
		}
		else if (!NetworkStatus.isNetworkAvailable()){
			mUiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, mContext.getString(R.string.sync_data_error_network), Toast.LENGTH_SHORT).show();
				}
			});			
		}
		else {
			res = true;
		}		

		return res;
	}

	/**
	 * The dialog is built once and reused, and its listeners keep the callback from the first
	 * call, so later calls still report to that callback. Connect starts authorization and then
	 * dismisses the dialog, which does not fire the cancel listener. Close or a touch outside
	 * cancels it and reports "canceled".
	 */
	private void showDialogSyncData(Context context, final ICallbackAuthorization callback) {
		if (mDialogSyncGameData == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fb_sync_gamedata_tip, null);
			Button connectButton = (Button) view.findViewById(R.id.connect);
			connectButton.setTypeface(GameHelper.comicFont);
			TextView descriptionTextView = ((TextView) view.findViewById(R.id.description));
			descriptionTextView.setTypeface(GameHelper.comicFont);
			View cancleButton = view.findViewById(R.id.close);
			mDialogSyncGameData = new Dialog(context, R.style.dialog);
			mDialogSyncGameData.setContentView(view);
			connectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					connectFacebook(callback);
					mDialogSyncGameData.dismiss();
				}
			});
			cancleButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialogSyncGameData.cancel();					
				}
			});
			mDialogSyncGameData.setOnCancelListener(new OnCancelListener() {						
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.onFailed("canceled");
				}
			});
			mDialogSyncGameData.setCancelable(true);
			mDialogSyncGameData.setCanceledOnTouchOutside(true);
		}
		if (!mDialogSyncGameData.isShowing()) {
			mDialogSyncGameData.show();
		}
	}

	/**
	 * Built once and reused. OK dismisses the dialog and asks GameDataMediator to sync from the
	 * Facebook source into all local data; close or a touch outside only cancels.
	 */
	private void showDialogOverwriteLocalData(Context context) {
		if (mDialogOverwriteLocal == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_fb_sync_gamedata_overwrite, null);
			Button okButton = (Button) view.findViewById(R.id.ok);
			okButton.setTypeface(GameHelper.comicFont);
			TextView descriptionTextView = ((TextView) view.findViewById(R.id.description));
			descriptionTextView.setTypeface(GameHelper.comicFont);
			View cancleButton = view.findViewById(R.id.close);
			mDialogOverwriteLocal = new Dialog(context, R.style.dialog);
			mDialogOverwriteLocal.setContentView(view);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialogOverwriteLocal.dismiss();
					GameDataMediator.getInstance(mContext).sync(ServerChoreographerType.TYPE_FACEBOOK, LocalChoreographerType.TYPE_ALL);
				}
			});
			cancleButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialogOverwriteLocal.cancel();
				}
			});
			mDialogOverwriteLocal.setCancelable(true);
			mDialogOverwriteLocal.setCanceledOnTouchOutside(true);
	}
	if (!mDialogOverwriteLocal.isShowing()) {
		mDialogOverwriteLocal.show();
	}
	}

	/**
	 * Map keys for parked calls: one get and one update per kind, so each kind has at most one
	 * parked call of each operation.
	 */
	private static enum PendingExecuteType {
		TYPE_GET_ASSET,
		TYPE_UPDATE_ASSET,
		TYPE_GET_ATTRIBUTE,
		TYPE_UPDATE_ATTRIBUTE,
		TYPE_GET_RECORD,
		TYPE_UPDATE_RECORD;

		public static PendingExecuteType getExecuteTypeGet(DataType dataType) {
			PendingExecuteType type = null;
			switch (dataType) {
			case DATATYPE_ASSET:
				type = PendingExecuteType.TYPE_GET_ASSET;
				break;
			case DATATYPE_ATTRIBUTE:
				type = PendingExecuteType.TYPE_GET_ATTRIBUTE;
				break;
			case DATATYPE_RECORD:
				type = PendingExecuteType.TYPE_GET_RECORD;
				break;
			default:
				break;
			}			
			return type;
		}

		public static PendingExecuteType getExecuteTypeUpdate(DataType dataType) {
			PendingExecuteType type = null;
			switch (dataType) {
			case DATATYPE_ASSET:
				type = PendingExecuteType.TYPE_UPDATE_ASSET;
				break;
			case DATATYPE_ATTRIBUTE:
				type = PendingExecuteType.TYPE_UPDATE_ATTRIBUTE;
				break;
			case DATATYPE_RECORD:
				type = PendingExecuteType.TYPE_UPDATE_RECORD;
				break;
			default:
				break;
			}			
			return type;
		}
	}

	/**
	 * In-memory cache holding one AbsData per kind, plus path and id helpers. A kind counts as
	 * uninitialized while its cached id resolves to ERROR_ID.
	 */
	public class AbsDataHelper {
		/**
		 * Sentinel standing for "no id known"; parserObjectId and getDataUniqueID both map missing
		 * ids to it, so callers test a single value.
		 */
		public static final String ERROR_ID = "error_id";
		private HashMap<DataType, AbsData> mCachedData;

		public AbsDataHelper() {
			mCachedData = new HashMap<FBGameDataController.DataType, FBGameDataController.AbsData>();
		}

		/**
		 * Synchronized because Graph callbacks and worker threads write the cache while other
		 * threads read it.
		 */
		public synchronized void setCachedData(DataType type, AbsData data) {
			mCachedData.put(type, data);
		}

		public synchronized AbsData getCachedData(DataType type) {
			return mCachedData.get(type);
		}

		/**
		 * Collection path me/objects/<type> for the kind. The record case has no break, but
		 * default only breaks, so Record.PATH is still returned.
		 */
		public String getDataPath(DataType dataType) {
			String path = null;
			switch (dataType) {
			case DATATYPE_ASSET:
				path = Asset.PATH;
				break;
			case DATATYPE_ATTRIBUTE:
				path = Attribute.PATH;
				break;
			case DATATYPE_RECORD:
				path = Record.PATH;				
			default:
				break;
			}
			return path;
		}

		/**
		 * Builds a snapshot of the kind from GameDataMediator, tagged with the cached id or the
		 * sentinel; the record case reaches default the same way as in getDataPath.
		 */
		public AbsData createData(DataType dataType) {
			AbsData absData = null;
			String id = getDataUniqueID(dataType);
			GameDataMediator mediator = GameDataMediator.getInstance(mContext);
			switch (dataType) {
			case DATATYPE_ASSET:
				absData = Asset.create(mediator, id);
				break;
			case DATATYPE_ATTRIBUTE:
				absData = Attribute.create(mediator, id);
				break;
			case DATATYPE_RECORD:
				absData = Record.create(mediator, id);
			default:
				break;
			}
			return absData;
		}

		/**
		 * Id of the cached object, or the sentinel when nothing is cached.
		 */
		public String getDataUniqueID(DataType dataType) {
			AbsData cacheData = getCachedData(dataType);
			return cacheData != null ? cacheData.getId() : ERROR_ID;
		}

		public boolean isDataUniqueIdError(DataType dataType) {
			return ERROR_ID.equals(getDataUniqueID(dataType));
		}

		/**
		 * Reads "id" from a create response; an absent or empty id becomes the sentinel.
		 */
		public String parserObjectId(JSONObject object) {
			String id = object.optString(AbsData.KEY_ID);
			return TextUtils.isEmpty(id) ? ERROR_ID : id;
		}

		/**
		 * Reads the "data" array of a collection response and builds one object per entry; entries
		 * that are not objects or that lack a nested "data" are skipped. A response without the
		 * array throws inside the try, and the list built so far is returned, which is empty in
		 * that case.
		 */
		public ArrayList<AbsData> parserObject(JSONObject object, DataType dataType) {
			ArrayList<AbsData> list = new ArrayList<FBGameDataController.AbsData>();
			if (object != null) {				
				try {
					JSONArray dataArray = object.optJSONArray(AbsData.KEY_DATA);
					Log.d("Pululu", "dataArray = " + dataArray);
					JSONObject tempObject = null;
					AbsData absData = null;
					for (int i = 0; i < dataArray.length(); i++) {
						tempObject = dataArray.optJSONObject(i);
						if (tempObject != null) {
							absData = null;
							switch (dataType) {
							case DATATYPE_ASSET:
								absData = Asset.create(tempObject);
								break;
							case DATATYPE_ATTRIBUTE:
								absData = Attribute.create(tempObject);
								break;
							case DATATYPE_RECORD:
								absData = Record.create(tempObject);
							default:
								break;
							}
							if (absData != null) {
								list.add(absData);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		/**
		 * True only when every kind has a cached id other than the sentinel; returns false at the
		 * first kind without one.
		 */
		public boolean isAllDataInitialized() {
			boolean initialized = false;
			DataType[] list = DataType.values();
			DataType dataType = null;
			for (int i = 0; i < list.length; i++) {
				dataType = list[i];
				if (ERROR_ID.equals(getDataUniqueID(dataType))) {
					return initialized;
				}
			}
			initialized = true;
			return initialized;
		}
	}
	/**
	 * Facebook服务器存取GameData数据类
	 */


	public static abstract class AbsData {
		/**
		 * 同步时间戳(数据最后一次修改的时间)
		 */
		public static final String DATA_KEY_TIMESTAMP = "timestamp";
		/**
		 * 手机序列号信息
		 */
		public static final String DATA_KEY_SN = "sn";
		/**
		 * 设备信息
		 */
		public static final String DATA_KEY_DEVICE = "device";
		
		protected static final String KEY_DATA = "data";
		protected static final String KEY_ID = "id";	
		/**
		 * Property map sent as the object's data; setValue stores the given map itself and adds
		 * timestamp, sn and device when they are absent.
		 */
		protected HashMap<String, String> mValue;
		private static final String OBJECT_PARAM = "object";
		protected String mId;

		/**
		 * Defaults apply only to missing keys. Parsed objects always carry all three, possibly as
		 * empty strings, because create(JSONObject) puts every DATA_KEYS entry through optString.
		 */
		protected void setValue(HashMap<String, String> map) {
			if (!map.containsKey(DATA_KEY_TIMESTAMP)) {
				map.put(DATA_KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
			}
			if (!map.containsKey(DATA_KEY_SN)) {
				map.put(DATA_KEY_SN, DeviceInfo.getSerial());
			}
			if (!map.containsKey(DATA_KEY_DEVICE)) {
				map.put(DATA_KEY_DEVICE, DeviceInfo.getDevice());
			}
			mValue = map;
		}

		public HashMap<String, String> getValue() {
			return mValue;
		}

		public String getId() {
			return mId;
		}

		public void setId(String id) {
			mId = id;
		}

		/**
		 * Returns 0 when the value is missing or not a number, for example "" from a parsed
		 * object.
		 */
		public long getTimeStamp() {
			long timestamp = 0;
			try {
				timestamp = Long.valueOf(mValue.get(DATA_KEY_TIMESTAMP));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return timestamp;
		}

		public String getSn(){
			return mValue.get(DATA_KEY_SN);
		}

		public String getDevice() {
			return mValue.get(DATA_KEY_DEVICE);
		}

		/**
		 * The Open Graph type of this data.
		 * @return
		 */
		public abstract String getType();

		/**
		 * The Open Graph title of this data.
		 * @return
		 */
		public abstract String getTitle();

		/**
		 * The path of this data, use to interact with Facebook server.
		 * @return
		 */
		public abstract String getPath();

		/**
		 * Post parameters for an update: the whole Open Graph object as JSON text under "object";
		 * backupDataToMyserver parses this text again.
		 */
		Bundle genParams() {
			Bundle params = new Bundle();
			params.putString(OBJECT_PARAM, genOpenGraphObject().getInnerJSONObject().toString());
			return params;
		}

		/**
		 * The id is set only when it is real, so a new object is posted without one. Each map
		 * entry becomes a property of the object's data, e.g. {gold: "10"} gives data.gold = "10".
		 */
		OpenGraphObject genOpenGraphObject() {
			OpenGraphObject objectForPost = OpenGraphObject.Factory.createForPost(getType());
			final String id = getId();
			if (!TextUtils.isEmpty(id) && !AbsDataHelper.ERROR_ID.equals(id)) {
				objectForPost.setId(id);
			}
			objectForPost.setTitle(getTitle());
			objectForPost.setType(getType());
			GraphObject innerObject = objectForPost.getData();
			for (String key : mValue.keySet()) {
				innerObject.setProperty(key, mValue.get(key));
			}
			return objectForPost;
		}
	}

	/**
	 * 游戏属性数据结构
	 */
	public static class Attribute extends AbsData {
		public static final String DATA_KEY_EXP = "exp";
		public static final String DATA_KEY_LEVEL = "level";
		public static final String DATA_KEY_NAME = "name";
		public static final String DATA_KEY_TYPE = "defaulttype";
		public static final String DATA_KEY_STATE = "state";
		public static final String DATA_KEY_LAST_REGIST_TIME = "last_regist_time";
		// 状态
		public static final String DATA_KEY_DEGREE_HEALTH = "degree_health";
		public static final String DATA_KEY_DEGREE_CLEAN = "degree_clean";
		public static final String DATA_KEY_DEGREE_FULL = "degree_full";
		// 能力
		public static final String DATA_KEY_STRENGTH = "strength";
		public static final String DATA_KEY_IQ = "iq";
		// 亲密度
		public static final String DATA_KEY_INTIMATE = "intimate";
		
		public static final String TITLE = "Attribute";
		public static final String TYPE = "cutepetapp:attribute";
		public static final String PATH = "me/objects/" + TYPE;
		/**
		 * Keys read back when parsing a server object, including the three shared keys from
		 * AbsData.
		 */
		public static final String[] DATA_KEYS = {
			DATA_KEY_TIMESTAMP,
			DATA_KEY_SN,
			DATA_KEY_DEVICE,
			DATA_KEY_EXP,
			DATA_KEY_LEVEL,
			DATA_KEY_NAME,
			DATA_KEY_TYPE,
			DATA_KEY_STATE,
			DATA_KEY_LAST_REGIST_TIME,
			DATA_KEY_DEGREE_HEALTH,
			DATA_KEY_DEGREE_CLEAN,
			DATA_KEY_DEGREE_FULL,
			DATA_KEY_STRENGTH,
			DATA_KEY_IQ,
			DATA_KEY_INTIMATE
		};

		/**
		 * Snapshot of the attribute map from GameDataMediator, tagged with the given id.
		 */
		static Attribute create(GameDataMediator dataMediator, String id) {
			Attribute attribute = new Attribute();
			attribute.setId(id);
			HashMap<String, String> value = dataMediator.getDataMap(DataType.DATATYPE_ATTRIBUTE);
			attribute.setValue(value);
			return attribute;
		}

		/**
		 * Takes the id and, from the nested "data" object, exactly the DATA_KEYS entries; missing
		 * keys become empty strings and other keys are dropped. Returns null for null input, when
		 * "data" is absent, or when "data" is not an object.
		 */
		static Attribute create(JSONObject object) {
			Attribute info = null;
			if (object != null && object.has(KEY_DATA)) {
				try {
					final JSONObject dataJSONObject = object.getJSONObject(KEY_DATA);
					final String id = object.optString(KEY_ID);
					HashMap<String, String> value = new HashMap<String, String>();					
					for (int i = 0; i < DATA_KEYS.length; i++) {
						final String key = DATA_KEYS[i];
						value.put(key, dataJSONObject.optString(key));
					}
					info = new Attribute();
					info.setId(id);
					info.setValue(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return info;
		}

		/**
		 * Instances come only from the two create factories.
		 */
		private Attribute() {}
		
		@Override
		public String getType() {
			return TYPE;
		}

		@Override
		public String getTitle() {
			return TITLE;
		}

		@Override
		public String getPath() {
			return PATH;
		}
	}

	/**
	 * 游戏资产数据结构
	 */
	public static class Asset extends AbsData {
		public static final String DATA_KEY_GOLD = "gold";
		public static final String DATA_KEY_DECORATION = "decoration";
		public static final String DATA_KEY_SPECIES = "species";
		// 商品
		public static final String DATA_KEY_COMMODITY = "commodity";
		// 回复性道具
		public static final String DATA_KEY_COMMODITY_EXTRA_ITEM_COOKIE = "commodity_extra_item_cookie";
		public static final String DATA_KEY_COMMODITY_EXTRA_ITEM_MILK = "commodity_extra_item_milk";
		public static final String DATA_KEY_COMMODITY_EXTRA_ITEM_PILL = "commodity_extra_item_pill";

		// 清洁性道具
		public static final String DATA_KEY_COMMODITY_EXTRA_ITEM_BATHE = "commodity_extra_item_bathe";
		public static final String DATA_KEY_COMMODITY_EXTRA_ITEM_SWEEP = "commodity_extra_item_sweep";
		// 疫苗
		public static final String DATA_KEY_COMMODITY_EXTRA_ITEM_INJECTION = "commodity_extra_item_injection";
		// 商品的额外属性
		public static final String DATA_KEY_COMMODITY_EXTRA = "commodity_extra";
		// 属性
		public static final String DATA_KEY_PROPERTY = "property";
		public static final String TITLE = "Asset";
		public static final String TYPE = "cutepetapp:asset";
		public static final String PATH = "me/objects/" + TYPE;
		/**
		 * Only these keys are read back when parsing, and the item-level commodity keys above are
		 * not among them.
		 */
		public static final String[] DATA_KEYS = {
			DATA_KEY_TIMESTAMP,
			DATA_KEY_SN,
			DATA_KEY_DEVICE,
			DATA_KEY_GOLD,
			DATA_KEY_DECORATION,
			DATA_KEY_COMMODITY,
			DATA_KEY_PROPERTY,
			DATA_KEY_SPECIES,
			DATA_KEY_COMMODITY_EXTRA
		};
		/**
		 * Snapshot of the asset map from GameDataMediator, tagged with the given id.
		 */
		static Asset create(GameDataMediator dataMediator, String id) {
			Asset info = new Asset();
			info.setId(id);
			HashMap<String, String> value = dataMediator.getDataMap(DataType.DATATYPE_ASSET);
			info.setValue(value);
			return info;
		}
		
		/**
		 * Same parsing rules as Attribute, over the asset DATA_KEYS.
		 */
		static Asset create(JSONObject object) {
			Asset info = null;
			if (object != null && object.has(KEY_DATA)) {
				try {
					final JSONObject dataJSONObject = object.getJSONObject(KEY_DATA);					
					final String id = object.optString(KEY_ID);
					HashMap<String, String> value = new HashMap<String, String>();					
					for (int i = 0; i < DATA_KEYS.length; i++) {
						final String key = DATA_KEYS[i];
						value.put(key, dataJSONObject.optString(key));
					}
					info = new Asset();
					info.setId(id);
					info.setValue(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return info;
		}

		private Asset() {}
		
		@Override
		public String getType() {
			return TYPE;
		}

		@Override
		public String getTitle() {
			return TITLE;
		}

		@Override
		public String getPath() {
			return PATH;
		}
	}

	/**
	 * 一些特殊事件标志数据结构
	 */
	public static class Record extends AbsData {
		/**
		 * 签到
		 */
		public static final String DATA_KEY_SIGNIN = "signin";
		public static final String DATA_KEY_SIGNIN_ITEM_FLAG = "signin_item_flag";
		public static final String DATA_KEY_SIGNIN_ITEM_TIMESTAMP = "signin_item_timestamp";
		
		/**
		 * 融合
		 */
		public static final String DATA_KEY_SPECIES_MERGED = "species_merged";

		
		public static final String TITLE = "Record";
		public static final String TYPE = "cutepetapp:record";
		public static final String PATH = "me/objects/" + TYPE;
		/**
		 * The signin item flag and timestamp keys are not among the keys read back when parsing.
		 */
		public static final String[] DATA_KEYS = {
			DATA_KEY_TIMESTAMP,
			DATA_KEY_SN,
			DATA_KEY_DEVICE,
			DATA_KEY_SIGNIN,
			DATA_KEY_SPECIES_MERGED
		};

		/**
		 * Snapshot of the record map from GameDataMediator, tagged with the given id.
		 */
		static Record create(GameDataMediator dataMediator, String id) {
			Record info = new Record();
			info.setId(id);
			HashMap<String, String> value = dataMediator.getDataMap(DataType.DATATYPE_RECORD);
			info.setValue(value);
			return info;
		}

		/**
		 * Same parsing rules as Attribute, over the record DATA_KEYS.
		 */
		static Record create(JSONObject object) {
			Record info = null;
			if (object != null && object.has(KEY_DATA)) {
				try {
					final JSONObject dataJSONObject = object.getJSONObject(KEY_DATA);
					final String id = object.optString(KEY_ID);
					HashMap<String, String> value = new HashMap<String, String>();					
					for (int i = 0; i < DATA_KEYS.length; i++) {
						final String key = DATA_KEYS[i];
						value.put(key, dataJSONObject.optString(key));
					}
					info = new Record();
					info.setId(id);
					info.setValue(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return info;
		}

		private Record() {}
		
		@Override
		public String getType() {
			return TYPE;
		}

		@Override
		public String getTitle() {
			return TITLE;
		}

		@Override
		public String getPath() {
			return PATH;
		}
	}

}
