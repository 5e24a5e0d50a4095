/*
 * Polls the Graph API app-request list for gifts and keeps a local gift cache in step with it.
 * Construction starts a background HeartPacemaker thread. On each beat it downloads
 * /me/apprequests and keeps the requests that belong to the current app, were sent by others and
 * are not yet cached. It writes those to the cache and tells the facade, and unusable requests are
 * deleted on a separate thread. Beat intervals come from BeatRate, which backs off from 10 to 60
 * seconds and is reset to 10 seconds when a beat adds new gifts, while refreshCacheAsync runs the
 * same download on demand.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.sytadex.go.dynamicscreen.egg.network.NetworkStatus;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftMonitor {

    /**
     * Within this class every call to these methods is posted through mUiHandler, so
     * implementations run on the main thread.
     */
    public interface ICallback {
        void onSuccess(List<Utility.GiftBean> addedGifts);
        void onFailed(Utility.ErrorType errorType);
    }

    private static final String TAG = "GiftMonitor";

    /**
     * Keys read from each request object of the apprequests response; PARAM_APLICATION_KEY_ID is
     * read inside the nested application object, not from the request itself.
     */
    private static final String PARAM_ID = "id";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_APLICATION = "application";
    private static final String PARAM_APLICATION_KEY_ID = "id";
    private static final String PARAM_FROM = "from";
    private static final String PARAM_TO = "to";

    private GiftCache mGiftCache;
    private GiftFacade mGiftFacade;
    private HeartPacemaker mHeartPacemaker;

    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whichever
     * worker thread produced the result.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts the pacemaker thread and switches beating on at once, so the first download begins
     * right after construction with no further call.
     */
    GiftMonitor(GiftFacade facade, GiftCache cache) {
        this.mGiftFacade = facade;
        this.mGiftCache = cache;

        mHeartPacemaker = new HeartPacemaker();
        mHeartPacemaker.start();
        mHeartPacemaker.startHeartBeat();
    }

    /**
     * 同步最新的
     */
    void refreshCacheAsync(final ICallback callback) {
        // Both checks fail fast with a posted callback before any thread is created.
        if (!NetworkStatus.isNetworkAvailable()) {
            runCallbackFailed(callback, Utility.ErrorType.ERROR_NETWORK);
            return;
        }
        if (!Utility.isFacebookConnected()) {
            runCallbackFailed(callback, Utility.ErrorType.ERROR_FACEBOOK_NOT_CONNECTED);
            return;
        }

        // The Graph request blocks in executeAndWait, so the download runs on a fresh thread. The
        // outer callback receives the cache's whole available gift list, not only the gifts this
        // download added, and it runs on the main thread because the inner callback is posted
        // there.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadNewGiftData(new ICallback() {
                    @Override
                    public void onSuccess(List<Utility.GiftBean> addedGifts) {
                        callback.onSuccess(mGiftCache.getAvailableGifts());
                    }

                    @Override
                    public void onFailed(Utility.ErrorType errorType) {
                        callback.onFailed(errorType);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Exposes the pacemaker so callers can stop, restart or query beating.
     */
    HeartPacemaker getHeartpacemaker() {
        return mHeartPacemaker;
    }

    /**
     * 获取活动的请求
     */
    @Deprecated
    private HashSet<String> downloadRequestIds() {
        // Keeps ids of this app's requests that carry both from and to, and queues remote deletion
        // of this app's other requests; requests for other apps are neither kept nor deleted. A
        // JSONException stops the loop, and the ids gathered so far are returned.
        final String GRAPH_REQUEST_API = "/me/apprequests";
        ArrayList<String> removeIds = new ArrayList<>();
        HashSet<String> data = new HashSet<>();
        if (Utility.isFacebookConnected()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = new GraphRequest(accessToken, GRAPH_REQUEST_API, null,
                    HttpMethod.GET, null);
            GraphResponse response = request.executeAndWait();
            JSONArray jsonArray = response.getJSONArray();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject eachItem = (JSONObject) jsonArray.get(i);
                    String id = eachItem.getString(PARAM_ID);
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    String uid = null;
                    if (eachItem.has(PARAM_APLICATION)) {
                        String application = eachItem.optString(PARAM_APLICATION);
                        if (!application.isEmpty()) {
                            JSONObject app = new JSONObject(application);
                            uid = app.optString(PARAM_APLICATION_KEY_ID);
                        }
                    }
                    String currApId = FacebookContext.getInstance().getFBAppID();
                    if (currApId.equals(uid)) {
                        if (eachItem.has(PARAM_FROM) && !eachItem.optString(PARAM_FROM).isEmpty() &&
                                eachItem.has(PARAM_TO) && !eachItem.optString(PARAM_TO).isEmpty()) {
                            data.add(id);
                        } else {
                            removeIds.add(id);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "downloadRequestIds: " + (data == null ? "null" : data.toString()));
            deleteRemoteRequestRecordAsync(removeIds);
        }
        return data;
    }

    /**
     * 下载新的Requests, 即过滤后的礼物列表，并写入缓存
     */
    private void downloadNewGiftData(ICallback callback) {
        // Reported as a network error and posted, so callers see the failure on the main thread.
        if (!Utility.isFacebookConnected()) {
            Log.d(TAG, "facebook 连接异常");
            runCallbackFailed(callback, Utility.ErrorType.ERROR_NETWORK);
            return;
        }

        final String GRAPH_REQUEST_API = "/me/apprequests";
        final String DATA = "data";
        boolean isSuccess = true;
        Utility.ErrorType errorType = Utility.ErrorType.ERROR_UNKONW;

        // newResult and addedIds collect accepted gifts; removedIds collects requests to delete
        // from the server after the download, whether or not it succeeds.
        ArrayList<Utility.GiftBean> newResult = new ArrayList<>();
        HashSet<String> addedIds = new HashSet<>();
        ArrayList<String> removedIds = new ArrayList<>();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d(TAG, "token:" + accessToken);
        GraphRequest request = new GraphRequest(accessToken, GRAPH_REQUEST_API, null, HttpMethod.GET,
                null);
        GraphResponse response = request.executeAndWait();
        // A null response body, or a body without a data array, counts as an inner Facebook error.
        JSONObject responseJson = response.getJSONObject();

        JSONArray requestArray = null;
        if (responseJson != null) {
            requestArray = responseJson.optJSONArray(DATA);
        }

        if (requestArray != null) {
            try {
                for (int i = 0; i < requestArray.length(); i++) {
                    JSONObject eachItem = (JSONObject) requestArray.get(i);
                    String id = eachItem.getString(PARAM_ID);
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    String uid = null;
                    String senderId = FacebookContext.getInstance().getCurrentFBUser().getId();
                    if (eachItem.has(PARAM_APLICATION)) {
                        String application = eachItem.optString(PARAM_APLICATION);
                        if (!application.isEmpty()) {
                            JSONObject app = new JSONObject(application);
                            uid = app.optString(PARAM_APLICATION_KEY_ID);
                        }
                    }

                    String currApId = FacebookContext.getInstance().getFBAppID();
                    // A request is considered only when its application id equals this app's id
                    // and the cache does not yet hold it; an item with no application object
                    // leaves uid null, so it is skipped rather than deleted.
                    if (currApId.equals(uid) && !mGiftCache.isExist(id)) {
                        if (eachItem.has(PARAM_FROM) && !eachItem.optString(PARAM_FROM).isEmpty()) {
                            Utility.GiftBean bean = Utility.GiftBean.create(eachItem);
                            // A request whose sender is the current user is deleted remotely and
                            // never cached, while an item whose bean cannot be built is skipped
                            // but left on the server. Example: for A from another user, B from
                            // self and C with no from, A is cached and B and C are deleted.
                            if (bean == null || senderId.equals(bean.getmSender().getId())) {
                                if (bean != null) {
                                    removedIds.add(id);
                                }
                                continue;
                            }
                            newResult.add(bean);
                            addedIds.add(id);
                        } else {
                            removedIds.add(id);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
                errorType = Utility.ErrorType.ERROR_FAILDE_PARSE_BEAN;
            }
        } else {
            isSuccess = false;
            errorType = Utility.ErrorType.ERROR_FACEBOOK_INNER;
        }

        if (isSuccess) {
            Log.i(TAG, "success, new RequestIds: " + addedIds.toString());

            // Gifts are flagged new only once the cache is initialized, so the first fill of an
            // empty cache raises no new-gift state.
            if (mGiftCache.isCacheInitialezed()) {
                for (Utility.GiftBean bean : newResult) {
                    bean.setIsNew(true);
                }
            }

            // The cache is updated before the callback is posted, so a callback that reads the
            // cache sees these gifts; the facade is told only when something was added.
            mGiftCache.addNewGift(newResult);
            runCallbackSuccess(callback, newResult);
            if (!newResult.isEmpty()) {
                mGiftFacade.notifyNewGiftAdded(newResult);
            }

        } else {
            Log.i(TAG, "failed:" + errorType.toString());
            runCallbackFailed(callback, errorType);
        }
        Log.i(TAG, "removed:" + removedIds.toString());
        // Runs after both branches, so stale and self-sent requests are removed even when parsing
        // failed part way.
        deleteRemoteRequestRecordAsync(removedIds);
    }

    /**
     * 发送网络请求下载GraphRequest数据并构建并返回
     */
    private Utility.GiftBean downloadGiftData(String requestId) {
        // Fetches one request by id. It returns null when not connected, when the response has an
        // error or no JSON body, or when GiftBean.create yields null.
        Utility.GiftBean result = null;
        if (Utility.isFacebookConnected()) {
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), requestId, null, HttpMethod.GET);
            GraphResponse response = request.executeAndWait();
            JSONObject json;
            if (response != null && response.getError() == null && (json = response.getJSONObject()) != null) {
                result = Utility.GiftBean.create(json);
            }
        }
        return result;
    }

    private void deleteRemoteRequestRecordAsync(final List<String> requestIds) {
        // Returns without starting a thread when disconnected or when given no ids.
        if (!Utility.isFacebookConnected() || null == requestIds || requestIds.isEmpty()) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // All DELETE requests go out in one batch on a new thread; each request's callback
                // only logs its own outcome, and failed deletions are not retried.
                GraphRequestBatch requestBatch = new GraphRequestBatch();
                for (final String requestId: requestIds) {
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                            requestId, null, HttpMethod.DELETE);
                    request.setCallback(new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response != null && response.getError() == null) {
                                Log.i(TAG, "Success deleteRemoteRequestRecordAsync:" + requestId);
                            } else {
                                Log.w(TAG, "Failed deleteRemoteRequestRecordAsync:" + requestId);
                            }
                        }
                    });
                    requestBatch.add(request);
                }

                List<GraphResponse> responses = requestBatch.executeAndWait();
                Log.i(TAG, "deleteRemoteRequestRecordAsync, responses:" + responses.toString());
            }
        });
        t.start();
    }

    /**
     * Posts to the main thread, where the callback is invoked without a null check, so callers
     * must pass a non-null callback.
     */
    private void runCallbackSuccess(final ICallback callback, final List<Utility.GiftBean> added) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(added);
            }
        });
    }

    private void runCallbackFailed(final ICallback callback, final Utility.ErrorType type) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(type);
            }
        });
    }

    /**
     * Formats the current time with the default locale for the beat log lines, its only use.
     */
    private String currentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ISO_8601_FORMAT_STRING, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    private static final String ISO_8601_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";

    /**
     * 心跳节拍器
     * 根据当前节拍迭代到下一个节拍
     * 心跳频率: 0-5 分别对应10秒， 15秒，20秒，30秒，45秒， 60秒
     * 默认时心跳频率为0, 如果获取有新的请求时，会将当前节拍重置为0
     */
    class HeartPacemaker extends Thread {
        /**
         * Used only by the deprecated beatHeart, one GetGiftTask per request id. With 4 core and 6
         * maximum threads and a 1000-slot queue, a full queue makes DiscardOldestPolicy drop the
         * oldest waiting task.
         */
        private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(4,
                6,
                4L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(1000),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        /**
         * mLocker guards the wait/notify handshake between the loop in run and startHeartBeat;
         * mIsBeating is volatile so stopHeartBeat can clear it without the lock.
         */
        private Object mLocker;
        private volatile boolean mIsBeating;

        private HeartPacemaker() {
            super();
            mThreadPoolExecutor.allowsCoreThreadTimeOut();
            mLocker = new Object();

            mIsBeating = false;
        }

        @Override
        public void run() {
            // Each pass waits indefinitely while beating is off, then runs one beat and waits for
            // the next BeatRate interval. The lock is held for the whole beat, including the
            // blocking download, so startHeartBeat blocks until a running beat ends. Exceptions
            // are logged and the loop goes on, so the thread never exits.
            while (true) {
                synchronized (mLocker) {
                    try {
                        if (!mIsBeating) {
                            mLocker.wait();
                        }
                        beatHeartEfficiently();
                        long rate = BeatRate.next().getInterval();
                        mLocker.wait(rate);
                    } catch (InterruptedException e) {
                        Log.i(TAG, "" + e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        void startHeartBeat() {
            synchronized (mLocker) {
                // Only a change from off to on notifies; when that happens during a timed wait,
                // the wait ends early and a beat runs at once.
                if (!mIsBeating) {
                    mIsBeating = true;
                    mLocker.notifyAll();
                }
            }
        }

        void stopHeartBeat() {
            // Clears the flag without notifying, so a beat in progress finishes and a pending
            // timed wait runs out before the loop parks in the untimed wait.
            mIsBeating = false;
        }

        boolean isHeartBeating() {
            return mIsBeating;
        }

        @Deprecated
        private void beatHeart() {
            Log.i(TAG, "beatHeart, time:" + currentTime());
            if (!Utility.isFacebookConnected()) {
                Log.i(TAG, "beatHeart, return: isFacebookConnected false");
                return;
            }
            if (!NetworkStatus.isNetworkAvailable()) {
                Log.i(TAG, "beatHeart, return: isNetworkAvailable false");
                return;
            }

            // Passes the fresh id set to the cache filter, then submits one GetGiftTask per id to
            // the pool.
            final HashSet<String> requestIds = downloadRequestIds();

            mGiftCache.filterCache(requestIds);
            Log.i(TAG, "RequestIds after filter: " + (requestIds == null ? "null" : requestIds.toString()));

            for (final String requestId : requestIds) {
                mThreadPoolExecutor.execute(new GetGiftTask(requestId, new GiftMonitor.ICallback() {
                    @Override
                    public void onSuccess(List<Utility.GiftBean> addedGifts) {
                        Log.i(TAG, "GetGiftTask onSuccess, added beans count:" + addedGifts.size());

                        if (mGiftCache.isCacheInitialezed()) {
                            for (Utility.GiftBean bean : addedGifts) {
                                bean.setIsNew(true);
                            }
                        }
                        mGiftFacade.notifyNewGiftAdded(addedGifts);
                        if (mThreadPoolExecutor.getActiveCount() <= 1) {// 当前任务执行完了就会是0，否则就是1
                            BeatRate.stimulate();
                            Utility.showNotification();
                        }
                    }

                    @Override
                    public void onFailed(Utility.ErrorType errorType) {
                        Log.i(TAG, "GetGiftTask onFailed, errorType:" + errorType.toString());
                        if (mThreadPoolExecutor.getActiveCount() <= 1) {// 当前任务执行完了就会是0，否则就是1
                            BeatRate.stimulate();
                        }
                    }
                }));
            }
        }

        private void beatHeartEfficiently() {
            // A skipped beat still advances the interval, because run calls BeatRate.next after
            // this returns.
            Log.i(TAG, "beatHeartEfficiently, time:" + currentTime());
            if (!Utility.isFacebookConnected()) {
                Log.i(TAG, "beatHeartEfficiently, return: isFacebookConnected false");
                return;
            }
            if (!NetworkStatus.isNetworkAvailable()) {
                Log.i(TAG, "beatHeartEfficiently, return: isNetworkAvailable false");
                return;
            }
            // The backoff resets and a notification is shown only when this download added gifts
            // and the cache reports a new gift; failures are ignored, so the interval keeps
            // growing.
            downloadNewGiftData(new ICallback() {
                @Override
                public void onSuccess(List<Utility.GiftBean> addedGifts) {
                    if (!addedGifts.isEmpty() && mGiftCache.containNewGift()) {
                        BeatRate.stimulate();
                        Utility.showNotification();
                    }
                }

                @Override
                public void onFailed(Utility.ErrorType errorType) {
                }
            });
        }

    }

    /**
     * <p>
     * 默认从RATE_0开始，RATE_0成为当前节拍。</p>
     * <ul>
     * <li>stimulate(): 将当前节拍重置为{@link #RATE_0} </li>
     * <li>next(): 返回当前节拍，并且将当前节拍迭代到下一个节拍.</li>
     * </ul>
     */
    private enum BeatRate {
        /**
         * Traced through next from a reset, the waits are 10, 15, 20, 30 and 45 seconds, then 60
         * seconds for every later beat until stimulate is called.
         */
        RATE_0(10000),
        RATE_1(15000),
        RATE_2(20000),
        RATE_3(30000),
        RATE_4(45000),
        RATE_5(60000),
        ;

        private long mInterval;

        BeatRate(long interval) {
            mInterval = interval;
        }

        long getInterval() {
            return mInterval;
        }

        /**
         * sIndex is shared by all callers and guarded by the class lock through the synchronized
         * static methods.
         */
        private static BeatRate[] sRates = BeatRate.values();
        private static int sSize = sRates.length;
        private static int sIndex = 0;

        static synchronized void stimulate() {
            Log.i(TAG, "BeatRate stimulate");
            sIndex = 0;
        }

        /**
         * Returns the current rate, then advances the index and clamps it at the last slot. For
         * example, at sIndex 4 it returns RATE_4 and sets sIndex to 5, after which RATE_5 is
         * returned on every call.
         */
        static synchronized BeatRate next() {
            BeatRate curr = sRates[sIndex];
            sIndex++;
            if (sIndex >= sSize - 1) {
                sIndex = sSize - 1;
            } else if (sIndex < 0) {
                sIndex = 0;
            }
            return curr;
        }
    }

    /**
     * Fetches each request id in turn and reports all or nothing. The first id that yields no bean
     * stops the loop and fails the task with an inner Facebook error, caching nothing; on success
     * every bean goes to the cache before the callback is posted. The ids sit in a HashSet, so
     * fetch order is unspecified.
     */
    private class GetGiftTask implements Runnable {

        private HashSet<String> mRequestIds;
        private ICallback mCallback;

        public GetGiftTask(HashSet<String> requestIds, ICallback callback) {
            super();
            mRequestIds = requestIds;
            mCallback = callback;
        }

        /**
         * Wraps a single id in a fresh set, the form beatHeart uses.
         */
        public GetGiftTask(String requestId, ICallback callback) {
            super();
            HashSet<String> requestIds = new HashSet<>();
            requestIds.add(requestId);
            mRequestIds = requestIds;
            mCallback = callback;
        }

        @Override
        public void run() {
            ArrayList<Utility.GiftBean> newGifts = new ArrayList<>();
            boolean isSuccess = true;
            for (String requestId: mRequestIds) {
                Utility.GiftBean bean = downloadGiftData(requestId);
                if (bean == null) {
                    isSuccess = false;
                    break;
                }
                newGifts.add(bean);
            }
            if (isSuccess) {
                mGiftCache.addNewGift(newGifts);
                runCallbackSuccess(mCallback, newGifts);
            } else {
                runCallbackFailed(mCallback, Utility.ErrorType.ERROR_FACEBOOK_INNER);
            }
        }
    }
}
