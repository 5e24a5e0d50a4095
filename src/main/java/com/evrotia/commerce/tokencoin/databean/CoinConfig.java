/*
 * Parses one JSON object of reward settings into weighted draw tables, sign-in rules, per-type
 * prize descriptions and resources, and timing and display options, all computed once in the
 * constructor. Each weighted table (prizes, day-8 sign prizes, game ranges, lights) stores for
 * every entry its cumulative start weight and that weight as a rounded percentage of the table's
 * total. After parsing, prizes without a description and descriptions without a prize are dropped,
 * except type 1, which is kept without a description. The getters then only read the stored state,
 * apart from getServiceOrder, which may fill in a default order.
 */
package com.evrotia.commerce.tokencoin.databean;

import android.text.TextUtils;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinConfig {

	/**
	 * Maps play_num to a rate; key -1 is the fallback entry, which the constructor always fills.
	 */
	private HashMap<Integer, Integer> winRates;
	private final ArrayList<PrizeRate> prizes;
	private int prizeRateSum;
	private int minScoreIndex;
	/**
	 * Keyed by every description type seen before pruning, so it can hold types that were later
	 * removed from prizeDescs.
	 */
	private HashMap<Integer, ArrayList<PrizeRes>> prizeResMap;
	/**
	 * Day number to {type, score} for every sign_config day except 8.
	 */
	private HashMap<Integer, int[]> signConfigMap;
	private ArrayList<GameConfig> gameConfigs;
	private int gameRateSum;
	private ArrayList<LightConfig> lightConfigs;
	private int lightRateSum;
	private int mediaScore;
	/**
	 * Stays -1 when times_config is absent or its first element is not an object.
	 */
	private int timesLimit;
	private final ArrayList<PrizeRate> signPrizes;
	private int signRateSum;
	private int signMinScore;
	private final HashMap<Integer, PrizeDesc> prizeDescMap;
	private final ArrayList<PrizeDesc> prizeDescs;
	private int firstPrizeScore;
	private CopyOnWriteArrayList<AwardViewType> serviceOrder;
	private boolean signRemind;

	private String mediaId;
	private float minStartValue;
	private float maxEndValue;
	private long appCountdown;
	private long turnTime;
	private PushContent pushContent;
	/**
	 * Maps each comma-separated token of a prize's "times" string to that prize; a later prize
	 * with the same token replaces the earlier one.
	 */
	private HashMap<String, PrizeRate> prizeByTimes;
	private boolean abTypeB;

	public CoinConfig(JSONObject json) {
		winRates = new HashMap<Integer, Integer>();
		prizes = new ArrayList<PrizeRate>();
		prizeRateSum = 0;
		minScoreIndex = -1;
		prizeResMap = new HashMap<Integer, ArrayList<PrizeRes>>();
		signConfigMap = new HashMap<Integer, int[]>();
		gameConfigs = new ArrayList<GameConfig>();
		gameRateSum = 0;
		lightConfigs = new ArrayList<LightConfig>();
		lightRateSum = 0;
		mediaScore = 0;
		timesLimit = 0;
		signPrizes = new ArrayList<PrizeRate>();
		signRateSum = 0;
		signMinScore = -1;
		prizeDescMap = new HashMap<Integer, PrizeDesc>();
		prizeDescs = new ArrayList<PrizeDesc>();
		firstPrizeScore = 0;
		serviceOrder = new CopyOnWriteArrayList<AwardViewType>();
		signRemind = true;
		abTypeB = true;
		prizeByTimes = new HashMap<String, PrizeRate>();
		JSONArray winRateArray = json.optJSONArray("win_rate");
		if (winRateArray != null) {
			for (int i = 0; i < winRateArray.length(); i++) {
				JSONObject object = winRateArray.optJSONObject(i);
				winRates.put(object.optInt("play_num"), object.optInt("rate"));
			}
		}
		// Ensures getWinRate always has a fallback: with no -1 entry in the JSON, the fallback
		// rate is 20.
		Integer defaultWinRate = winRates.get(-1);
		if (defaultWinRate == null) {
			winRates.put(-1, 20);
		}
		JSONArray prizeRateArray = json.optJSONArray("prize_rate");
		int minScore = Integer.MAX_VALUE;
		if (prizeRateArray != null) {
			int startWeight = 0;
			for (int i = 0; i < prizeRateArray.length(); i++) {
				JSONObject object = prizeRateArray.optJSONObject(i);
				PrizeRate prizeObject = new PrizeRate(object, prizeByTimes);
				// Cumulative weight before this entry, e.g. rates 30, 50, 20 give start weights 0,
				// 30, 80 and a sum of 100.
				prizeObject.startWeight = startWeight;
				prizes.add(prizeObject);
				prizeRateSum += prizeObject.rate;
				startWeight += prizeObject.rate;
				if (prizeObject.type == 1) {
					if (prizeObject.score < minScore) {
						minScore = prizeObject.score;
						minScoreIndex = i;
					}
				}
			}
			LogUtils.i("xyz", "min score:" + minScore);
			for (PrizeRate prize : prizes) {
				// Rounds to the nearest percent: rates 1 and 2 (sum 3) give weightPercent 33 and
				// 67, and startPercent 0 and 33.
				prize.weightPercent = (int) (1.0f * prize.rate / prizeRateSum * 100f + 0.5f);
				prize.startPercent = (int) (1.0f * prize.startWeight / prizeRateSum * 100f + 0.5f);
			}
		}
		JSONArray signConfigArray = json.optJSONArray("sign_config");
		if (signConfigArray != null) {
			int minScoreInner = Integer.MAX_VALUE;
			int startWeight = 0;
			for (int i = 0; i < signConfigArray.length(); i++) {
				JSONObject object = signConfigArray.optJSONObject(i);
				int day = object.optInt("day");
				int type = object.optInt("type");
				int score = object.optInt("score");
				int rate = object.optInt("rate");
				// Day 8 entries form a weighted pool of sign prizes; any other day keeps one fixed
				// {type, score}, and a repeated day keeps its last entry.
				if (day != 8) {
					signConfigMap.put(day, new int[] { type, score });
				} else {
					PrizeRate signPrize = new PrizeRate(type, score, rate);
					signPrize.startWeight = startWeight;
					signPrizes.add(signPrize);
					signRateSum += signPrize.rate;
					startWeight += signPrize.rate;
					if (signPrize.type == 1) {
						if (signPrize.score < minScoreInner) {
							minScoreInner = signPrize.score;
							// signMinScore ends as the lowest score among type-1 day-8 entries, or
							// -1 if there are none.
							signMinScore = signPrize.score;
						}
					}
				}
			}
			for (PrizeRate prize : signPrizes) {
				prize.weightPercent = (int) (1.0f * prize.rate / signRateSum * 100f + 0.5f);
				prize.startPercent = (int) (1.0f * prize.startWeight / signRateSum * 100f + 0.5f);
			}
		}
		JSONArray gameConfigArray = json.optJSONArray("game_config");
		if (gameConfigArray != null) {
			float max = 0.0f;
			float min = 0.0f;
			// Seeding min and max from the first entry lets them be real extremes even when every
			// value is above or below 0; an empty array leaves both at 0.
			if (gameConfigArray.length() > 0) {
				GameConfig first = new GameConfig(gameConfigArray.optJSONObject(0));
				max = first.endValue;
				min = first.startValue;
			}
			int startWeight = 0;
			for (int i = 0; i < gameConfigArray.length(); i++) {
				JSONObject object = gameConfigArray.optJSONObject(i);
				GameConfig gameConfig = new GameConfig(object);
				gameConfig.startWeight = startWeight;
				gameConfigs.add(gameConfig);
				gameRateSum += gameConfig.rate;
				startWeight += gameConfig.rate;
				if (max < gameConfig.endValue) {
					max = gameConfig.endValue;
				}
				if (min > gameConfig.startValue) {
					min = gameConfig.startValue;
				}
			}
			maxEndValue = max;
			minStartValue = min;
			for (GameConfig gameConfig : gameConfigs) {
				gameConfig.weightPercent = (int) (1.0f * gameConfig.rate / gameRateSum * 100f + 0.5f);
				gameConfig.startPercent = (int) (1.0f * gameConfig.startWeight / gameRateSum * 100f + 0.5f);
			}
		}
		JSONArray mediaConfigArray = json.optJSONArray("media_config");
		if (mediaConfigArray != null) {
			// Only the first element of media_config is read.
			JSONObject object = mediaConfigArray.optJSONObject(0);
			if (object != null) {
				mediaScore = object.optInt("score");
				mediaId = object.optString("media_id");
			}
		}
		JSONArray timesConfigArray = json.optJSONArray("times_config");
		if (timesConfigArray != null) {
			JSONObject object = timesConfigArray.optJSONObject(0);
			if (object != null) {
				// An object without a "times" key gives a limit of 10.
				timesLimit = object.optInt("times", 10);
			} else {
				timesLimit = -1;
			}
		} else {
			timesLimit = -1;
		}
		JSONArray lightConfigArray = json.optJSONArray("light_config");
		if (lightConfigArray != null) {
			int startWeight = 0;
			for (int i = 0; i < lightConfigArray.length(); i++) {
				JSONObject object = lightConfigArray.optJSONObject(i);
				LightConfig light = new LightConfig(object);
				light.startWeight = startWeight;
				lightRateSum += light.rate;
				startWeight += light.rate;
				lightConfigs.add(light);
			}
			for (LightConfig light : lightConfigs) {
				light.weightPercent = (int) (1.0f * light.rate / lightRateSum * 100f + 0.5f);
				light.startPercent = (int) (1.0f * light.startWeight / lightRateSum * 100f + 0.5f);
			}
		}
		JSONArray prizeDescArray = json.optJSONArray("prize_desc");
		if (prizeDescArray != null) {
			for (int i = 0; i < prizeDescArray.length(); i++) {
				JSONObject object = prizeDescArray.optJSONObject(i);
				PrizeDesc prizeDesc = new PrizeDesc(object);
				prizeDescs.add(prizeDesc);
				prizeDescMap.put(prizeDesc.prizeType, prizeDesc);
			}
		}
		JSONObject prizeResObject = json.optJSONObject("prize_res");
		if (prizeResObject != null) {
			for (PrizeDesc prizeDesc : prizeDescs) {
				int type = prizeDesc.prizeType;
				ArrayList<PrizeRes> prizeResArray = new ArrayList<CoinConfig.PrizeRes>();
				// Each described type gets a list, empty when "prize_<type>" is missing, so
				// getPrizeRes returns null only for types that had no description.
				JSONArray array = prizeResObject.optJSONArray("prize_" + type);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						prizeResArray.add(new PrizeRes(object));
					}
				}
				prizeResMap.put(type, prizeResArray);
			}
		}
		JSONArray firstPrizeArray = json.optJSONArray("first_prize");
		if (firstPrizeArray != null) {
			if (firstPrizeArray.length() > 0) {
				JSONObject object = firstPrizeArray.optJSONObject(0);
				firstPrizeScore = object.optInt("score");
			}
		}
		JSONArray turnTimeArray = json.optJSONArray("turn_time");
		if (turnTimeArray != null) {
			if (turnTimeArray.length() > 0) {
				JSONObject object = turnTimeArray.optJSONObject(0);
				double time = object.optDouble("time");
				// Seconds to milliseconds, e.g. 2.5 becomes 2500; a missing "time" gives NaN,
				// which casts to 0, so getTurnTime falls back to 3000.
				turnTime = (long) (time * 1000);
			}
		}
		JSONArray signRemindArray = json.optJSONArray("sign_remind");
		LogUtils.e("xyz", "switch:" + signRemindArray);
		if (signRemindArray != null && signRemindArray.length() > 0) {
			JSONObject object = signRemindArray.optJSONObject(0);
			// Any nonzero "sign" turns reminders on; a missing or empty array turns them off,
			// overriding the true set earlier.
			signRemind = object.optInt("sign") != 0;
		} else {
			signRemind = false;
		}
		JSONArray appCountdownArray = json.optJSONArray("app_countdown");
		if (appCountdownArray != null) {
			if (appCountdownArray.length() > 0) {
				JSONObject object = appCountdownArray.optJSONObject(0);
				double time = object.optDouble("time");
				appCountdown = (long) (time * 1000);
			}
		}
		// A missing, zero or negative countdown becomes 180000 ms, three minutes; NaN from a
		// missing "time" also casts to 0 and takes this default.
		if (appCountdown <= 0) {
			appCountdown = 180000;
		}
		LogUtils.e("xyz", "" + json.opt("integral_sort"));
		JSONArray integral_sort = json.optJSONArray("integral_sort");
		if (integral_sort != null) {
			if (integral_sort.length() > 0) {
				Map<AwardViewType, Integer> sortMap = new HashMap<AwardViewType, Integer>();
				for (int i = 0; i < integral_sort.length(); i++) {
					JSONObject object = integral_sort.optJSONObject(i);
					int service_type = object.optInt("service_type");
					// Only service types 1 to 5 are mapped; others are ignored, and a repeated
					// type keeps its last sort value.
					switch (service_type) {
					case 1:
						sortMap.put(AwardViewType.SLOT_MACHINE, object.optInt("sort"));
						break;
					case 2:
						sortMap.put(AwardViewType.SIGN_IN, object.optInt("sort"));
						break;
					case 3:
						sortMap.put(AwardViewType.GABBLE_GAME, object.optInt("sort"));
						break;
					case 4:
						sortMap.put(AwardViewType.APP_DOWNLOAD, object.optInt("sort"));
						break;
					case 5:
						sortMap.put(AwardViewType.VIDEO, object.optInt("sort"));
						break;
					}
				}
				List<Map.Entry<AwardViewType, Integer>> infoIds = new ArrayList<Map.Entry<AwardViewType, Integer>>(sortMap.entrySet());

				// Orders services by ascending sort value; ties keep the HashMap's iteration
				// order, which is not defined.
				Collections.sort(infoIds, new Comparator<Map.Entry<AwardViewType, Integer>>() {
					public int compare(Map.Entry<AwardViewType, Integer> o1, Map.Entry<AwardViewType, Integer> o2) {
						return (o1.getValue() - o2.getValue());
					}
				});
				// Replaces the initial empty order only when integral_sort has entries, otherwise
				// getServiceOrder supplies the default.
				serviceOrder.clear();
				for (Map.Entry<AwardViewType, Integer> entry : infoIds) {
					serviceOrder.add(entry.getKey());
				}
			}
		}

		JSONObject push_content = json.optJSONObject("push_content");
		if (push_content != null) {
			LogUtils.i("xyz", "push:" + push_content);
			pushContent = new PushContent(push_content);
		}

		JSONArray abTypeArray = json.optJSONArray("ab_type");
		boolean iconStyleTypeA = false;
		if (abTypeArray != null) {
			if (abTypeArray.length() > 0) {
				JSONObject obj = abTypeArray.optJSONObject(0);
				String type = obj.optString("type");
				// "a" or "A" selects style A; any other value, or no ab_type at all, leaves
				// abTypeB true.
				if ("A".equals(type.toUpperCase())) {
					iconStyleTypeA = true;
				}
			}
		}
		abTypeB = !iconStyleTypeA;
		// Collects prize types that have at least one matching description; these decide what the
		// two pruning passes below keep.
		HashSet<Integer> avaiableTypes = new HashSet<Integer>();
		for (PrizeRate prizeRate : prizes) {
			for (PrizeDesc desc : prizeDescs) {
				if (prizeRate.type == desc.prizeType) {
					avaiableTypes.add(prizeRate.type);
					break;
				}
			}
		}
		// Iterates a copy so removing from prizes does not disturb the loop.
		ArrayList<PrizeRate> prizeTemps = new ArrayList<PrizeRate>(prizes);
		for (PrizeRate prizeRate : prizeTemps) {
			if (!avaiableTypes.contains(prizeRate.type) && prizeRate.type != 1) {
				LogUtils.i("xyz", "出现冗余，从奖品中移除：" + prizeRate.type);
				prizes.remove(prizeRate);
			}
		}
		ArrayList<PrizeDesc> prizeDescTemps = new ArrayList<PrizeDesc>(prizeDescs);
		for (PrizeDesc prizeDesc : prizeDescTemps) {
			if (!avaiableTypes.contains(prizeDesc.prizeType) && prizeDesc.prizeType != 1) {
				LogUtils.i("xyz", "出现冗余，从描述中移除：" + prizeDesc.prizeType);
				prizeDescs.remove(prizeDesc);
				prizeDescMap.remove(prizeDesc.prizeType);
			}
		}
		// Rebuilds prizes in their original order; a non-type-1 prize is added once per matching
		// description, so a description type listed twice adds the prize twice.
		ArrayList<PrizeRate> prizeFinals = new ArrayList<PrizeRate>();
		for (PrizeRate prizeRate : prizes) {
			if (prizeRate.type == 1) {
				prizeFinals.add(prizeRate);
			} else {
				for (PrizeDesc prizeDesc : prizeDescs) {
					if (prizeDesc.prizeType == prizeRate.type) {
						prizeFinals.add(prizeRate);
					}
				}
			}
		}
		prizes.clear();
		prizes.addAll(prizeFinals);
		// Recomputed because pruning shifted indices; the first pass set minScoreIndex against the
		// unpruned list.
		minScore = Integer.MAX_VALUE;
		for (int i = 0; i < prizes.size(); i++) {
			PrizeRate prize = prizes.get(i);
			if (prize.type == 1) {
				if (prize.score < minScore) {
					minScore = prize.score;
					minScoreIndex = i;
				}
			}
		}
	}

	public static class PushContent {
		public int startTime;
		public int endTime;
		public String icon;
		public String title;
		public String desc;
		public int serviceType;
		public AwardViewType awardType;
		private Random random = new Random();

		public PushContent(JSONObject object) {
			startTime = object.optInt("start_time");
			endTime = object.optInt("end_time");
			icon = object.optString("icon");
			title = object.optString("title");
			desc = object.optString("desc");
			serviceType = object.optInt("service_type");
			switch (serviceType) {
			case 1:
				awardType = AwardViewType.SLOT_MACHINE;
				break;
			case 2:
				awardType = AwardViewType.SIGN_IN;
				break;
			case 3:
				awardType = AwardViewType.GABBLE_GAME;
				break;
			case 4:
				awardType = AwardViewType.APP_DOWNLOAD;
				break;
			case 5:
				awardType = AwardViewType.VIDEO;
				break;
			}
		}

		/**
		 * Returns a delay in milliseconds inside the [startTime, endTime) window of hours: with 8
		 * and 10, nextInt(2) gives 0 or 1, plus 8 plus a fraction below 1, so 8 to just under 10
		 * hours, times 3600000. When endTime is not after startTime, the window is one hour from
		 * startTime.
		 */
		public long randomDelay() {
			// Reseeding from the clock on each call makes two calls in the same millisecond return
			// the same delay.
			random.setSeed(System.currentTimeMillis());
			int deltaHour = endTime - startTime;
			if (deltaHour <= 0) {
				deltaHour = 1;
			}
			return (long) ((random.nextInt(deltaHour) + startTime + random.nextFloat()) * 60 * 60 * 1000);
		}
	}

	public static class PrizeDesc {
		public int prizeType;
		public String title;
		public String banner;
		public String icon;
		public String desc1;
		public String desc2;
		public String url;

		public PrizeDesc(JSONObject object) {
			title = object.optString("title");
			icon = object.optString("icon");
			banner = object.optString("banner");
			desc1 = object.optString("desc1");
			desc2 = object.optString("desc2");
			url = object.optString("url");
			prizeType = object.optInt("type");
		}
	}

	public static class LightConfig {
		public float startTime;
		public int rate;
		public int weightPercent;
		public int startWeight;
		public int startPercent;

		public LightConfig(JSONObject object) {
			startTime = (float) object.optDouble("start_time");
			rate = object.optInt("rate");
		}
	}

	public static class GameConfig {
		public float startValue;
		public float endValue;
		public int rate;
		public int weightPercent;
		public int startWeight;
		public int startPercent;

		public GameConfig(JSONObject object) {
			// t1 and t2 are the bounds of this entry's range; the constructor folds them into
			// minStartValue and maxEndValue.
			startValue = (float) object.optDouble("t1");
			endValue = (float) object.optDouble("t2");
			rate = object.optInt("rate");
		}
	}

	public static class PrizeRes {
		public String pkgName;
		public String icon;
		public String banner;
		public String name;
		public String desc;
		public long mapId;

		public PrizeRes(JSONObject object) {
			pkgName = object.optString("pkgname");
			icon = object.optString("icon");
			name = object.optString("name");
			desc = object.optString("desc");
			banner = object.optString("banner");
			mapId = object.optLong("mapid");
		}
	}

	public static class PrizeRate {
		public int type;
		public int score;
		public int rate;
		public int weightPercent;
		public int startWeight;
		public int startPercent;

		public PrizeRate(JSONObject json) {
			type = json.optInt("type");
			score = json.optInt("score");
			rate = json.optInt("rate");
		}

		/**
		 * Also registers this prize in prizeByTimes under each token of the "times" string, e.g.
		 * "3,5" gives keys "3" and "5"; tokens are not trimmed, so " 5" does not match 5.
		 */
		public PrizeRate(JSONObject json, HashMap<String, PrizeRate> prizeByTimes) {
			this(json);
			String times = json.optString("times");
			LogUtils.i("xyz", type + " : " + times);
			if (!TextUtils.isEmpty(times)) {
				String[] split = times.split(",");
				if (split != null) {
					for (String timesDelta : split) {
						prizeByTimes.put(timesDelta, this);
					}
				}
			}
		}

		/**
		 * Used for day-8 sign prizes, which have no "times" field.
		 */
		public PrizeRate(int type, int score, int rate) {
			this.type = type;
			this.score = score;
			this.rate = rate;
		}
	}

	/**
	 * Returns the stored list itself, so callers share it with this object.
	 */
	public ArrayList<GameConfig> getGameConfigs() {
		return gameConfigs;
	}

	public ArrayList<LightConfig> getLightConfigs() {
		return lightConfigs;
	}

	/**
	 * Falls back to the -1 entry for any playNum without its own rate; the constructor guarantees
	 * that entry, so unboxing never meets null.
	 */
	public int getWinRate(int playNum) {
		Integer rate = winRates.get(playNum);
		if (rate == null) {
			rate = winRates.get(-1);
		}
		return rate;
	}

	/**
	 * Returns null for a type that had no description when prize_res was parsed, or when prize_res
	 * was absent.
	 */
	public ArrayList<PrizeRes> getPrizeRes(int prizeType) {
		return prizeResMap.get(prizeType);
	}

	public Set<Integer> getPrizeResIds() {
		return prizeResMap.keySet();
	}

	/**
	 * Returns null for day 8 and for any day not configured.
	 */
	public int[] getSignConfig(int count) {
		return signConfigMap.get(count);
	}

	public int getMediaScore() {
		return mediaScore;
	}

	/**
	 * The pruned list; getMinScoreIndex indexes into it.
	 */
	public ArrayList<PrizeRate> getPrizes() {
		return prizes;
	}

	public int getTimesLimit() {
		return timesLimit;
	}

	/**
	 * Index of the lowest-scoring type-1 prize in getPrizes, or -1 when there is none.
	 */
	public int getMinScoreIndex() {
		return minScoreIndex;
	}

	public ArrayList<PrizeRate> getSignPrizes() {
		return signPrizes;
	}

	/**
	 * -1 when no type-1 day-8 sign prize exists.
	 */
	public int getSignMinScore() {
		return signMinScore;
	}

	public String getMediaId() {
		return mediaId;
	}

	public PrizeDesc getPrizeDesc(int type) {
		return prizeDescMap.get(type);
	}

	public float getMaxEndValue() {
		return maxEndValue;
	}

	public float getMinStartValue() {
		return minStartValue;
	}

	public int getFirstPrizeScore() {
		return firstPrizeScore;
	}

	/**
	 * Fills the stored order with a default when it is empty, then returns a copy, so changes to
	 * the result do not alter the stored order.
	 */
	public CopyOnWriteArrayList<AwardViewType> getServiceOrder() {
		if (serviceOrder.size() == 0) {
			serviceOrder.add(AwardViewType.SLOT_MACHINE);
			serviceOrder.add(AwardViewType.VIDEO);
			serviceOrder.add(AwardViewType.SIGN_IN);
			serviceOrder.add(AwardViewType.GABBLE_GAME);
			serviceOrder.add(AwardViewType.APP_DOWNLOAD);
		}
		return new CopyOnWriteArrayList<AwardViewType>(serviceOrder);
	}

	public long getAppCountdown() {
		return appCountdown;
	}

	/**
	 * Falls back to 3000 ms when turn_time is missing or not positive.
	 */
	public long getTurnTime() {
		return turnTime > 0 ? turnTime : 3000;
	}

	public boolean isSignRemind() {
		return signRemind;
	}

	/**
	 * Null when the JSON had no push_content object.
	 */
	public PushContent getPushContent() {
		return pushContent;
	}

	/**
	 * Looks the count up as a string key, e.g. 5 matches a prize whose "times" held the token "5";
	 * returns null when none does.
	 */
	public PrizeRate getPrizeRateByTimes(int times) {
		return prizeByTimes.get("" + times);
	}

	public boolean isAbTypeB() {
		return abTypeB;
	}
}
