/* Stand-in for the maker's "103" statistics upload (analytics, not the real service): each record is written to the
 * log (android.util.Log); nothing is sent. */
package com.jb.ga0.commerce.util.statistics;

import android.content.Context;
import android.util.Log;

public class Base103Statistic {
    private static final String TAG = "Base103Statistic";

    public static void upload(Context context, boolean flag, Statistic103Params params) {
        Log.i(TAG, "record (not sent, flag=" + flag + "): " + params);
    }

    /** The fields of one record; each setter returns the params for chaining. */
    public static class Statistic103Params {
        private int mFunId;
        private String mOperationCode;
        private String mSender;
        private String mEntrance;
        private String mTabCategory;
        private String mPosition;
        private String mAssociatedObj;
        private String mRemark;

        public Statistic103Params funId(int funId) {
            mFunId = funId;
            return this;
        }

        public Statistic103Params operationCode(String operationCode) {
            mOperationCode = operationCode;
            return this;
        }

        public Statistic103Params sender(String sender) {
            mSender = sender;
            return this;
        }

        public Statistic103Params entrance(String entrance) {
            mEntrance = entrance;
            return this;
        }

        public Statistic103Params tabCategory(String tabCategory) {
            mTabCategory = tabCategory;
            return this;
        }

        public Statistic103Params position(String position) {
            mPosition = position;
            return this;
        }

        public Statistic103Params associatedObj(String associatedObj) {
            mAssociatedObj = associatedObj;
            return this;
        }

        public Statistic103Params remark(String remark) {
            mRemark = remark;
            return this;
        }

        @Override
        public String toString() {
            return mFunId + "||" + mOperationCode + "||" + mSender + "||" + mEntrance + "||" + mTabCategory + "||"
                    + mPosition + "||" + mAssociatedObj + "||" + mRemark;
        }
    }
}
