/*
 * Holds an immutable pair of a Google ad id and an account id, built through Builder. The pair is
 * stored in and reloaded from the EncryptedPrefs settings that PrefsHolder supplies.
 * TokenCoinApi.init saves it once initialisation is done, and
 * TokenCoinManager.initWithStoredParams loads it to run init again. The account id is written only
 * when the core manager's isProductAvailable is true, so load may return a null accountId even
 * after a save.
 */
package com.evrotia.commerce.tokencoin;

import android.content.Context;

import com.evrotia.commerce.tokencoin.core.EncryptedPrefs;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;

/**
 * 消费品SDK初始化参数。
 */
public class TokenCoinInitParams {
    /**
     * Google Ad Id。
     */
    public final String googleAdId;
    /**
     * 账号Id。
     */
    public final String accountId;

    /**
     * Copies the builder's fields, so building again later with changed setters does not alter
     * this instance.
     */
    private TokenCoinInitParams(Builder builder) {
        this.googleAdId = builder.googleAdId;
        this.accountId = builder.accountId;
    }

    @Override
    public String toString() {
        // Fields that are null print as "null".
        return String.format("[TokenCoinInitParams: mGoogleAdId=%s, mAccountId=%s]", googleAdId, accountId);
    }

    /**
     * 将参数保存到本地。
     *
     * @param context 上下文
     */
    public void save(Context context) {
        EncryptedPrefs prefs = PrefsHolder.getInstance(context).getSettings();
        prefs.putString("google_ad_id", googleAdId);
        // When this check fails, no account entry is written, and any value stored before stays as
        // it was.
        if (com.evrotia.commerce.tokencoin.core.TokenCoinManager.isProductAvailable()) {
            prefs.putString("INTEGRALWALL_USER_ACCOUNT", accountId);
        }
        // One commit after both puts persists them together.
        prefs.commit();
    }

    /**
     * 加载之前保存的参数。
     *
     * @param context 上下文
     * @return TokenCoinInitParams实例
     */
    public static TokenCoinInitParams load(Context context) {
        EncryptedPrefs prefs = PrefsHolder.getInstance(context).getSettings();
        // Each missing key yields null for its field and nothing is validated, so a store that was
        // never saved gives both fields as null.
        return new TokenCoinInitParams.Builder()
                .setGoogleAdId(prefs.getString("google_ad_id", null))
                .setAccountId(prefs.getString("INTEGRALWALL_USER_ACCOUNT", null))
                .build();
    }

    /**
     * Every field is optional: a field that is never set stays null in the built params.
     */
    public static class Builder {
        private String googleAdId;
        private String accountId;

        /**
         * 设置google ad id。
         *
         * @param id google ad id
         * @return Builder实例
         */
        public Builder setGoogleAdId(String id) {
            googleAdId = id;
            return this;
        }

        /**
         * 设置产品的账号Id。
         *
         * @param id 账号Id
         * @return Builder实例
         */
        public Builder setAccountId(String id) {
            accountId = id;
            return this;
        }

        /**
         * 构建TokenCoinInitParams实例。
         *
         * @return TokenCoinInitParams实例
         */
        public TokenCoinInitParams build() {
            // Builds a new instance each time from the builder's current values.
            return new TokenCoinInitParams(this);
        }
    }
}
