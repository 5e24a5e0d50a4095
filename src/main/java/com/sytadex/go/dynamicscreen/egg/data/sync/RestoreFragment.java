/*
 * Fetches the user's synced attribute, record and asset data from a server and, after the user
 * confirms, writes it over local game data through GameDataMediator and restarts the app.
 * startBackup triggers the fetch, and the response is parsed into three string maps held in
 * fields. The restore button is enabled only in the success state set by updateFetchState, and it
 * hands those maps to restoreToLocal. The view switches between a details container showing fetch
 * status and a result container showing the restore outcome. A background task that loads cached
 * attributes drives the same fetch states.
 */
package com.sytadex.go.dynamicscreen.egg.data.sync;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.callback.JsonCallback;
import com.sytadex.go.dynamicscreen.egg.callback.TaskListener;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGameDataController;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGameDataController.Attribute;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGameDataController.DataType;
import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.sytadex.go.dynamicscreen.egg.widget.ViewReflectHelper;
import com.orhanobut.logger.d;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Restore page.
 */
public class RestoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Loads the cached attribute off the main thread. onPreExecute marks the state fetching and
     * doInBackground reads the cache synchronously. onPostExecute then stores a non-null result on
     * the fragment and marks success, or marks failure when the result is null.
     */
    private class AttributeLoadTask extends AsyncTask<Integer, Integer, Attribute> {
        RestoreFragment fragment;

        @Override
        protected Attribute doInBackground(Integer... params) {
            return loadCachedAttribute(params);
        }

        @Override
        protected void onPostExecute(Attribute result) {
            onAttributeLoaded(result);
        }

        protected Attribute loadCachedAttribute(Integer... params) {
            FBGameDataController ctrl = FBGameDataController.getInstance(fragment.getActivity());
            Attribute attr = (Attribute) ctrl.getCachedDataSync(DataType.DATATYPE_ATTRIBUTE);
            return attr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragment.updateFetchState(StateFetchCache.STATE_FETCHING);
        }

        protected void onAttributeLoaded(Attribute result) {
            super.onPostExecute(result);

            if (result != null) {
                fragment.attribute = result;
                fragment.updateFetchState(StateFetchCache.STATE_SUCCESS);
            } else {
                fragment.updateFetchState(StateFetchCache.STATE_FAILED);
            }
        }
    }

    /**
     * Each fetch state pairs a text color with a status message resource; only failure is shown in
     * red.
     */
    private enum StateFetchCache {
        STATE_FETCHING(Color.BLACK, R.string.sync_data_restore_data_detail_fetching),
        STATE_SUCCESS(Color.BLACK, R.string.sync_data_restore_data_detail_success),
        STATE_FAILED(Color.RED, R.string.sync_data_restore_data_detail_failed);

        private int colorValue;
        private int msgResId;

        private StateFetchCache(int color, int msgResId) {
            this.colorValue = color;
            this.msgResId = msgResId;
        }

        public int getColor() {
            return colorValue;
        }

        public int getMsgResId() {
            return msgResId;
        }
    }

    private View containerDetails;
    private TextView fetchStatusText;
    private View detailsView;
    private TextView levelAndNameText;
    private TextView dateText;
    private TextView deviceText;
    private Button restoreButton;
    private View restoreContainer;
    private TextView resultText;
    private View downloadContainer;
    private Button cancelButton;
    private ImageView resultIcon;

    /**
     * Starts as failed, so before any fetch the onClick check on the cached-data text treats the
     * state as failed.
     */
    private StateFetchCache fetchState = StateFetchCache.STATE_FAILED;

    private SimpleDateFormat dateFormat;
    private Attribute attribute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syncdata_restore_main, container, false);
        containerDetails = view.findViewById(R.id.container_details);
        fetchStatusText = (TextView) view.findViewById(R.id.fetch_data_cached);
        detailsView = view.findViewById(R.id.details);
        levelAndNameText = (TextView) view.findViewById(R.id.level_and_name);
        dateText = (TextView) view.findViewById(R.id.date);
        deviceText = (TextView) view.findViewById(R.id.device);
        restoreButton = (Button) view.findViewById(R.id.restore);

        restoreContainer = view.findViewById(R.id.container_restore);
        resultText = (TextView) view.findViewById(R.id.result);
        downloadContainer = view.findViewById(R.id.container_dld);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        resultIcon = (ImageView) view.findViewById(R.id.icon);

        // All three clickable views route to this fragment's onClick, which tells them apart by
        // view id.
        cancelButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        fetchStatusText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the restore thread and cancels the attribute task, if either exists, so neither
        // keeps running once the fragment is destroyed.
        if (mediatorTask != null) {
            mediatorTask.requestStop();
        }
        if (attributeTask != null) {
            attributeTask.cancel(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This base-class hook only starts fetchServerData here.
     */
    @Override
    void startBackup() {
        fetchServerData();
    }

    /**
     * Marks the state fetching first, then moves it to success or failure from the request's
     * callbacks; success means all three sections parsed without an exception.
     */
    private void fetchServerData() {
        updateFetchState(StateFetchCache.STATE_FETCHING);
        requestSyncData(new TaskListener() {

            @Override
            public void onDone() {

                updateFetchState(StateFetchCache.STATE_SUCCESS);

                d.a((Object) "获取服务端数据成功");
            }

            @Override
            public void onError(Exception e) {
                updateFetchState(StateFetchCache.STATE_FAILED);

                d.a((Object) ("e:" + e.getMessage()));
            }

        });
    }

    @Override
    void onHide() {
    }

    /**
     * 更新FetchState的状态
     */
    private void updateFetchState(StateFetchCache state) {
        // Every state shows the details container and hides the result container, which undoes an
        // earlier showResult.
        containerDetails.setVisibility(View.VISIBLE);
        restoreContainer.setVisibility(View.INVISIBLE);

        fetchStatusText.setText(state.getMsgResId());
        fetchStatusText.setTextColor(state.getColor());
        // STATE_FETCHING has no break and falls into the STATE_FAILED case, so both keep the
        // restore button disabled; only STATE_SUCCESS enables it. The details view stays invisible
        // in every state.
        switch (state) {
            case STATE_FETCHING:
                restoreButton.setEnabled(false);
            case STATE_FAILED:
                fetchStatusText.setVisibility(View.VISIBLE);
                detailsView.setVisibility(View.INVISIBLE);
                restoreButton.setEnabled(false);
                break;
            case STATE_SUCCESS:
                fetchStatusText.setVisibility(View.VISIBLE);
                detailsView.setVisibility(View.INVISIBLE);
                restoreButton.setEnabled(true);
                break;
            default:
                break;
        }
        this.fetchState = state;
    }

    /**
     * Swaps the details container for the result container and hides the download area. Success
     * gets the completed icon, and every other code gets the failed icon.
     */
    private void showResult(ResultCode code) {
        containerDetails.setVisibility(View.INVISIBLE);
        restoreContainer.setVisibility(View.VISIBLE);
        downloadContainer.setVisibility(View.INVISIBLE);

        resultText.setVisibility(View.VISIBLE);
        resultText.setTextColor(code.getColor());
        resultText.setText(code.getMsgResId());

        if (code == ResultCode.RESULT_SUCCESS) {
            resultIcon.setImageResource(R.drawable.epm_syncdata_icon_completed);
        } else {
            resultIcon.setImageResource(R.drawable.epm_syncdata_icon_failed);
        }
    }

    private GameDataMediator.ControlledThread mediatorTask;
    private RestoreFragment.AttributeLoadTask attributeTask;

    /**
     * Shows a non-cancelable dialog, then after 500 ms on the main looper finishes this activity,
     * closes the settings activity, launches ElectronicPetMachineActivity and finally calls
     * ViewReflectHelper.killApp.
     */
    private void restartApp() {
        showProgressDialog();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
                SettingActivity.closeActivity();
                ElectronicPetMachineActivity.launch(getActivity());
                ViewReflectHelper.killApp();
            }
        }, 500L);

    }

    private void showProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.sync_data_restore_success_restart_pululu));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel has an effect only while a restore thread exists: it asks the thread to stop
            // and shows the failed result.
            case R.id.cancel:
                if (mediatorTask != null) {
                    mediatorTask.requestStop();
                    showResult(ResultCode.RESULT_FAILED);
                }

                break;
            case R.id.restore:
                // Restoring overwrites local data, so it goes through a warning first, and only
                // confirming runs restoreToLocal. On success the result is shown and the app
                // restarts; on failure only the failed result is shown.
                showWarning(getString(R.string.sync_data_tip_overwrite_server), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        restoreToLocal(new TaskListener() {

                            @Override
                            public void onDone() {
                                dismissWarning();
                                showResult(ResultCode.RESULT_SUCCESS);
                                restartApp();
                            }

                            @Override
                            public void onError(Exception e) {
                                dismissWarning();
                                showResult(ResultCode.RESULT_FAILED);
                            }

                        });
                    }

                });

                break;
            case R.id.fetch_data_cached:
                if (this.fetchState == StateFetchCache.STATE_FAILED) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * These are the section names used in the request and as top-level keys of the response, plus
     * the type values that identify each section's content.
     */
    private final String recordType = "record", attributeType = "attribute", assetType = "asset";
    private final String contentKey = "content", typeKey = "type";
    private final String assetTypeValue = "cutepetapp:asset";
    private final String attributeTypeValue = "cutepetapp:attribute";
    private final String recordTypeValue = "cutepetapp:record";

    /**
     * Comma-joined section list, giving "attribute,record,asset".
     */
    private String syncTypes = attributeType + "," + recordType + "," + assetType;

    /**
     * 同步服务端数据的请求
     */
    private void requestSyncData(final TaskListener listener) {
        // Sends the stored access token and the section list. On success each section is parsed,
        // and any exception while parsing reaches the listener as an error instead of onDone.
        org.acra.c.a(UtilsPreferences.getInstance().getString("access_token", ""), syncTypes,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject assetItem = response.optJSONObject(assetType);
                            JSONObject recordItem = response.optJSONObject(recordType);
                            JSONObject attributeItem = response.optJSONObject(attributeType);

                            parseSyncItem(assetItem);
                            parseSyncItem(recordItem);
                            parseSyncItem(attributeItem);

                            if (listener != null) {
                                listener.onDone();
                            }

                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
    }

    /**
     * Parsed contents per section. Each map stays null until a response carrying that type is
     * parsed, and restoreToLocal passes them on as they are.
     */
    private HashMap<String, String> recordMap = null, attributeMap = null, assetMap = null;

    /**
     * Routes by the item's type value. The content is itself a JSON string, which is parsed and
     * flattened into the matching map; an unknown type changes nothing. A missing section makes
     * item null, so the first call throws and requestSyncData reports the error.
     */
    private void parseSyncItem(JSONObject item) throws Exception {
        String typeValue = item.optString(typeKey);
        if (typeValue.equals(assetTypeValue)) {
            assetMap = jsonToMap(new JSONObject(item.optString(contentKey)));
        } else if (typeValue.equals(attributeTypeValue)) {
            attributeMap = jsonToMap(new JSONObject(item.optString(contentKey)));
        } else if (typeValue.equals(recordTypeValue)) {
            recordMap = jsonToMap(new JSONObject(item.optString(contentKey)));
        }

    }

    /**
     * The steps run in this order: clear local data, apply assets, notify the attribute update,
     * apply attributes, then clear and apply records. The first exception stops the sequence and
     * goes to listener.onError.
     */
    private void restoreToLocal(TaskListener listener) {
        try {
            GameDataMediator mediator = GameDataMediator.getInstance(getActivity());
            mediator.resetLocalData();

            mediator.applyAssetMap(assetMap);

            mediator.onAttributeUpdate();

            mediator.applyAttributeMap(attributeMap);

            mediator.resetRecordData();
            mediator.applyRecordMap(recordMap);

            if (listener != null) {
                listener.onDone();
            }
        } catch (Exception e) {

            if (listener != null) {
                listener.onError(e);
            }
        }

    }

    /**
     * Flattens one level into strings via optString, so nested values keep their JSON text:
     * {"a":1,"b":{"c":2}} becomes a→"1" and b→"{"c":2}".
     */
    private HashMap<String, String> jsonToMap(JSONObject jObject) {
        Iterator<String> keys = jObject.keys();

        HashMap<String, String> strMap = new HashMap<String, String>();

        while (keys.hasNext()) {
            String key = keys.next();
            strMap.put(key, jObject.optString(key));
        }

        return strMap;
    }

}
