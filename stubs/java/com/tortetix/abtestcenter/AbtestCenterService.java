/* Stand-in for the A/B test centre SDK (not the real SDK): asks no server. A query checks its parameters and
 * answers at once that the user is in no experiment; the test-group reports are only logged. */
package com.tortetix.abtestcenter;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.t;
import com.tortetix.abtestcenter.exception.ParamException;

import java.io.IOException;
import java.util.Arrays;

public class AbtestCenterService {
    private static final String TAG = "AbtestCenter";
    /** The answer for a user in no experiment: no infos_<test id> entries under datas. */
    private static final String NO_EXPERIMENT = "{\"success\":true,\"datas\":{}}";

    private static boolean sLogEnabled = true;

    private final Builder mParams;
    private final Context mContext;

    private AbtestCenterService(Builder params, Context context) {
        mParams = params;
        mContext = context;
    }

    /** Answer of a query: a(String) with the result JSON, the others on a failed call. */
    public interface a {
        void a(String result);

        void a(t call, IOException e);

        void a(t call, String result, int code);

        void a(t call, String result);
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void release(Context context) {
        log("release");
    }

    /** Reports the test group (abtest id and filter id, -1 for none) the user was put in for one test. */
    public static void a(Context context, int channel, int testId, int abtestId, int filterId) {
        log("test " + testId + " channel " + channel + ": abtest_id=" + abtestId + " filter_id=" + filterId);
    }

    public void a(a callback) throws ParamException {
        if (mContext == null) {
            throw new ParamException("context is null");
        }
        if (mParams.mTestIds == null || mParams.mTestIds.length == 0) {
            throw new ParamException("no test ids");
        }
        log("query tests " + Arrays.toString(mParams.mTestIds) + " product " + mParams.mProductId + " channel "
                + mParams.mChannel + " version " + mParams.mVersionCode + " country " + mParams.mCountry + " entrance "
                + mParams.mEntrance + " installed days " + mParams.mInstallDays + " google id " + mParams.mGoogleId + " device "
                + mParams.mDeviceId);
        callback.a(NO_EXPERIMENT);
    }

    private static void log(String msg) {
        if (sLogEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static class Builder {
        private int[] mTestIds;
        private int mProductId;
        private int mChannel;
        private int mVersionCode;
        private String mCountry;
        private String mGoogleId;
        private Entrance mEntrance;
        private int mInstallDays;
        private String mDeviceId;

        /** How the user came in: the main package. */
        public enum Entrance {
            MAIN_PACKAGE
        }

        /** The ids of the tests asked about. */
        public Builder a(int[] testIds) {
            mTestIds = testIds;
            return this;
        }

        /** The product (sign-up) id. */
        public Builder a(int productId) {
            mProductId = productId;
            return this;
        }

        public Builder b(int channel) {
            mChannel = channel;
            return this;
        }

        public Builder c(int versionCode) {
            mVersionCode = versionCode;
            return this;
        }

        public Builder a(String country) {
            mCountry = country;
            return this;
        }

        public Builder b(String googleId) {
            mGoogleId = googleId;
            return this;
        }

        public Builder a(Entrance entrance) {
            mEntrance = entrance;
            return this;
        }

        public Builder d(int installDays) {
            mInstallDays = installDays;
            return this;
        }

        public Builder c(String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        public AbtestCenterService a(Context context) {
            return new AbtestCenterService(this, context);
        }
    }
}
