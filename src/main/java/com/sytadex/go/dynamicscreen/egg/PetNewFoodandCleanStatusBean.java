package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;

import com.sytadex.go.dynamicscreen.egg.data.FoodCleanStatusStore;

import java.util.HashMap;
import java.util.Observable;

/**
 * Singleton store of the pet stage and item counts. Counts are kept in memory as strings keyed by
 * the decimal item code, and each change is also written to FoodCleanStatusStore.
 */
public class PetNewFoodandCleanStatusBean extends Observable {
	private static PetNewFoodandCleanStatusBean instance = null;

	private int petStage;

	private HashMap<String, String> itemCounts = new HashMap<String, String>();

	private FoodCleanStatusStore dbHelper;



	private PetNewFoodandCleanStatusBean(Context context) {
		dbHelper = new FoodCleanStatusStore(
				context);

		// Must run before the switch, because the switch reads the stage that loadState fills in.
		// When key 30001 is absent, petStage keeps its default of 0.
		loadState();
		
		// stages 1-4 are kept as loaded, anything else starts over
		switch (petStage){
		// Falls through to the break. resetItems then leaves the stage at 1, so a stored 0 becomes
		// 1 with every count zeroed.
		case 0 :
			resetItems(); 
		case 1 :			
		case 2 :
		case 3 :
		case 4 :
			break;
		default :
			// Any other stored value gets the same treatment as 0 and also ends at stage 1.
			petStage = 0;
			resetItems();  
			break;
		}
		
	}
	
	
	/**
	 * Sets the stage to 1 and writes 0 for every item. Each setItemCount call persists the value
	 * and notifies observers, so observers hear one change per item.
	 */
	public void resetItems(){
		setPetStage(1);

		CommodityItem[] items = com.sytadex.go.dynamicscreen.egg.PetNewFoodandCleanStatusBean.CommodityItem.values();

		for (int i = 0; i < items.length; i++) {
			setItemCount(items[i], 0);
		}
	}
	
	/**
	 * Order matters here: resetItems writes stage 1, and it is then overwritten with 0.
	 */
	public void reset(){
		resetItems();
		setPetStage(0);
	}
	
	

	// the stage is stored under key 30001 next to the item counts
	public void setPetStage(int petStage) {
		this.petStage = petStage;
		dbHelper.setStatus(30001, this.petStage);
	}
	

	/**
	 * The context is used only on the first call, when the store is created.
	 */
	public static synchronized PetNewFoodandCleanStatusBean getInstance(
			Context context) {
		if (instance == null) {
			instance = new PetNewFoodandCleanStatusBean(context);
		}
		return instance;
	}


	private void loadState() {
		

		HashMap<String, String> allData = dbHelper.getAllStatus();
		for (String key : allData.keySet()) {
			int status = -1;
			try {
				// Negative stored values are clamped to 0. An unparsable or null value leaves
				// status at -1, and the entry is then skipped.
				status = Math.max(0, Integer.valueOf(allData.get(key)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (status >= 0) {
				if (key.equals(String.valueOf(30001))) {
					petStage = status;
				}
				else {
					// Every key other than 30001 is kept, even one that matches no CommodityItem.
					itemCounts.put(key, String.valueOf(status));
				}
			}
		}
		
	}

	
	public int getBobanCount(){
		return getItemCount(CommodityItem.FOOD_BOBAN);
	}
	
	public int getSandwichesCount(){
		return getItemCount(CommodityItem.FOOD_SANDWICHES);
	}
	
	public int getAppleCount(){
		return getItemCount(CommodityItem.FOOD_APPLE);
	}
	
	public int getJuiceCount(){
		return getItemCount(CommodityItem.FOOD_JUICE);
	}
	
	public int getCakeCount(){
		return getItemCount(CommodityItem.FOOD_CAKE);
	}
	
	public int getTowelCount(){
		return getItemCount(CommodityItem.CLEAN_TOWEL);
	}
	
	public int getHamburgerCount(){
		return getItemCount(CommodityItem.FOOD_HAMBURGER);
	}
	
	public int getFriesCount(){
		return getItemCount(CommodityItem.FOOD_FRIES);
	}
	
	public int getIcecreamCount(){
		return getItemCount(CommodityItem.FOOD_ICECREAM);
	}
	
	public int getPeachesCount(){
		return getItemCount(CommodityItem.FOOD_PEACHES);
	}
	
	
	
	public int getTreatLv6Count(){
		return getItemCount(CommodityItem.DRUG_TREAT_LV6);
	}
	
	public int getTreatLv16Count(){
		return getItemCount(CommodityItem.DRUG_TREAT_LV16);
	}

	public void setBobanCount(int boban) {
		setItemCount(CommodityItem.FOOD_BOBAN,boban);
	}
	
	public void setSandwichesCount(int sandwiches) {
		setItemCount(CommodityItem.FOOD_SANDWICHES,sandwiches);
	}
	
	public void setTowelCount(int towel) {
		setItemCount(CommodityItem.CLEAN_TOWEL,towel);
	}
	
	public void setAppleCount(int apple) {
		setItemCount(CommodityItem.FOOD_APPLE,apple);
	}
	
	public void setJuiceCount(int juice) {
		setItemCount(CommodityItem.FOOD_JUICE,juice);
	}
	public void setCakeCount(int cake) {
		setItemCount(CommodityItem.FOOD_CAKE,cake);
	}
	
	public void setHamburgerCount(int hamburger) {
		setItemCount(CommodityItem.FOOD_HAMBURGER,hamburger);
	}
	
	public void setFriesCount(int fries) {
		setItemCount(CommodityItem.FOOD_FRIES,fries);
	}
	
	public void setIcecreamCount(int icecream) {
		setItemCount(CommodityItem.FOOD_ICECREAM,icecream);
	}
	
	public void setPeachesCount(int peaches) {
		setItemCount(CommodityItem.FOOD_PEACHES,peaches);
	}
	


	public void addBobanCount(int boban) {
		addItemCount(CommodityItem.FOOD_BOBAN,boban);
	}
	
	public void addSandwichesCount(int sandwiches) {
		addItemCount(CommodityItem.FOOD_SANDWICHES,sandwiches);
	}
	
	public void addAppleCount(int apple) {
		addItemCount(CommodityItem.FOOD_APPLE,apple);
	}
	
	public void addJuiceCount(int juice) {
		addItemCount(CommodityItem.FOOD_JUICE,juice);
	}
	public void addCakeCount(int cake) {
		addItemCount(CommodityItem.FOOD_CAKE,cake);
	}
	

	public void addTowelCount(int towel) {
		addItemCount(CommodityItem.CLEAN_TOWEL,towel);
	}
	
	public void addHamburgerCount(int hamburger) {
		addItemCount(CommodityItem.FOOD_HAMBURGER,hamburger);
	}
	
	public void addFriesCount(int fries) {
		addItemCount(CommodityItem.FOOD_FRIES,fries);
	}
	
	public void addIcecreamCount(int icecream) {
		addItemCount(CommodityItem.FOOD_ICECREAM,icecream);
	}
	
	public void addPeachesCount(int peaches) {
		addItemCount(CommodityItem.FOOD_PEACHES,peaches);
	}
	
	public void addTreatLv6Count(int count) {
		addItemCount(CommodityItem.DRUG_TREAT_LV6,count);
	}
	
	public void addTreatLv16Count(int count) {
		addItemCount(CommodityItem.DRUG_TREAT_LV16,count);
	}
	
	
	

	
	
	
	/**
	 * The count is stored as given, including negatives. Readers clamp it to 0.
	 */
	public void setItemCount(CommodityItem itemType,int count){
		int itemCode = itemType.getCode();
		
		itemCounts.put(String.valueOf(itemCode), String.valueOf(count));
		dbHelper.setStatus(itemCode, count);
		
		notifyChanged();
	}
	
	
	/**
	 * Starts from the clamped count. For example, stored -3 plus 2 stores 2. An int overflow wraps
	 * negative and then reads back as 0.
	 */
	public void addItemCount(CommodityItem itemType,int addCount){
		int count = getItemCount(itemType);
		count += addCount;
		setItemCount(itemType,count);
		
	}
	
	public int getItemCount(CommodityItem itemType){
		int itemCode = itemType.getCode();
		int count = 0;
		
		try {
			// A missing key throws NumberFormatException here, so the count falls back to 0.
			count = Integer.valueOf(itemCounts.get(String.valueOf(itemCode)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return Math.max(0, count);
	}
	
	
	
	
	/**
	 * Returns the live map. Changes made through it are neither persisted nor announced to
	 * observers.
	 */
	public HashMap<String, String> getItemCounts() {
		return itemCounts;
	}

	/**
	 * A null map is ignored without notifying. Keys that name no CommodityItem are dropped, and
	 * values are copied unchecked, so a non-numeric value later reads as 0. Observers are notified
	 * once per call, even when no key matched.
	 */
	public void setItemCounts(HashMap<String, String> itemCounts) {
		if (itemCounts != null) {

			for (String key : itemCounts.keySet()) {
				CommodityItem it = CommodityItem.get(key);
				if (it != null){
					String cnt = itemCounts.get(key);
				
					this.itemCounts.put(key, itemCounts.get(key));
					dbHelper.setStatus(it.getCode(), cnt);					
				}
								

			}
			notifyChanged();
		}
	}



	private void notifyChanged() {
		// Observable.notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(this);
	}
	
	
	
	/**
	 * Item codes share the status store with the stage key 30001, so no code may equal 30001.
	 */
	public static enum CommodityItem{
		FOOD_BOBAN(30013),
		FOOD_SANDWICHES(30014),
		FOOD_APPLE(30015),		
		FOOD_JUICE(30016),		
		FOOD_CAKE(30017),
		CLEAN_TOWEL(30018),
	
		FOOD_HAMBURGER(30020),
		FOOD_FRIES(30021),
		FOOD_ICECREAM(30022),
		FOOD_PEACHES(30023),
		
		
		
		DRUG_TREAT_LV6(30033),
		DRUG_TREAT_LV16(30034);
		
		private int code;
		
		private CommodityItem(int code){
			this.code = code;
		}
		
		public int getCode(){
			return this.code;
		}
		
		public static CommodityItem get(String key){
			int ckey = -1;
			try {
				ckey = Integer.valueOf(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A non-numeric or negative key gives null.
			if (ckey < 0){
				return null;
			}
			else {
				return get(ckey);
			}
		}
		
		
		/**
		 * Linear scan. An unknown code gives null.
		 */
		public static CommodityItem get(int code){
			for (CommodityItem e:CommodityItem.values()){
				if (code == e.getCode()){
					return e;					
				}
			}
			
			return null;
		}
	}
}
