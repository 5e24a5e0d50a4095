/*
 * Converts the pet game's local state (pet status, item counts, home background, preference-backed
 * entries and sign-in records) to and from flat string maps with fixed key names, in three groups:
 * asset, attribute and record. getDataMap picks the build method for a type; applyData and the
 * apply*Map methods push a map back into the stores. Nested collections travel as JSON-array
 * strings of single-key objects, made by mapToJsonArray and read by jsonArrayToMap. sync starts
 * asynchronous fetches through FBGameDataController, whose results return through applyData.
 * Numbers that fail to parse become -1; most scalar setters then skip, leaving the local value as
 * it was.
 */
package com.sytadex.go.dynamicscreen.egg.data.sync;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sytadex.go.dynamicscreen.egg.HomeBgBean;
import com.sytadex.go.dynamicscreen.egg.PetNewFoodandCleanStatusBean;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGameDataController;
import com.sytadex.go.dynamicscreen.egg.facebook.FBStringConversion;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.TaskPreferences;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏数据控制管理类<br/>
 * （单例，内部提供所有游戏数据管理类此功能的访问）
 */
@SuppressWarnings("javadoc")
public class GameDataMediator {

	/**
	 * One shared instance, created lazily under the class lock in getInstance; it keeps the first
	 * caller's Context for as long as the static field holds it.
	 */
	private static GameDataMediator instance;

	private Context context;
	private PetStateStore petStatus;
	private PetNewFoodandCleanStatusBean foodCleanStatus;
	private HomeBgBean homeBg;
	private EggPreferences commodityPrefs;
	private SpeciesPreferences speciesPrefs;
	private TaskPreferences signinPrefs;
	private FBGameDataController gameDataController;

	private SharedPreferences prefs;

	private AlarmManager alarmManager;
	private Handler mainHandler;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用程序上下文
	 */
	private GameDataMediator(Context context) {
		this.context = context;

		// The stores are fetched once here, so every build and apply call reads and writes these
		// same objects.
		petStatus = PetStateStore.getInstance(this.context);
		foodCleanStatus = PetNewFoodandCleanStatusBean.getInstance(this.context);
		homeBg = HomeBgBean.getInstance(this.context);
		commodityPrefs = new EggPreferences(this.context);
		speciesPrefs = new SpeciesPreferences(this.context);
		signinPrefs = new TaskPreferences(this.context);
		gameDataController = FBGameDataController.getInstance(this.context);

		prefs = this.context.getSharedPreferences(
				"com.sytadex.go.dynamicscreen.egg.GameDataMediator", Context.MODE_PRIVATE);

		alarmManager = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static synchronized GameDataMediator getInstance(Context context) {
		if (instance == null) {
			instance = new GameDataMediator(context);
		}
		return instance;
	}

	/**
	 * 游戏数据一级同步编号类型定义
	 */
	public static enum ServerChoreographerType {
		TYPE_FACEBOOK, TYPE_ALL
	}

	/**
	 * 游戏数据二级同步编号类型定义
	 */
	public static enum LocalChoreographerType {
		TYPE_PET_STATUS_BEAN, TYPE_PET_NEW_FOOD_AND_CLEAN_STATUS_BEAN, TYPE_PET_HOME_BG_BEAN, TYPE_PROPS_PREFRENCES_MANAGER, TYPE_SPECIES_PREFERENCES_MANAGER, TYPE_ALL
	}

	private enum RequestMethod {
		GET, POST
	}

	/**
	 * 一级同步入口函数，根据同步来源与目的，决定是否进行获取同步操作<br/>
	 * <ul>
	 * <li>如果来源为 {@link ServerChoreographerType#TYPE_FACEBOOK} 或 {@link ServerChoreographerType#TYPE_ALL} ，则会触发获取操作<br/>
	 * </li>
	 * </ul>
	 * 
	 * @param localType
	 *            一级同步起点
	 * @param serverType
	 *            二级同步终点
	 */
	public void sync(ServerChoreographerType localType,
			LocalChoreographerType serverType) {
		// Both source types lead to the same GET dispatch; a null localType throws
		// NullPointerException from the switch.
		switch (localType) {
		case TYPE_FACEBOOK:
			dispatchLocalRequest(serverType, RequestMethod.GET);
			break;
		case TYPE_ALL:
			dispatchLocalRequest(serverType, RequestMethod.GET);
			break;
		}
	}

	/**
	 * 将游戏本地数据类型，转换成通用单值映射表
	 * 
	 * @param type
	 *            数据类型（参阅 {@link FBGameDataController.DataType}）
	 * @return 对应 <tt>type</tt> 的单值映射表
	 */
	public HashMap<String, String> getDataMap(FBGameDataController.DataType type) {
		// If type matches none of the three cases below, null is returned.
		HashMap<String, String> map = null;

		switch (type) {
		case DATATYPE_ASSET:
			map = buildAssetMap();
			break;
		case DATATYPE_ATTRIBUTE:
			map = buildAttributeMap();
			break;
		case DATATYPE_RECORD:
			map = buildRecordMap();
			break;
		}

		return map;
	}

	/**
	 * 将通用游戏数据实例<tt>data</tt>应用至游戏中（包含单值映射与多值映射）
	 * 
	 * @param data
	 *            通用游戏数据实例（参阅 {@link FBGameDataController.AbsData}）
	 */
	public void applyData(final FBGameDataController.DataType type, FBGameDataController.AbsData data, boolean initialRequest) {
		// A null result is a no-op, so nothing is cleared or written.
		if (null == data) {
			return;
		}

		switch (type) {
		case DATATYPE_ASSET:
			// With initialRequest true, the stores that the following apply refills are cleared
			// first, so entries missing from the incoming data do not survive; the attribute
			// branch calls onAttributeUpdate, which is empty, so nothing is cleared there.
			if(initialRequest) resetLocalData();
			applyAsset((FBGameDataController.Asset) data);
			break;
		case DATATYPE_ATTRIBUTE:
			if(initialRequest) onAttributeUpdate();
			applyAttribute((FBGameDataController.Attribute) data);
			break;
		case DATATYPE_RECORD:
			if(initialRequest) resetRecordData();
			applyRecord((FBGameDataController.Record) data);
			break;
		}
	}

	/**
	 * Clears the species count entries and commodity int entries, which applySpecies and
	 * applyProperty refill.
	 */
	public void resetLocalData() {
		speciesPrefs.removeCountEntries();
		commodityPrefs.removeIntEntries();
	}

	//Place holder
	public void onAttributeUpdate() {

	}

	/**
	 * Clears the three stores that applySignin and applySpeciesMerged refill.
	 */
	public void resetRecordData() {
		speciesPrefs.removeBooleanEntries();
		signinPrefs.removeFlagEntries();
		signinPrefs.removeTimestampEntries();
	}

	/**
	 * 建立资产型数据的单值映射表
	 * 
	 * @return 资产型数据的单值映射表
	 */
	public HashMap<String, String> buildAssetMap() {
		HashMap<String, String> map = new HashMap<String, String>();

		// "gold" comes from petStatus.getInterval and is written back through setInterval in
		// applyAsset.
		String gold = String.valueOf(petStatus.getInterval());
		String commodity = getCommodityJson();
		String property = getPropertyJson();
		String species = getSpeciesJson();
		String commodityExtra = getCommodityExtraJson();

		map.put("gold", gold);
		map.put("commodity", commodity);
		map.put("property", property);
		map.put("species", species);
		map.put("decoration", getDecorationJson());
		map.put("commodity_extra", commodityExtra);

		return map;
	}

	/**
	 * 建立属性型数据的单值映射表
	 * 
	 * @return 属性型数据的单值映射表
	 */
	public HashMap<String, String> buildAttributeMap() {
		HashMap<String, String> map = new HashMap<String, String>();

		// Each field is its String.valueOf text, except the name, which is encoded with
		// FBStringConversion.encodeUtf16 and decoded with decodeUtf16 on apply. applyAttribute
		// reads each key back into the setter that matches the getter used here, e.g.
		// "degree_clean" comes from getSatiety and goes to setSatiety.
		String exp = String.valueOf(petStatus.getExperience());
		String level = String.valueOf(petStatus.getBestLevel());
		String name = FBStringConversion.encodeUtf16(petStatus.getPetName());
		String defaultType = String.valueOf(petStatus.getPetType());
		String state = String.valueOf(petStatus.getState());
		String lastRegistTime = String.valueOf(petStatus.getLastDailyTime());
		String degreeHealth = String.valueOf(petStatus.getHealth());
		String degreeClean = String.valueOf(petStatus.getSatiety());
		String degreeFull = String.valueOf(petStatus.getEnergy());
		String strength = String.valueOf(petStatus.getFoodScore());
		String iq = String.valueOf(petStatus.getPlayScore());
		String intimate = String.valueOf(petStatus.getCleanScore());

		map.put("exp", exp);
		map.put("level", level);
		map.put("name", name);
		map.put("defaulttype", defaultType);
		map.put("state", state);
		map.put("last_regist_time", lastRegistTime);
		map.put("degree_health", degreeHealth);
		map.put("degree_clean", degreeClean);
		map.put("degree_full", degreeFull);
		map.put("strength", strength);
		map.put("iq", iq);
		map.put("intimate", intimate);

		return map;
	}

	/**
	 * 建立记录型数据的单值映射表
	 * 
	 * @return 记录型数据的单值映射表
	 */
	public HashMap<String, String> buildRecordMap() {
		HashMap<String, String> map = new HashMap<String, String>();

		// Both values are JSON text: "signin" is an object that wraps two array strings, and
		// "species_merged" is one array string.
		String signin = getSigninJson();
		String speciesMerged = getSpeciesMergedJson();

		map.put("signin", signin);
		map.put("species_merged", speciesMerged);

		return map;
	}

	private void applyAsset(FBGameDataController.Asset asset) {
		HashMap<String, String> map = asset.getValue();
		// A missing or malformed "gold" parses to -1, and only positive values are stored, so "0"
		// leaves the current value unchanged.
		int gold = parseInt(map.get("gold"));

		if (gold > 0)
			petStatus.setInterval(gold);
		// Each helper parses its own JSON string; a missing or malformed string yields an empty
		// map, which is still handed to the store.
		applyCommodity(map.get("commodity"));
		applyProperty(map.get("property"));
		applySpecies(map.get("species"));
		applyDecoration(map.get("decoration"));
		applyCommodityExtra(map.get("commodity_extra"));
	}

	/**
	 * Same steps as applyAsset, but it takes the map directly instead of unwrapping an Asset; key
	 * changes must be made in both.
	 */
	public void applyAssetMap(HashMap<String, String> map) {
		int gold = parseInt(map.get("gold"));

		if (gold > 0)
			petStatus.setInterval(gold);
		applyCommodity(map.get("commodity"));
		applyProperty(map.get("property"));
		applySpecies(map.get("species"));
		applyDecoration(map.get("decoration"));
		applyCommodityExtra(map.get("commodity_extra"));
	}

	private void applyAttribute(FBGameDataController.Attribute attribute) {
		HashMap<String, String> map = attribute.getValue();
		// Local names differ from the keys they read: level holds "exp", degreeHealth holds
		// "level", petStatus holds "defaulttype" and shadows the field (hence this.petStatus
		// below), intimate holds "degree_health", and expLeft holds "intimate". Each local is then
		// passed to the setter that matches its key's getter in buildAttributeMap.
		int level = parseInt(map.get("exp"));
		int degreeHealth = parseInt(map.get("level"));
		int petStatus = parseInt(map.get("defaulttype"));
		int state = parseInt(map.get("state"));
		// A missing timestamp parses to -1 and is skipped below, so the stored time is kept.
		long lastRegistTime = parseLong(map.get("last_regist_time"));
		String name = FBStringConversion.decodeUtf16(map.get("name"));
		int intimate = parseInt(map.get("degree_health"));
		int degreeClean = parseInt(map.get("degree_clean"));
		int degreeFull = parseInt(map.get("degree_full"));
		float strength = parseFloat(map.get("strength"));
		float iq = parseFloat(map.get("iq"));
		float expLeft = parseFloat(map.get("intimate"));

		// Best level needs a positive value, while the other fields accept zero: "level":"0"
		// leaves best level unchanged, but "exp":"0" sets experience to 0.
		if (degreeHealth > 0)
			this.petStatus.setBestLevel(degreeHealth);
		if (level >= 0)
			this.petStatus.setExperience(level);
		if (petStatus >= 0)
			this.petStatus.setPetType(petStatus);
		// A null or empty decoded name keeps the current name.
		if (!TextUtils.isEmpty(name))
			this.petStatus.setPetName(name);
		if (state >= 0)
			this.petStatus.setState(state);
		if (lastRegistTime >= 0)
			this.petStatus.setLastDailyTime(lastRegistTime);
		if (degreeClean >= 0)
			this.petStatus.setSatiety(degreeClean);
		if (intimate >= 0)
			this.petStatus.setHealth(intimate);
		if (degreeFull >= 0)
			this.petStatus.setEnergy(degreeFull);
		if (strength >= 0)
			this.petStatus.setFoodScore(strength);
		if (iq >= 0)
			this.petStatus.setPlayScore(iq);
		if (expLeft >= 0)
			this.petStatus.setCleanScore(expLeft);
	}

	/**
	 * Same as applyAttribute, for a map that is not wrapped in an Attribute.
	 */
	public void applyAttributeMap(HashMap<String, String> map) {
		int level = parseInt(map.get("exp"));
		int degreeHealth = parseInt(map.get("level"));
		int petStatus = parseInt(map.get("defaulttype"));
		int state = parseInt(map.get("state"));
		long lastRegistTime = parseLong(map.get("last_regist_time"));
		String name = FBStringConversion.decodeUtf16(map.get("name"));
		int intimate = parseInt(map.get("degree_health"));
		int degreeClean = parseInt(map.get("degree_clean"));
		int degreeFull = parseInt(map.get("degree_full"));
		float strength = parseFloat(map.get("strength"));
		float iq = parseFloat(map.get("iq"));
		float expLeft = parseFloat(map.get("intimate"));

		if (degreeHealth > 0)
			this.petStatus.setBestLevel(degreeHealth);
		if (level >= 0)
			this.petStatus.setExperience(level);
		if (petStatus >= 0)
			this.petStatus.setPetType(petStatus);
		if (!TextUtils.isEmpty(name))
			this.petStatus.setPetName(name);
		if (state >= 0)
			this.petStatus.setState(state);
		if (lastRegistTime >= 0)
			this.petStatus.setLastDailyTime(lastRegistTime);
		if (degreeClean >= 0)
			this.petStatus.setSatiety(degreeClean);
		if (intimate >= 0)
			this.petStatus.setHealth(intimate);
		if (degreeFull >= 0)
			this.petStatus.setEnergy(degreeFull);
		if (strength >= 0)
			this.petStatus.setFoodScore(strength);
		if (iq >= 0)
			this.petStatus.setPlayScore(iq);
		if (expLeft >= 0)
			this.petStatus.setCleanScore(expLeft);
	}

	/**
	 * Sign-in and merged-species data are applied independently; a bad sign-in string does not
	 * stop the second call.
	 */
	private void applyRecord(FBGameDataController.Record record) {
		HashMap<String, String> map = record.getValue();
		applySignin(map.get("signin"));
		applySpeciesMerged(map.get("species_merged"));
	}

	public void applyRecordMap(HashMap<String, String> map) {
		applySignin(map.get("signin"));
		applySpeciesMerged(map.get("species_merged"));
	}

	/**
	 * For GET the specific type is not used. Every case requests all DataType values, each with
	 * its own callback holding its type. Results are applied with initialRequest false, so nothing
	 * is cleared first, and failures are dropped silently. POST sends all three types, each built
	 * from local state, with one callback that ignores the outcome.
	 */
	private void dispatchLocalRequest(LocalChoreographerType type,
			RequestMethod method) {
		FBGameDataController.IRequestCallback callback;

		if (RequestMethod.GET == method) {
			switch (type) {
			case TYPE_PET_STATUS_BEAN:
			case TYPE_PET_NEW_FOOD_AND_CLEAN_STATUS_BEAN:
			case TYPE_PET_HOME_BG_BEAN:
			case TYPE_PROPS_PREFRENCES_MANAGER:
			case TYPE_SPECIES_PREFERENCES_MANAGER:
			case TYPE_ALL:
				FBGameDataController.DataType[] types = FBGameDataController.DataType
						.values();
				for (int i = 0; i < types.length; i++) {
					// A fresh final variable per iteration lets each callback apply its result
					// under the type it requested.
					final FBGameDataController.DataType t = types[i];
					callback = new FBGameDataController.IRequestCallback() {
						public void onSuccess(FBGameDataController.AbsData data) {
							applyData(t, data, false);
						}

						public void onFailed(String error) {
						}
					};
					gameDataController.getDataAsync(t, callback, true);
				}
			}
		} else if (RequestMethod.POST == method) {
			switch (type) {
			case TYPE_PET_STATUS_BEAN:
			case TYPE_PET_NEW_FOOD_AND_CLEAN_STATUS_BEAN:
			case TYPE_PET_HOME_BG_BEAN:
			case TYPE_PROPS_PREFRENCES_MANAGER:
			case TYPE_SPECIES_PREFERENCES_MANAGER:
			case TYPE_ALL:
				callback = new FBGameDataController.IRequestCallback() {
					public void onSuccess(FBGameDataController.AbsData data) {
					}

					public void onFailed(String error) {
					}
				};
				gameDataController.updateDataAsync(
						FBGameDataController.DataType.DATATYPE_ASSET, callback,
						true);
				gameDataController.updateDataAsync(
						FBGameDataController.DataType.DATATYPE_ATTRIBUTE, callback,
						true);
				gameDataController.updateDataAsync(
						FBGameDataController.DataType.DATATYPE_RECORD, callback,
						true);
				break;
			}
		}
	}

	private String getDecorationJson() {
		// The background's state round-trips through homeBg.toMap here and homeBg.restoreState in
		// applyDecoration.
		return mapToJsonArray(homeBg.toMap());
	}

	private void applyDecoration(String json) {
		HashMap<String, String> map = jsonArrayToMap(json);
		homeBg.restoreState(map);
	}

	private String getCommodityJson() {
		return mapToJsonArray(foodCleanStatus.getItemCounts());
	}

	private void applyCommodity(String json) {
		HashMap<String, String> map = jsonArrayToMap(json);
		foodCleanStatus.setItemCounts(map);
	}

	private String getCommodityExtraJson() {
		// "commodity_extra_item_pill" holds getGameCount and "commodity_extra_item_injection"
		// holds getPillCount; applyCommodityExtra sends them back to setGameCount and
		// setPillCount, so each count round-trips to the same field.
		String cookie = String.valueOf(petStatus.getCookieCount());
		String milk = String.valueOf(petStatus.getMilkCount());
		String bathe = String.valueOf(petStatus.getBatheCount());
		String sweep = String.valueOf(petStatus.getSweepCount());
		String pill = String.valueOf(petStatus.getGameCount());
		String injection = String.valueOf(petStatus.getPillCount());
		HashMap<String, String> commodityExtra = new HashMap<String, String>();
		commodityExtra.put("commodity_extra_item_cookie", cookie);
		commodityExtra.put("commodity_extra_item_milk", milk);
		commodityExtra.put("commodity_extra_item_bathe", bathe);
		commodityExtra.put("commodity_extra_item_sweep", sweep);
		commodityExtra.put("commodity_extra_item_pill", pill);
		commodityExtra.put("commodity_extra_item_injection", injection);

		return mapToJsonArray(commodityExtra);
	}

	private void applyCommodityExtra(String json) {
		HashMap<String, String> map = jsonArrayToMap(json);

		// Missing keys parse to -1 and are skipped, so a partial map updates only the counts it
		// has: with only cookie "3", the cookie count becomes 3 and the others are kept.
		int cookie = parseInt(map.get("commodity_extra_item_cookie"));
		int milk = parseInt(map.get("commodity_extra_item_milk"));
		int bathe = parseInt(map.get("commodity_extra_item_bathe"));
		int sweep = parseInt(map.get("commodity_extra_item_sweep"));
		int pill = parseInt(map.get("commodity_extra_item_pill"));
		int injection = parseInt(map.get("commodity_extra_item_injection"));

		if (cookie >= 0)
			petStatus.setCookieCount(cookie);
		if (milk >= 0)
			petStatus.setMilkCount(milk);
		if (bathe >= 0)
			petStatus.setBatheCount(bathe);
		if (sweep >= 0)
			petStatus.setSweepCount(sweep);
		if (pill >= 0)
			petStatus.setGameCount(pill);
		if (injection >= 0)
			petStatus.setPillCount(injection);
	}

	private String getPropertyJson() {
		return mapToJsonArray(commodityPrefs.getIntEntries(0));
	}

	private void applyProperty(String json) {
		HashMap<String, String> map = jsonArrayToMap(json);
		commodityPrefs.putIntEntries(map);
	}

	private String getSpeciesJson() {
		return mapToJsonArray(speciesPrefs.getCountEntries(0));
	}

	private void applySpecies(String json) {
		HashMap<String, String> map = jsonArrayToMap(json);
		speciesPrefs.putCountEntries(map);
	}

	private String getSigninJson() {
		// Flags and timestamps are each serialized to a JSON-array string, and those strings are
		// stored as string values inside one object, so the result is double-encoded, e.g.
		// {"signin_item_flag":"[{\"k\":\"true\"}]"}.
		HashMap<String, Boolean> flag = signinPrefs.getFlagEntries(false);
		HashMap<String, Long> timestamp = signinPrefs.getTimestampEntries(0L);

		JSONObject json = new JSONObject();
		String flagJson = mapToJsonArray(flag);
		String timestampJson = mapToJsonArray(timestamp);
		try {
			json.put("signin_item_flag", flagJson);
			json.put("signin_item_timestamp", timestampJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	private void applySignin(String json) {
		try {
			// A null or malformed string throws here and is caught, leaving both stores untouched.
			// A missing inner key gives "" from optString, which jsonArrayToMap turns into an
			// empty map that is still stored.
			JSONObject o = new JSONObject(json);
			String flagJson = o.optString("signin_item_flag");
			String timestampJson = o.optString("signin_item_timestamp");
			HashMap<String, String> flag = jsonArrayToMap(flagJson);
			HashMap<String, String> timestamp = jsonArrayToMap(timestampJson);
			signinPrefs.putFlagEntries(flag);
			signinPrefs.putTimestampEntries(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getSpeciesMergedJson() {
		return mapToJsonArray(speciesPrefs.getBooleanEntries(false));
	}

	private void applySpeciesMerged(String json) {
		HashMap<String, String> map = jsonArrayToMap(json);
		speciesPrefs.putBooleanEntries(map);
	}

	/**
	 * Each entry becomes its own single-key object whose value is the String.valueOf text, e.g.
	 * {a=1, b=true} gives [{"a":"1"},{"b":"true"}], in HashMap iteration order. Null values become
	 * the text "null", and all types arrive back as strings.
	 */
	private String mapToJsonArray(HashMap<String, ? extends Object> map) {
		JSONArray array = new JSONArray();

		for (String key : map.keySet()) {
			String value = String.valueOf(map.get(key));
			JSONObject json = new JSONObject();
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(json);
		}

		return array.toString();
	}

	/**
	 * Reverses mapToJsonArray by merging every key of every object into one map, so a key repeated
	 * in a later object overwrites the earlier one. On a parse error, entries read before it are
	 * kept and the rest are dropped; null, empty or non-array input yields an empty map.
	 */
	private HashMap<String, String> jsonArrayToMap(String jsonArray) {
		HashMap<String, String> map = new HashMap<String, String>();
		String key;
		Iterator<String> itor;

		try {
			JSONArray array = new JSONArray(jsonArray);
			for (int i = 0; i < array.length(); ++i) {
				JSONObject o = array.getJSONObject(i);
				itor = o.keys();
				while (itor.hasNext()) {
					key = itor.next();
					map.put(key, o.optString(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * -1 is the failure value: null, "", "abc", "1.5" and "3000000000" (overflow) all give -1, the
	 * same as a real "-1", and callers treat any negative as absent.
	 */
	private int parseInt(String strValue) {
		int value = -1;

		try {
			value = Integer.valueOf(strValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Same rule as parseInt for long values; null or non-integer text gives -1.
	 */
	private long parseLong(String strValue) {
		long value = -1;

		try {
			value = Long.valueOf(strValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Float.valueOf also accepts forms such as "1.5" or "1e3"; anything it rejects, or null, gives
	 * -1.
	 */
	private float parseFloat(String strValue) {
		float value = -1;

		try {
			value = Float.valueOf(strValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	private boolean enabled = true;

	/**
	 * A thread that carries a stop flag as well as interruption; it does not stop on its own, so
	 * the code it runs must check isStopRequested or react to the interrupt.
	 */
	public static class ControlledThread extends Thread {

		private boolean stopRequested;

		public ControlledThread(Runnable runnable) {
			super(runnable);
		}

		/**
		 * The flag is set before interrupting, so code woken by the interrupt already sees the
		 * stop request.
		 */
		public void requestStop() {
			stopRequested = true;
			interrupt();
		}

		public boolean isStopRequested() {
			return stopRequested;
		}
	}

}
