/*
 * Sends named game events with parameter maps to GameSdk.recordEvent and logs them. A lazily
 * created singleton offers one method per event kind. Each method clears a shared static map,
 * fills it, sends it, then logs the same name and map. The level-up, death, birth and resurrection
 * events also read level and interval from PetStateStore and attach a JSON snapshot built from
 * PetStateStore, PetNewFoodandCleanStatusBean and HomeBgBean. Because the name and map are shared
 * static fields, each call relies on no other track call running at the same time.
 */
package com.sytadex.go.dynamicscreen.egg.core;

import com.sytadex.go.dynamicscreen.egg.HomeBgBean;
import com.sytadex.go.dynamicscreen.egg.PetNewFoodandCleanStatusBean;
import com.sytadex.go.dynamicscreen.egg.PetNewFoodandCleanStatusBean.CommodityItem;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.tortetix.gamesdk.GameSdk;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    /**
     * volatile, so that the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile EventTracker instance = null;
    private static String eventName;
    /**
     * Raw map reused by every event; after a call it still holds that event's parameters until the
     * next call clears it.
     */
    private static Map eventParams = new HashMap();

    public static EventTracker getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Sends "coin_get" with the action, the amount as an int and the source.
     */
    public void trackCoinGain(String action, int num, String from) {
        eventName = "coin_get";
        eventParams.clear();
        eventParams.put("action", action);
        eventParams.put("num", num);
        eventParams.put("from", from);
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }


    /**
     * Sends "coin_cost" with the action, the amount and the item.
     */
    public void trackCoinCost(String action, int num, String item) {
        eventName = "coin_cost";
        eventParams.clear();
        eventParams.put("action", action);
        eventParams.put("num", num);
        eventParams.put("item", item);
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }

    
    /**
     * level is sent as text, while "coin" stays the int returned by getInterval; "item" carries
     * the JSON snapshot object.
     */
    public void trackLevelUp() {
        JSONObject bag = buildStateJson();
        int level = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
        int coin = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
        eventName = "level_up";
        eventParams.clear();
        eventParams.put("level", String.valueOf(level));   //level
        eventParams.put("coin", coin);//coin
        eventParams.put("item", bag);
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }

  
    /**
     * Same parameter layout as trackLevelUp, sent under the name "death".
     */
    public void trackDeath() {
        JSONObject bag = buildStateJson();
        int level = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
        int coin = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
        eventName = "death";
        eventParams.clear();
        eventParams.put("level", String.valueOf(level));   //level
        eventParams.put("coin", coin);//coin
        eventParams.put("item", bag);
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }

   
    /**
     * Same layout under "birth"; here level and interval are read before the snapshot is built.
     */
    public void trackBirth() {
        int level = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
        int coin = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
        JSONObject bag = buildStateJson();
        eventName = "birth";
        eventParams.clear();
        eventParams.put("level", String.valueOf(level));   //level
        eventParams.put("coin", coin);//coin
        eventParams.put("item", bag);
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }


    public void trackResurrection() {
        int level = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
        int coin = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
        JSONObject bag = buildStateJson();
        eventName = "resurrection";
        eventParams.clear();
        eventParams.put("level", String.valueOf(level));   //level
        eventParams.put("coin", coin);//coin
        eventParams.put("item", bag);
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }


    /**
     * The event name comes from the argument; for example, tab "shop" gives "tab_shop", with the
     * single parameter action=click.
     */
    public void trackTabClick(String tab) {
        eventName = "tab_" + tab;
        eventParams.clear();
        eventParams.put("action", "click");
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }

  
    /**
     * time arrives in milliseconds and is sent as whole seconds by integer division; for example,
     * 65500 becomes 65.
     */
    public void trackPlayGame(String game, long time, int coin) {
        eventName = "play_game";
        eventParams.clear();
        eventParams.put("game", game);
        eventParams.put("time", time / 1000);
        eventParams.put("coin", coin);
        sendEvent(eventName, eventParams);
        Logger.d(("name:" + eventName + ",map:" + eventParams));
    }

    private void sendEvent(String eventName, Map eventParams) {
        GameSdk.recordEvent(eventName, eventParams);
    }



    /**
     * Gathers item counts and decoration flags into one JSON object, under keys fixed in this
     * method. If a put throws JSONException, the remaining entries are skipped and the partly
     * filled object is still returned.
     */
    private JSONObject buildStateJson() {
        JSONObject states = new JSONObject();
        PetStateStore st = PetStateStore.getInstance(GameHelper.getContext());
        PetNewFoodandCleanStatusBean pt = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext());
        HomeBgBean hb = HomeBgBean.getInstance(GameHelper.getContext());
        try {
            states.put("10013", st.getCookieCount());
            states.put("10014", st.getMilkCount());
            states.put("10016", st.getBatheCount());
            states.put("10015", st.getSweepCount());
            states.put("10017", st.getGameCount());
            states.put("10018", st.getPillCount());

            states.put("30033", pt.getItemCount(CommodityItem.DRUG_TREAT_LV6));
            states.put("30034", pt.getItemCount(CommodityItem.DRUG_TREAT_LV16));
            states.put("30015", pt.getItemCount(CommodityItem.FOOD_APPLE));
            states.put("30013", pt.getItemCount(CommodityItem.FOOD_BOBAN));
            states.put("30017", pt.getItemCount( CommodityItem.FOOD_CAKE));
            states.put("30016", pt.getItemCount(CommodityItem.FOOD_JUICE));
            states.put("30014", pt.getItemCount(CommodityItem.FOOD_SANDWICHES));
            states.put("30020", pt.getItemCount(CommodityItem.FOOD_HAMBURGER));
            states.put("30021", pt.getItemCount(CommodityItem.FOOD_FRIES));
            states.put("30022", pt.getItemCount(CommodityItem.FOOD_ICECREAM));
            states.put("30023", pt.getItemCount( CommodityItem.FOOD_PEACHES));
            states.put("30018", pt.getItemCount( CommodityItem.CLEAN_TOWEL));

            states.put("20001", hb.isBg1());
            states.put("20201", hb.isSofa1());
            states.put("20202", hb.isSofa2());
            states.put("20203", hb.isSofa3());
            states.put("20002", hb.isBg2());
            states.put("20003", hb.isBg3());
            states.put("20101", hb.isFloor1());
            states.put("20102", hb.isFloor2());
            states.put("20103", hb.isFloor3());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return states;
    }
      /**
       * Private, so instances come only through getInstance.
       */
      private EventTracker() {
    }
  
}
