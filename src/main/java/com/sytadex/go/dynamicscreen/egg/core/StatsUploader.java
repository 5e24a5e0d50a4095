/*
 * Builds and sends a statistics report and supplies the device identifiers it needs, and
 * separately fetches A/B test settings. uploadStats joins ReportFields into "||"-separated text,
 * passes it through XorCipher and posts it. The query string carries the Android ID, the first
 * Google account and a persisted static id. On HTTP 200 it clears the matching StatsPrefs flag.
 * getStaticId reuses an id stored by this app or by another app that answers a given intent, and
 * otherwise creates and stores one. initAbTest requests tests 105 and 291 and writes their values,
 * or fixed defaults, into UtilsPreferences.
 */
package com.sytadex.go.dynamicscreen.egg.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.DynamicScreenApplication;
import com.sytadex.go.dynamicscreen.egg.data.XorCipher;
import com.sytadex.go.dynamicscreen.egg.network.AppInfo;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.abtestcenter.AbtestCenterService;
import com.tortetix.abtestcenter.exception.ParamException;
import com.tortetix.gamesdk.common.util.DeviceInfoUtils;
import com.orhanobut.logger.d;
import com.squareup.okhttp.t;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StatsUploader {
	/**
	 * Used for both the connection timeout and the socket read timeout, so each phase may take up
	 * to 10 seconds.
	 */
	private static int timeoutMillis = 10000;

	/**
	 * The key only selects which StatsPrefs flag to clear; a key matching none of the three still
	 * uploads but changes no flag.
	 */
	public static void uploadStats(Context context, String key,
			ReportFields report) {
		String content = buildPayload(report);
		// Every exception below, including a network failure, is caught and printed, so the caller
		// never sees an error and the unsent flag simply stays set.
		String paramData = encryptPayload(content);
		try {
			StringEntity entity = new StringEntity(paramData, "UTF-8");
			// 向服务器发送
			StringBuilder uploadUrl = new StringBuilder(
					"https://stats.example/webcontent/function/GetjarPrice.jsp?");
			uploadUrl.append("aid=");
			// AndroidId
			uploadUrl.append(getAndroidId(context));
			// Google账号
			String googleAcc = getGoogleAccount(context);
			// The account parameter is added only when a non-empty name exists, so a device
			// without a Google account sends just aid and goid.
			if (googleAcc != null && !googleAcc.equals("")) {
				uploadUrl.append("&gaccount=");
				uploadUrl.append(googleAcc);
			}
			// Goid
			uploadUrl.append("&goid=" + getStaticId(context));
			// The goid value comes from getStaticId, which on a first call may create an id and
			// store it.
			HttpPost httpPost = new HttpPost(uploadUrl.toString());
			httpPost.setEntity(entity);
			httpPost.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutMillis);
			httpPost.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, timeoutMillis);
			HttpClient client = new DefaultHttpClient();
			// The finally block shuts down the connection manager whether execute succeeds,
			// returns an error status or throws.
			try {
			HttpResponse response = client.execute(httpPost);
			// 获取响应
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				// The flag is cleared as soon as status 200 arrives, before the body is read. A
				// body that then fails to parse still leaves the report counted as sent.
				if(key.equals("is_statistics_activate_unsend")){
					StatsPrefs.setActivateUnsend(context, false);
				} else if (key.equals("is_statistics_apply_unsend")){
					StatsPrefs.setApplyUnsend(context, false);
				} else if (key.equals("is_statistics_drive_install_unsend")){
					StatsPrefs.setDriveInstallUnsend(context, false);
				}
				
				HttpEntity repEntity = response.getEntity();
				if (repEntity != null) {
					String result = EntityUtils.toString(repEntity, "UTF-8");
					// A body that isn't valid JSON throws here into the outer catch, after the
					// flag has already been cleared.
					JSONObject jObject = new JSONObject(result);
				}
			}
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Join the report fields with "||"; three slots are always "-1".
	 * 
	 * @param report
	 *            the report to upload
	 * @return the joined text
	 */
	private static String buildPayload(ReportFields report) {
		// The slot order is fixed and is the order the receiving side splits on. The session id
		// fills both the first and the fifth slot, and fifteen values are joined by fourteen
		// separators. A null object value is appended as the text "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append(report.getSessionId());
		buffer.append("||");
		buffer.append(report.getAppId());
		buffer.append("||");
		buffer.append(report.getChannelCode());
		buffer.append("||");
		buffer.append(report.getStatusCode());
		buffer.append("||");
		buffer.append(report.getSessionId());
		buffer.append("||");
		buffer.append("-1");
		buffer.append("||");
		buffer.append("-1");
		buffer.append("||");
		buffer.append("-1");
		buffer.append("||");
		buffer.append(report.getAppVersion());
		buffer.append("||");
		buffer.append(report.getDeviceId());
		buffer.append("||");
		buffer.append(report.getLocaleCode());
		buffer.append("||");
		buffer.append(report.getResultCode());
		buffer.append("||");
		buffer.append(report.getCountryCode());
		buffer.append("||");
		buffer.append(report.getOsVersion());
		buffer.append("||");
		buffer.append(report.getNetworkType());
		return buffer.toString();
	}

	/**
	 * Encrypt the payload
	 * 
	 * @param plainText
	 *            the text needs to be encrypted
	 * @return encrypted text
	 */
	private static String encryptPayload(String plainText) {
		// The cipher output is encoded to UTF-8 bytes and decoded again, so the returned text is
		// the XorCipher result after a UTF-8 round trip.
		byte[] outDataByte = null;
		if (plainText != null) {
			String encryptString = XorCipher.encrypt(plainText, "ENCRYPTION_KEY_PLACEHOLDER");
			try {
				outDataByte = encryptString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		String stringCrypto = null;
		try {
			stringCrypto = new String(outDataByte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stringCrypto;
	}

	/**
	 * Prefers the SIM's country code; a missing or empty one falls back to the default locale's
	 * country in lower case. For example, with no SIM and locale en_US the result is "us". A
	 * locale without a country yields an empty string, because getCountry returns "" rather than
	 * null.
	 */
	public static String getSimCountry(Context context) {// 根据运营商的国家编码，英文小写
		String country = null;
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null) {
				country = telManager.getSimCountryIso();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (country == null || country.equals("")) {
			Locale loc = Locale.getDefault();
			country = loc.getCountry().toLowerCase();
		}
		if (country == null) {
			country = "error";
		}
		return country;
	}

	public static String getAppPackage(Context context) {
		// Uses the application context's package name; "error" is returned only if that name is
		// null.
		String appPackage = context.getApplicationContext().getPackageName();
		if (appPackage == null) {
			appPackage = "error";
		}
		return appPackage;
	}

	/**
	 * The id lives in a preferences file named "go_static_id" plus the owning package name, under
	 * the key "go_static_id", opened with mode 1 (MODE_WORLD_READABLE) so other packages can read
	 * it.
	 */
	public static String getStaticId(Context context) {
		String ret = null;
		String preName = "go_static_id";
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					preName + "" + context.getPackageName(), 1);
			ret = preferences.getString(preName, null);
			if (ret != null) {
				return ret;
			}
			// With no local id, every activity handling the intent action is checked. Each other
			// package's preferences file is opened through createPackageContext, and the first
			// non-null id found wins.
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> datas = pm.queryIntentActivities(new Intent(
					"com.evrotia.gau.ACTION_GOSTATICSDK"), 0);
			if (datas != null && !datas.isEmpty()) {
				for (ResolveInfo resolveInfo : datas) {

					String packageName = resolveInfo.activityInfo.packageName;
					if (packageName == null
							|| packageName.equals(context.getPackageName())) {
						continue;
					}
					Context c = context.createPackageContext(packageName,
							Context.CONTEXT_IGNORE_SECURITY);
					if (c == null) {
						continue;
					}
					preferences = c.getSharedPreferences(preName + "" + packageName,
							1);
					ret = preferences.getString(preName, null);
					if (ret != null) {
						break;
					}
				}
			}

		} catch (Exception e) {
			// Any failure during the search, such as a package that cannot be opened, discards
			// whatever was found and falls through to creating a new id.
			ret = null;
		}
		if (ret == null) {
			// A new id is the millisecond count followed by the Android ID text, or by "null" when
			// getAndroidId returns null.
			ret = System.currentTimeMillis() + getAndroidId(context);
		}
		// This write runs only when no local id existed, so an id taken from another package is
		// cached locally. The next call then returns early from the local lookup.
		context.getSharedPreferences(preName + "" + context.getPackageName(), 1).edit().putString(preName, ret)
				.commit();
		return ret;
	}

	/**
	 * 获取设备androidId
	 */
	public static String getAndroidId(Context context) {
		// A null context gives null instead of a lookup.
		return context != null ? Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID)
				: null;
	}

	/**
	 * 获取Google账号
	 */
	public static String getGoogleAccount(Context context) {
		AccountManager localAccountManager = AccountManager.get(context);
		Account[] accounts = localAccountManager
				.getAccountsByType("com.google");
		// Only the first account of type "com.google" is used; null means the device has none.
		if (accounts != null && accounts.length > 0)
			return accounts[0].name;
		return null;
	}

	/**
	 * 初始化AB测试
	 * 
	 * @param context
	 */
	public static void initAbTest(final Context context) {
		d.a("安卓id:" + DeviceInfoUtils.getAndroidId(context));

		// The two ids in the array are the ones the success callback reads back as "infos_105" and
		// "infos_291". The value 71 here is also passed with each test id in the calls inside the
		// callback.
		AbtestCenterService service = new AbtestCenterService.Builder()
				// 添加要测试的id
				.a(new int[] { 105,291 })
				// 添加报名标识id
				.a(77)
				// 设置渠道
				.b(71)
				// 添加版本号
				.c(AppInfo.getVersionCode(context))
				// 添加国家号
				.a(DeviceInfoUtils.getCountry(context))
				// 设置googleID(没有可以不传)
				.b("")
				// 添加主包进入还是iap进入
				.a(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE)
				// 添加已装天数
				.d(AppInfo.getInstallDays())
				// 添加设备唯一标识
				.c(DeviceInfoUtils.getAndroidId(context)).a(DynamicScreenApplication.getAppContext());

		try {
			service.a(new AbtestCenterService.a() {

				// The result is expected to be JSON whose "datas" object holds "infos_105" and
				// "infos_291". Each of these holds abtest_id, filter_id and a "cfgs" array whose
				// first element carries the settings.
				@Override
				public void a(String result) {
					d.a("Result:" + result);

					// These start as the "no result" values. A parse failure part way keeps
					// whatever was read before it: if "infos_291" is missing, the 105 values stay
					// while the 291 ids remain 0.
					int abtest_id_105 = 0;
					int abtest_id_291 = 0;
					int filter_id_105 = 0;
					int filter_id_291 = 0;
					int cfg_icon_switch_105 = 0;
					int cfg_icon_unityad_switch_105 = 0;
					int cfg_ad_game_over_105 = 0;
					int cfg_ad_coin_105 = 0;
					double cfg_rate_prize_1_105 = 0;
					double cfg_rate_prize_2_105 = 0;
					double cfg_probability_291 = 0.33;
					
					
					
					try {
						JSONObject resultObj = new JSONObject(result);
						JSONObject datas = new JSONObject(
								resultObj.optString("datas"));

						//105
						JSONObject objabtestID_105 = new JSONObject(
								datas.optString("infos_105"));

						JSONArray objcfgs_105 = new JSONArray(
								objabtestID_105.optString("cfgs"));
						// With an empty cfgs array, opt(0) gives null and the next read on it
						// throws after both ids are already set. The else branch below then stores
						// zeros.
						JSONObject objcfg_105 = (JSONObject) objcfgs_105.opt(0);

						// 取测试id和过滤id
						abtest_id_105 = objabtestID_105.optInt("abtest_id");

						filter_id_105 = objabtestID_105.optInt("filter_id");

						cfg_icon_switch_105 = objcfg_105.optInt("icon_switch");
						cfg_icon_unityad_switch_105 = objcfg_105
								.optInt("icon_unityad_switch");
						cfg_ad_game_over_105 = objcfg_105
								.optInt("ad_game_over");

						// optDouble returns NaN for a missing key, and the float cast below keeps
						// it as Float.NaN.
						cfg_rate_prize_1_105 = objcfg_105
								.optDouble("rate_prize_1");

						cfg_rate_prize_2_105 = objcfg_105
								.optDouble("rate_prize_2");

						cfg_ad_coin_105 = objcfg_105
								.optInt("ad_coin");
						
						//291
						JSONObject objabtestID_291 = new JSONObject(
								datas.optString("infos_291"));

						// 取测试id和过滤id
						abtest_id_291 = objabtestID_291.optInt("abtest_id");
						filter_id_291 = objabtestID_291.optInt("filter_id");
						
						JSONArray objcfgs_291 = new JSONArray(
								objabtestID_291.optString("cfgs"));
						JSONObject objcfg_291 = (JSONObject) objcfgs_291.opt(0);
						cfg_probability_291 = objcfg_291
								.optDouble("probability");
						d.a("看广告的金币:" + cfg_ad_coin_105);
					} catch (Exception e) {
						e.printStackTrace();
						d.a("ab json解析出错:" + e, new Object[0]);
					}

					// 如果105测试id和过滤id都为0，使用默认值
					if (abtest_id_105 == 0 && filter_id_105 == 0) {
						AbtestCenterService.a(context, 71, 105, -1, -1);
						d.a("留存统计:abtest_id:-1,filter_id:-1");

						UtilsPreferences.getInstance().setInt(
								"isShowIcon", 1);
						UtilsPreferences.getInstance().setInt(
								"isShowUnityIcon", 1);
						// 游戏结束插屏
						UtilsPreferences.getInstance().setInt(
								"ad_game_over", 1);
						// 看广告的金币
						UtilsPreferences.getInstance().setInt(
								"unityAdCoin", 50);

						UtilsPreferences.getInstance().setFloat("pululuRate",
								0.2f);

						UtilsPreferences.getInstance().setFloat("otherRate",
								0.33f);

					} else {

						AbtestCenterService.a(context, 71, 105, abtest_id_105,
								filter_id_105);

						d.a("留存统计105:abtest_id:" + abtest_id_105
								+ ",filter_id:" + filter_id_105);

						UtilsPreferences.getInstance().setInt(
								"isShowIcon",
								cfg_icon_switch_105);
						UtilsPreferences.getInstance().setInt(
								"isShowUnityIcon",
								cfg_icon_unityad_switch_105);
						// 游戏结束插屏
						UtilsPreferences.getInstance().setInt(
								"ad_game_over",
								cfg_ad_game_over_105);
						
						// 看广告的金币
						UtilsPreferences.getInstance().setInt(
								"unityAdCoin",
								cfg_ad_coin_105);

						UtilsPreferences.getInstance().setFloat("pululuRate",
								(float) cfg_rate_prize_1_105);

						UtilsPreferences.getInstance().setFloat("otherRate",
								(float) cfg_rate_prize_2_105);

					}

					// The default 0.33 matches the starting value of cfg_probability_291, so a
					// failed parse and a missing test store the same probability.
					if (abtest_id_291 == 0 && filter_id_291 == 0) {
						UtilsPreferences.getInstance().setFloat(
								"boxProbability", 0.33f);
						AbtestCenterService.a(context, 71, 291, -1, -1);
					} else {

						AbtestCenterService.a(context, 71, 291, abtest_id_291,
								filter_id_291);

						d.a("留存统计291:abtest_id:" + abtest_id_291
								+ ",filter_id:" + filter_id_291);

						UtilsPreferences.getInstance().setFloat(
								"boxProbability",
								(float) cfg_probability_291);

					}

				}

				// This and the two failure overloads below write no preferences, so values stored
				// by an earlier successful run stay in UtilsPreferences.
				@Override
				public void a(t call, IOException e) {
					// 联网失败
					d.a("failure:" + e);
				}

				@Override
				public void a(t call, String result, int code) {
					d.a("failure:" + result + " code :" + code);
				}

				@Override
				public void a(t call, String result) {
					d.a("failure:" + result + " code :" + result);
				}

			});
		} catch (ParamException e) {
			// Only ParamException from the request call is caught; its message is logged under the
			// tag "error".
			Log.e("error", e.getErrorMessage());

			d.a("error" + e.getErrorMessage(), new Object[0]);

		}
	}

}
