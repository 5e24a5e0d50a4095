/*
 * Manages gifts of game items between Facebook friends: checks that the player holds enough items,
 * deducts them when envelopes go out, and credits them when gift beans come in. Counts are read
 * from and written to SpeciesPreferences or EggPreferences, picked by GiftType. GiftEnvelop builds
 * the outgoing request parameters as title, message, comma-joined receiver ids and a JSON data
 * string. GiftBean parses incoming requests back into a sender, request id and the same type/code
 * pair. A single fixed-id notification is shown or cancelled on the main thread to announce
 * received gifts.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGiftReceiveListActivity;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookContext;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity.ICallbackAuthorization;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity.ICallbackFriendsLoaded;
import com.sytadex.go.dynamicscreen.egg.model.GraphObject;
import com.sytadex.go.dynamicscreen.egg.model.GraphUser;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Utility {
	public static final String OBJECT_ID_PROPERTY = "0001";
	public static final String OBJECT_ID_SPECIES = "0002";
	public static final String REQUEST_PATH = "/me/apprequests";
	/**
	 * Permission name passed to FacebookContext.isConnected when checking whether the player is
	 * connected.
	 */
	private static final String PERMISSION = "publish_actions";
	
	/**
	 * Fixed id, so each showNotification replaces the previous gift notification and
	 * hideNotification cancels that same one.
	 */
	private static final int NOTIFICATION_ID = 1;

	private Utility() {
	}
	
	static boolean isFacebookConnected(){
		return FacebookContext.getInstance().isConnected(PERMISSION);
	}
	
	/**
	 * Reports success at once without looking at the context or the connection state; with a null
	 * callback nothing happens.
	 */
	public static void connectFacebook(Context context, ICallbackAuthorization callback){
		if (callback != null){
			callback.onSuccess();
		}
	}
	
	/**
	 * Returns the friends already held by FacebookContext synchronously; when none are cached it
	 * starts FacebookHomeActivity to load them and reports the outcome later through a wrapper.
	 */
	public static void fetchFacebookFriends(Context context, final ICallbackFriendsLoaded callback){
		List<GraphUser> friends = FacebookContext.getInstance().getMyFriends();
		if (friends == null) {
			// The wrapper forwards each outcome to the caller's callback and drops it when that
			// callback is null.
			ICallbackFriendsLoaded icallback = new ICallbackFriendsLoaded() {
				
				@Override
				public void onSuccess(List<GraphUser> list) {
					if (callback != null) {
						callback.onSuccess(list);
					}
				}
				
				@Override
				public void onFailed(String msg) {
					if (callback != null) {
						callback.onFailed(msg);
					}
				}
				
				@Override
				public void onCanceled() {
					if (callback != null) {
						callback.onCanceled();
					}
				}
			};
			FacebookHomeActivity.startActivityLoadFriends(context, icallback);
		} else {
			if (callback != null) {
				callback.onSuccess(friends);
			}
		}
	}
	
	/**
	 * Credits one unit per bean; beans of the notification types match no case and change nothing.
	 */
	static void processGift(List<GiftBean> beans){
		SpeciesPreferences speciesPrefs = new SpeciesPreferences(GameHelper.getContext());
        EggPreferences eggPrefs = new EggPreferences(GameHelper.getContext());
        for (GiftBean bean : beans){
            switch (bean.getmType()) {
            case TYPE_SPECIES:
                speciesPrefs.addCount(bean.getmCode(), 1);
                break;
            case TYPE_PROPERTY:
                eggPrefs.addInt(bean.getmCode(), 1);
                break;
            }
        }
	}
	
	/**
	 * Wraps one envelope in a set so both overloads share a single deduction path.
	 */
	static void consumeMeterials(GiftEnvelop envelop){
		HashSet<GiftEnvelop> list = new HashSet<>();
		list.add(envelop);
		consumeMeterials(list);
	}
	
	static void consumeMeterials(HashSet<GiftEnvelop> envelops){
        SpeciesPreferences speciesPrefs = new SpeciesPreferences(GameHelper.getContext());
        EggPreferences eggPrefs = new EggPreferences(GameHelper.getContext());
		for (GiftEnvelop envelop : envelops){
			// One unit is deducted per receiver, e.g. a species envelope to 3 friends subtracts 3
			// from that species' count.
			int receiverCount = envelop.getReceivers().size();
			switch (envelop.getmType()) {
            case TYPE_SPECIES:
                speciesPrefs.subtractCount(envelop.getmCode(), receiverCount);
                break;
            case TYPE_PROPERTY:
                eggPrefs.subtractInt(envelop.getmCode(), receiverCount);
                break;
            }
		}
	}
	
	/**
	 * Returns false for a null envelope; types other than species and property are not checked and
	 * return true.
	 */
	static boolean isMeterialsEnough(GiftEnvelop envelop){
		if (envelop == null) return false;
		int receiverCount = envelop.getReceivers().size();
		GiftType type = envelop.getmType();
		String code = envelop.getmCode();
		int materailsOwned = 0;
		switch (type) {
        case TYPE_SPECIES:
        	SpeciesPreferences splPrefs = new SpeciesPreferences(GameHelper.getContext());
        	materailsOwned = splPrefs.getCount(code, 0);
        	// Uses >= so the player must keep at least one item: with 3 receivers and 3 owned this
        	// returns false, while 4 owned passes.
        	if (receiverCount >= materailsOwned){
        		Log.d("fb_gift", "receiverCount = " + receiverCount + ", speciesOwned = " + materailsOwned);
        		return false;
        	}
            break;
        case TYPE_PROPERTY:
        	EggPreferences prpPrefs = new EggPreferences(GameHelper.getContext());
        	materailsOwned = prpPrefs.getInt(code, 0);
        	if (receiverCount >= materailsOwned){
        		Log.d("fb_gift", "receiverCount = " + receiverCount + ", propsOwned = " + materailsOwned);
        		return false;
        	}
            break;
        }
		return true;
	}
	
	/**
	 * Unlike the single-envelope check, this sums demand per type and code first, so several
	 * envelopes for the same item are checked together.
	 */
	static boolean isMeterialsEnough(List<GiftEnvelop> envelops){
		if ((envelops == null) || (envelops.isEmpty())) return false;
		boolean can = true;
		HashMap<GiftType, HashMap<String, Integer>> giftMap = new HashMap<>();
		for (GiftEnvelop envelop : envelops){
			GiftType type = envelop.getmType();
			String code = envelop.getmCode();
			int receiverCount = envelop.getReceivers().size();
			HashMap<String, Integer> mapInner = giftMap.get(type);
			if (mapInner == null){
				mapInner = new HashMap<>();
				giftMap.put(type, mapInner);
			}
			Integer giftCount = mapInner.get(code);
			// First envelope for this code sets the demand; later ones add to it, e.g. envelopes
			// with 2 and 3 receivers give a demand of 5.
			if (giftCount == null){
				mapInner.put(code, receiverCount);
			}else{
				giftCount = giftCount + receiverCount;
				mapInner.put(code, giftCount);
			}
		}
		Set<GiftType> types = giftMap.keySet();
		SpeciesPreferences splPrefs = new SpeciesPreferences(GameHelper.getContext());
		EggPreferences prpPrefs = new EggPreferences(GameHelper.getContext());
		for (GiftType type : types){
			HashMap<String, Integer> countMap = giftMap.get(type);
			switch (type) {
            case TYPE_SPECIES:
            	Set<String> splCodes = countMap.keySet();
            	for (String splC : splCodes){
            		int countD = countMap.get(splC);
            		int materailsOwned = splPrefs.getCount(splC, 0);
    				// Same >= rule as the single-envelope check: a demand of 5 against 5 owned
    				// fails.
    				if (countD >= materailsOwned){
    					can = false;
    					// This break leaves only the loop over codes; the check after the switch
    					// then stops the loop over types.
    					break;
    				}
            	}
                break;
            case TYPE_PROPERTY:
            	Set<String> prpCodes = countMap.keySet();
            	for (String prpC : prpCodes){
            		int countD = countMap.get(prpC);
            		int materailsOwned = prpPrefs.getInt(prpC, 0);
    				if (countD >= materailsOwned){
    					can = false;
    					break;
    				}
            	}
                break;
            }
			if (can){
				continue;
			}else{
				break;
			}
		}
		return can;
	}
	
	/**
	 * Posted to the main looper so the notification and sound are handled on the UI thread
	 * whichever thread calls this.
	 */
	static void showNotification() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressLint("NewApi")
			@Override
            public void run() {
                Context context = GameHelper.getContext();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent myIntent = new Intent(context, FBGiftReceiveListActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT keeps one pending intent for this activity and refreshes its
                // extras on each call.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = null;
                // Below API 11 no builder is used, the notification stays null and the method
                // returns without notifying or playing a sound.
                if (Build.VERSION.SDK_INT >= 11) {
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setSmallIcon(R.drawable.epm_icon_small)
                            .setTicker(context.getString(R.string.gift_notification_tick))
                            .setContentText(context.getString(R.string.gift_notification_content_text))
                            .setContentIntent(pendingIntent);
                    // getNotification serves API 11 to 15; build is used from API 16.
                    if (Build.VERSION.SDK_INT < 16)
                        notification = builder.getNotification();
                    else {
                        notification = builder.build();
                    }
                }
                if (notification == null) return;
                // close caused when touch
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                manager.notify(NOTIFICATION_ID, notification);
                // The sound plays only when the player's sound setting is on.
                if (StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()) 
                    SoundPlayer.getInstance(GameHelper.getContext()).playSound(101, 0);
            }
        });
    }

    /**
     * Also posted to the main looper, so a cancel queued after a show runs after it.
     */
    static void hideNotification() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) GameHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(NOTIFICATION_ID);
            }
        });
    }
	
	public enum ErrorType {
		ERROR_METERAILS_NOT_ENOUGH, ERROR_FAILED_CREATE_BEAN, ERROR_FAILDE_PARSE_BEAN, 
		ERROR_FACEBOOK_INNER, ERROR_FACEBOOK_NOT_CONNECTED, ERROR_NETWORK, ERROR_UNKONW
	}
	
	/**
	 * Shared type, code and message of sent and received gifts, plus the keys used in request
	 * parameters and data JSON.
	 */
	private static class GiftBase{
		protected String mCode;
        protected GiftType mType;
        protected String mMessage;
        protected static final String DATA_KEY_CODE = "data_key_code";
        protected static final String DATA_KEY_GIFTTYPE = "data_key_gifttype";
        protected static final String FROM_KEY_NAME = "name";
        protected static final String FROM_KEY_ID = "id";
        protected static final String PARAM_TITLE = "title";
        protected static final String PARAM_MESSAGE = "message";
        protected static final String PARAM_TO = "to";
        protected static final String PARAM_DATA = "data";
        protected static final String COMMA = ",";
        protected static final String PARAM_ID = "id";
        protected static final String PARAM_FROM = "from";
        protected static final String PARAM_CREATED_TIME = "created_time";
        
        GiftBase(){}
        
        /**
         * Two gifts match only when both the enum type and the code are equal; a null argument
         * gives false.
         */
        boolean compareType(GiftBase gift){
			if (gift == null) return false;
			boolean ret = false;
			GiftType type2 = gift.getmType();
			String code2 = gift.getmCode();
			if ((mType == type2) && (code2.equals(mCode))){
				ret = true;
			}
			return ret;
		}
        
        public String getmCode() {
			return mCode;
		}

		public GiftType getmType() {
			return mType;
		}

		public String getMessage() {
			return mMessage;
		}
	}
	
	public static class GiftBean extends GiftBase implements Serializable{
		private FbUser mSender;
		private String mRequestId;
		private String mCreatedTime;
		private boolean mIsNew;
		
		/**
		 * Reads the data JSON written by genDataJsonString; a missing type key throws and returns
		 * false, as do an unknown type code and an empty item code. Fields are set only on
		 * success.
		 */
		private boolean parserData(JSONObject object){
			try {
				String indexStr = object.getString(DATA_KEY_GIFTTYPE);
				GiftType type = GiftType.get(indexStr);
				String code = object.optString(DATA_KEY_CODE);
				if ((type == null) || (TextUtils.isEmpty(code))){
					return false;
				}else{
					mType = type;
					mCode = code;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		/**
		 * Matches two received gifts by their request id.
		 */
		boolean compareRequestId(GiftBean bean){
			if (bean == null) return false;
			return mRequestId.equals(bean.getRequestId());
		}
		
        /**
         * Builds a bean from a graph object whose data property holds a JSON string. Any failure,
         * such as a missing sender object, a wrong cast or bad JSON, is caught and gives null.
         */
        static GiftBean create(GraphObject object){
			if (object == null) return null;
			GiftBean gift = null;
			try {
				String id = (String)object.getProperty(PARAM_ID);
				JSONObject fromObj = (JSONObject)object.getProperty(PARAM_FROM);
				FbUser sender = FbUser.create(fromObj.optString(FROM_KEY_ID), fromObj.optString(FROM_KEY_NAME));
				// A sender needs both a non-empty id and name; without it, or without a request
				// id, no bean is made.
				if ((sender == null) || TextUtils.isEmpty(id)){
					return null;
				} else {
					gift = new GiftBean();
					gift.mSender = sender;
					gift.mRequestId = id;
					gift.mCreatedTime = (String)object.getProperty(PARAM_CREATED_TIME);
					gift.mMessage = (String)object.getProperty(PARAM_MESSAGE);
					// The bean is discarded unless its data yields a known type and a non-empty
					// code.
					if (!gift.parserData(new JSONObject((String)object.getProperty(PARAM_DATA)))) return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				gift = null;
			}
			return gift;
		}
		
		/**
		 * Same rules as the graph-object version, except that the sender and data are read as JSON
		 * strings and missing string fields become empty strings rather than null.
		 */
		static GiftBean create(JSONObject object){
			if (object == null) return null;
			GiftBean gift = null;
			try {
				String id = object.optString(PARAM_ID);
				// A missing from field gives an empty string, the JSONObject constructor throws,
				// and the catch returns null.
				JSONObject fromObj = new JSONObject(object.optString(PARAM_FROM));
				FbUser sender = FbUser.create(fromObj.optString(FROM_KEY_ID), fromObj.optString(FROM_KEY_NAME));
				if ((sender == null) || TextUtils.isEmpty(id)){
					return null;
				} else {
					gift = new GiftBean();
					gift.mSender = sender;
					gift.mRequestId = id;
					gift.mCreatedTime = object.optString(PARAM_CREATED_TIME);
					gift.mMessage = object.optString(PARAM_MESSAGE);
					if (!gift.parserData(new JSONObject(object.optString(PARAM_DATA)))) return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				gift = null;
			}
			return gift;
		}

		public String getRequestId() {
			return mRequestId;
		}

		public String getCreatedTime() {
			return mCreatedTime;
		}

		public FbUser getmSender() {
			return mSender;
		}
		
		public boolean isNew() {
			return mIsNew;
		}

		public void setIsNew(boolean isnew) {
			this.mIsNew = isnew;
		}
	}
	
	public static class GiftEnvelop extends GiftBase{
		private HashSet<FbUser> mReceivers;
		
		private GiftEnvelop(){
		}
		
		/**
		 * Comma-joined receiver ids in the HashSet's iteration order, so the order can differ from
		 * the friend list passed to create.
		 */
		private String genReceiverParam(){
			ArrayList<String> ids = new ArrayList<>();
			for (FbUser user : mReceivers){
				ids.add(user.getId());
			}
			return TextUtils.join(COMMA, ids);
		}
		
		/**
		 * Writes the item code and the type's code, the pair parserData reads back on the
		 * receiving side; on a JSON error it returns an empty string.
		 */
		private String genDataJsonString(){
			JSONObject object = new JSONObject();
			String jsonStr = "";
			try {
				object.put(DATA_KEY_CODE, mCode);
				object.put(DATA_KEY_GIFTTYPE, mType.getCode());
				jsonStr = object.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonStr;
		}
		
		/**
		 * The title comes from resources on every call; the other values come from this envelope.
		 */
		Bundle genParams(){
			Bundle params = new Bundle();
			params.putString(PARAM_TITLE, GameHelper.getContext().getString(R.string.gift_send_dialog_title));
			params.putString(PARAM_MESSAGE, mMessage);
			params.putString(PARAM_TO, genReceiverParam());
			params.putString(PARAM_DATA, genDataJsonString());
			return params;
		}
		
		HashSet<FbUser> getReceivers(){
			return mReceivers;
		}
		
		/**
		 * Returns null when any argument is missing or empty, or when no friend has both an id and
		 * a name.
		 */
		static GiftEnvelop create(GiftType type, String code, String message, List<GraphUser> fbfriends){
			if ((type == null) 
					|| (TextUtils.isEmpty(code)) 
					|| (TextUtils.isEmpty(message)) 
					|| (fbfriends == null) 
					|| (fbfriends.isEmpty())){
				return null;
			}
			GiftEnvelop envelop = new GiftEnvelop();
			envelop.mType = type;
			envelop.mCode = code;
			envelop.mMessage = message;
			HashSet<FbUser> set = new HashSet<>();
			for (GraphUser fr : fbfriends){
				FbUser user = FbUser.create(fr.getId(), fr.getName());
				// Friends lacking an id or a name are skipped rather than failing the whole
				// envelope.
				if (user == null) continue;
				set.add(user);
			}
			envelop.mReceivers = set;
			// An envelope with no valid receivers is never returned, so callers can take the
			// receiver count as at least one.
			if (envelop.mReceivers.isEmpty()) envelop = null;
			return envelop;
		}
	}
	
	public static class FbUser{
		private String mId;
		private String mName;
		
		private FbUser(String id, String name){
			mId = id;
			mName = name;
		}
		
		public String getId() {
			return mId;
		}
		public String getName() {
			return mName;
		}
		
		/**
		 * Returns null unless both id and name are non-empty; callers use this to filter out
		 * incomplete users.
		 */
		static FbUser create(String id, String name){
			if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(id))) return null;
			FbUser user = new FbUser(id, name);
			return user;
		}
	}
	
	/**
	 * Each type carries a fixed string code that is written into and read from the gift data JSON.
	 */
	public enum GiftType
	{
		TYPE_PROPERTY("1000"),
		TYPE_SPECIES("1001"),
		TYPE_NOTIFICATION_GOLD("1002"),
		TYPE_NOTIFICATION_PROPERTY("1003"),
		TYPE_NOTIFICATION_SPECIES("1004");
		
		private String mCode;
		
		GiftType(String code){
			mCode = code;
		}
		
		public String getCode(){
			return mCode;
		}
		
		/**
		 * Linear search over all constants; an unknown or null code gives null, which parserData
		 * treats as invalid data.
		 */
		public static GiftType get(String code){
			for (GiftType type : GiftType.values()){
				if (type.getCode().equals(code)){
					return type;
				}
			}
			return null;
		}
	}
}
