/*
 * Uploads coin-feature statistics through Base103Statistic, with one static method per operation
 * code. Each method builds a fresh CommonParams, which fills entrance, position (account id),
 * remark (AwardManager request code) and function id 451. The method then adds its operation code
 * and any call-specific fields. Because the params are built per call, the account id and request
 * code are read at the moment of reporting. Every upload passes TokenCoinManager's
 * isShowPurchaseToast() value as upload's second argument.
 */
package com.evrotia.commerce.tokencoin;

import android.content.Context;

import com.jb.ga0.commerce.util.statistics.Base103Statistic;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.util.AdStatHelper;

/**
 * <br>功能简述:积分统计
 */
public class CoinStatistic {
	public static void reportCardFail(Context context, String id) {
        // The id goes into tabCategory; no sender is set.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("card_f000").tabCategory(id));
    }

    public static void reportCardQuery(Context context, String id, String posId) {
        // The only method that uses associatedObj, which carries posId next to the id in
        // tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("card_q000").tabCategory(id).associatedObj(posId));
    }

    public static void reportCheckInFail(Context context) {
        // Uses the same operation code and fields as reportCheckInFailAlt, so the two events
        // cannot be told apart.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_in_f000"));
    }

    public static void reportCheckInAction(Context context) {
        // Carries no fields beyond the shared params and its operation code.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_in_a000"));
    }

    public static void reportPushClick(Context context, String id) {
        // The id goes into tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("push_bu_cli").tabCategory(id));
    }

    public static void reportRewardSuccess(Context context, String id, String posId) {
        // posId travels as sender while id fills tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("reward_succ_f000").tabCategory(id).sender(posId));
    }

    public static void reportRewardSuccessAction(Context context, String id) {
        // Unlike reportRewardSuccess, no sender is set; only tabCategory carries the id.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("reward_succ_a000").tabCategory(id));
    }

    public static void reportRewardFail(Context context) {
        // Takes no id, so only the shared params and operation code are sent.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("reward_fail_f000"));
    }

    public static void reportRewardFailAction(Context context, String id) {
        // The id goes into tabCategory; no sender is set.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("reward_fail_a000").tabCategory(id));
    }

    public static void reportAppDownloadFail(Context context, String id) {
        // The id goes into tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("app_download_f000").tabCategory(id));
    }

    public static void reportAppDownloadAction(Context context, String id, String posId) {
        // id goes to tabCategory and posId to sender, the same layout as
        // reportAppDownloadTimeAction.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("app_download_a000").tabCategory(id).sender(posId));
    }

    public static void reportAppDownloadTimeAction(Context context, String id, String posId) {
        // id goes to tabCategory and posId to sender.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("app_download_time_a000").tabCategory(id).sender(posId));
    }

    public static void reportAppDownloadTimeFail(Context context) {
        // Carries only the shared params and its operation code.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("app_download_time_f000"));
    }

    public static void reportPointsNotEnough(Context context, String id) {
        // The id goes into tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("points_not_enou_f000").tabCategory(id));
    }

    public static void reportStoreIcon(Context context) {
        // Takes no id, so only the shared params and operation code are sent.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("store_icon"));
    }

    public static void reportBuClick(Context context, String id) {
        // The id goes into tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("bu_cli").tabCategory(id));
    }

    public static void reportStoreGuideFail(Context context) {
        // Carries only the shared params and its operation code.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("store_gu_f000"));
    }

    public static void reportShopWithCoins(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("shop_with_coins"));
    }

    public static void reportBuyFail(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("buy_fail"));
    }

    public static void reportChanceWin(Context context, float id) {
        // The float is turned into text by concatenation, so 3f is sent as "3.0" and 0.5f as
        // "0.5".
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("chance_win").sender("" + id));
    }

    public static void reportMenuClick(Context context, String id) {
        // The id goes into tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("menu_bu_cli").tabCategory(id));
    }

    public static void reportExchangePageFail(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("exc_page_f000"));
    }

    public static void reportCheckInFailAlt(Context context) {
        // Same operation code and fields as reportCheckInFail.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_in_f000"));
    }

    public static void reportCheckIn(Context context, int id) {
        // The int id is sent as text in tabCategory; e.g. 4 becomes "4".
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_in").tabCategory("" + id));
    }

    public static void reportCheckSuccessPageFail(Context context, String posId) {
        // posId goes to sender; no tab category is set.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_su_pg_f000").sender(posId));
    }

    public static void reportCheckSuccessPageSponsor(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_su_pg_spon"));
    }

    public static void reportCheckSuccessScratchFail(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_su_pg_scra_f000"));
    }

    public static void reportCheckSuccessScratchAction(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("check_su_pg_scra_a000"));
    }

    public static void reportOpenMap(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("open_map"));
    }

    public static void reportPrizesGot(Context context) {
        // Carries only the shared params and its operation code.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("prizes_got_now"));
    }

    public static void reportStartBu(Context context, boolean id) {
        // The flag selects tabCategory: true sends "2" and false sends "1".
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("start_bu").tabCategory(id ? "2" : "1"));
    }

    public static void reportSecondFail(Context context, String posId, int adid) {
        // posId goes to sender, and adid goes to tabCategory as text.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("second_f000").sender(posId).tabCategory("" + adid));
    }

    public static void reportSecondButton(Context context, int adid) {
        // Only adid is carried, as text in tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("second_f000_button").tabCategory("" + adid));
    }

    public static void reportSecondFailure(Context context) {
        // Carries only the shared params and its operation code.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("second_f000_fail"));
    }

    public static void reportVideoClick(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("video_bu"));
    }

    public static void reportVideoFail(Context context, String posId) {
        // posId goes to sender; no tab category is set.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("video_f000").sender(posId));
    }

    public static void reportGameGuideFail(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("game_guide_f000"));
    }

    public static void reportGameGuideAction(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("game_guide_a000"));
    }

    public static void reportStartFail(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("start_f000"));
    }

    public static void reportStartAction(Context context, int id) {
        // id is sent as text in tabCategory; e.g. 12 becomes "12".
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("start_a000").tabCategory("" + id));
    }

    public static void reportEnterGame(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("ent_game"));
    }

    public static void reportGamePageFail(Context context) {
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("game_pg_f000"));
    }

    public static void reportGameEnterLight(Context context, float id) {
        // The float is formatted as in reportChanceWin, so 1f is sent as "1.0".
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("game_ent_lig").sender("" + id));
    }

    public static void reportLightUserClickTime(Context context, float id) {
        // The float goes to sender as text, e.g. 2.5f as "2.5".
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("lig_user_cli_time").sender("" + id));
    }

    public static void reportLightSystemClickTime(Context context, float id) {
        // Formatted like reportLightUserClickTime; only the operation code differs.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("lig_sys_cli_time").sender("" + id));
    }

    public static void reportGetInt(Context context, int id, int posId) {
        // Both ints are sent as text, id in tabCategory and posId in sender; e.g. (3, 8) gives "3"
        // and "8".
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("get_int").tabCategory("" + id).sender("" + posId));
    }

    public static void reportGetIntClick(Context context, int id) {
        // Only id is carried, as text in tabCategory.
        Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), new CommonParams(context).operationCode("get_int_cli").tabCategory("" + id));
    }

    private static class CommonParams extends Base103Statistic.Statistic103Params {

        public CommonParams(Context context) {
            // The entrance value is turned into text by concatenation.
            entrance("" + AdStatHelper.getEntrance());
            // The account id fills the position field and is looked up again for every report.
            position(getAccountId(context));
            // The current request code becomes the remark, as text.
            remark("" + AwardManager.getInstance(context).getRequestCode());
            // Every report carries this same function id.
            funId(451);
        }
    }

    public static String getAccountId(Context context) {
        // Resolves AccountManager with the application context and reads the account id on every
        // call.
        return AccountManager.getInstance(context.getApplicationContext()).getAccountInfo().getAccountId();
    }
}
