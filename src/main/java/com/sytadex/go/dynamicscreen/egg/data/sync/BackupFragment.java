/*
 * Backup page of the sync screen. When the activity calls startBackup, it checks connectivity and
 * switches to the uploading state. It then builds a three-entry JSON array from GameDataMediator's
 * asset, attribute and record maps and passes the array to c.a with a callback. The callback's
 * success or failure reaches the TaskListener in startBackup2, which sets the result text, color
 * and icon from ResultCode. Every UI step touches views bound in onCreateView, so those views must
 * exist before startBackup runs.
 */
package com.sytadex.go.dynamicscreen.egg.data.sync;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.callback.TaskCallback;
import com.sytadex.go.dynamicscreen.egg.callback.TaskListener;
import com.sytadex.go.dynamicscreen.egg.network.NetworkStatus;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import java.util.HashMap;

import org.acra.c;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据备份页面
 *
 */
public class BackupFragment extends BaseFragment {

    private TextView resultView;
    private View uploadingContainer;
    private Button cancelButton;
    private ImageView iconView;

    /**
     * keyAsset, keyAttribute and keyRecord serve twice: as the "name" value of each entry and as
     * the UtilsPreferences keys that hold each entry's version.
     */
    private final String keyName = "name";
    private final String keyType = "type";
    private final String keyContent = "content";
    private final String keyTitle = "title";
    private final String keyExtra = "extra";
    private final String keyVersion = "version";
    private final String keyAsset = "asset";
    private final String keyAttribute = "attribute";
    private final String keyRecord = "record";
    private GameDataMediator.ControlledThread syncTask;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.syncdata_backup_main, container, false);
        resultView = (TextView) contentView.findViewById(R.id.result);
        uploadingContainer = contentView.findViewById(R.id.uploading_container);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        iconView = (ImageView) contentView.findViewById(R.id.icon);
        cancelButton.setOnClickListener(new CancelClickListener());
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks any running sync thread to stop so it does not outlive the page.
        if (syncTask != null) {
            syncTask.requestStop();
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

    @Override
    void startBackup() {
        startBackup2();
    }

    @Override
    void onHide() {
    }

    private void startBackup2() {
        // When offline, nothing is built or sent: the page shows failure and the network dialog is
        // displayed.
        if (!NetworkStatus.isConnected()) {
            showResult(ResultCode.RESULT_FAILED);
            showNetworkError();
        } else {
            // The uploading state stays visible until one of the listener callbacks below replaces
            // it with a result.
            showUploading();
            upload(new TaskListener() {

                @Override
                public void onDone() {
                    // dismissWarning is a no-op when no warning dialog was ever created, because
                    // BaseFragment checks for null.
                    dismissWarning();
                    showResult(ResultCode.RESULT_SUCCESS);
                }

                @Override
                public void onError(Exception e) {
                    dismissWarning();
                    showResult(ResultCode.RESULT_FAILED);
                }
            });
        }
    }

    /**
     * When buildBackupData returns null because of a JSON error, the failure is reported
     * synchronously. Otherwise the array goes to c.a, and the callback forwards onSuccess to
     * onDone and onFailure to onError.
     */
    private void upload( final TaskListener listener) {
        JSONArray backupData = buildBackupData();
        if (backupData == null) {
            listener.onError(new Exception("data exception from server"));
            return;
        }

        c.a(backupData, new TaskCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onDone();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Returns exactly three objects, in the order asset, attribute, record. Each object has name,
     * type, content, extra and version. content is the map serialized to a string: for example,
     * the map {"gold":"10"} becomes the string {"gold":"10"}, not a nested object. extra is
     * likewise a string holding {"title":...}. Any JSONException discards the whole array and
     * returns null, so a partial backup is never sent.
     */
    private JSONArray buildBackupData() {
        GameDataMediator gameDataMediator = GameDataMediator.getInstance(getActivity());
        HashMap<String, String> assetMap = gameDataMediator.buildAssetMap();
        HashMap<String, String> attributeMap = gameDataMediator.buildAttributeMap();
        HashMap<String, String> recordMap = gameDataMediator.buildRecordMap();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put(keyName, keyAsset);
            jsonObject1.put(keyType, "cutepetapp:asset");
            String str = new JSONObject(assetMap).toString();
            jsonObject1.put(keyContent, str);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put(keyTitle, "Asset");
            jsonObject1.put(keyExtra, jsonObject2.toString());
            // The version is 0 when no value has been stored under the key.
            int s = UtilsPreferences.getInstance().getInt(keyAsset, 0);
            jsonObject1.put(keyVersion, s);
            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put(keyName, keyAttribute);
            jsonObject3.put(keyType, "cutepetapp:attribute");
            String str2 = new JSONObject(attributeMap).toString();
            jsonObject3.put(keyContent, str2);
            JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put(keyTitle, "Attribute");
            jsonObject3.put(keyExtra, jsonObject4.toString());
            int a = UtilsPreferences.getInstance().getInt(keyAttribute, 0);
            jsonObject3.put(keyVersion, a);
            JSONObject jsonObject5 = new JSONObject();
            jsonObject5.put(keyName, keyRecord);
            jsonObject5.put(keyType, "cutepetapp:record");
            String str3 = new JSONObject(recordMap).toString();
            jsonObject5.put(keyContent, str3);
            JSONObject jsonObject6 = new JSONObject();
            jsonObject6.put(keyTitle, "Record");
            jsonObject5.put(keyExtra, jsonObject6.toString());
            int r = UtilsPreferences.getInstance().getInt(keyRecord, 0);
            jsonObject5.put(keyVersion, r);

            // The order of these put calls fixes the order of the entries in the uploaded array.
            jsonArray.put(jsonObject1);
            jsonArray.put(jsonObject3);
            jsonArray.put(jsonObject5);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        return jsonArray;
    }

    private void showUploading() {
        resultView.setVisibility(View.INVISIBLE);
        uploadingContainer.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.epm_syncdata_backup_icon_upload);
    }

    /**
     * Hides the uploading container and colors the text from the code. The completed icon appears
     * only for RESULT_SUCCESS; every other code shows the failed icon.
     */
    private void showResult(ResultCode resultCode) {
        uploadingContainer.setVisibility(View.INVISIBLE);
        resultView.setVisibility(View.VISIBLE);
        resultView.setTextColor(resultCode.getColor());
        resultView.setText(resultCode.getMsgResId());
        if (resultCode == ResultCode.RESULT_SUCCESS) {
            iconView.setImageResource(R.drawable.epm_syncdata_icon_completed);
        } else {
            iconView.setImageResource(R.drawable.epm_syncdata_icon_failed);
        }
    }

    /**
     * Cancel switches the page to the failed result state.
     */
    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick( View view) {
            showResult(ResultCode.RESULT_FAILED);
        }
    }
}
