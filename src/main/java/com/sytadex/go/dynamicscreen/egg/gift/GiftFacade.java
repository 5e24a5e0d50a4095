/*
 * Single entry point for the gift feature: a lazily created singleton that builds one GiftCache
 * and hands it to both GiftAcceptor and GiftMonitor, along with a GiftLauncher for sending. Public
 * calls check their callback for null and then delegate to those parts, which report events back
 * through the package-private notify methods. Those methods pass each event to the registered
 * GiftObserver instances, kept in a list that is locked on itself. A separate notification flag is
 * also kept here, with no locking.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import android.content.Context;

import com.sytadex.go.dynamicscreen.egg.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class GiftFacade {
	private GiftMonitor mGiftMonitor;
	private GiftAcceptor mGiftAcceptor;
	private GiftLauncher mGiftLauncher;
	private GiftCache mGiftCache;
	/**
	 * Keeps registration order and refuses duplicates by equals, so each observer is called once
	 * per event, in the order it was added.
	 */
	private ArrayList<GiftObserver> mGiftObserver;
	private static GiftFacade sSelf;// for method:getInstanse()
	private             boolean               isNOtificationGift   = false;

	public interface GiftObserver {
		public void onNewGiftAdded(GiftFacade facade, List<Utility.GiftBean> giftBeans);

		public void onGiftAccepted(GiftFacade facade, List<Utility.GiftBean> giftBeans);

		public void onGiftSended(GiftFacade facade,
				List<Utility.GiftEnvelop> giftEnvelops);
	}

	private GiftFacade() {
		mGiftObserver = new ArrayList<GiftFacade.GiftObserver>();
		mGiftCache = new GiftCache();
		mGiftLauncher = new GiftLauncher(this);
		mGiftAcceptor = new GiftAcceptor(this, mGiftCache);
		mGiftMonitor = new GiftMonitor(this, mGiftCache);

		// getInstanse assigns sSelf again when this returns; because getInstanse is synchronized,
		// two threads cannot each build a facade through it.
		sSelf = this;
	}

	public static synchronized GiftFacade getInstanse() {
		if (null == sSelf) {
			sSelf = new GiftFacade();
		}
		return sSelf;
	}

	public List<Utility.GiftBean> getAvailableGifts() {
		return mGiftCache.getAvailableGifts();
	}

	public void refreshGiftCacheAsync(GiftMonitor.ICallback callback) {
		if (null == callback) {
			throw new IllegalArgumentException(
					"refreshGiftCacheAsync: param callback must not be null!");
		}
		mGiftMonitor.refreshCacheAsync(callback);
	}

	public void sendGift(Context context, Utility.GiftType type, String uniqueTag,
			String content, GraphUser giftSendTo,
			GiftLauncher.ICallback callback) {
		// A single recipient is wrapped in a list so that one envelope is built for it; a null
		// recipient is added as it is.
		ArrayList<GraphUser> sendTos = new ArrayList<GraphUser>();
		sendTos.add(giftSendTo);

		sendGift(context, type, uniqueTag, content, sendTos, callback);
	}

	private void sendGift(Context context, Utility.GiftType type, String uniqueTag,
			String content, List<GraphUser> giftSendTos,
			GiftLauncher.ICallback callback) {
		if (null == callback) {
			throw new IllegalArgumentException(
					"sendGift: param callback must not be null!");
		}
		// If create returns null, the launcher reports it through the callback as
		// ERROR_FAILED_CREATE_BEAN.
		Utility.GiftEnvelop envelop = Utility.GiftEnvelop.create(type, uniqueTag,
				content, giftSendTos);
		mGiftLauncher.sendGiftAsync(context, envelop, callback);

	}

	/** GiftAcceptor action */
	public void acceptGift(Utility.GiftBean giftBean, GiftAcceptor.ICallback callback) {
		List<Utility.GiftBean> beans = new ArrayList<Utility.GiftBean>();
		beans.add(giftBean);
		acceptGift(beans, callback);
	}

	public void acceptGift(List<Utility.GiftBean> giftBeans,
			GiftAcceptor.ICallback callback) {
		if (null == callback) {
			throw new IllegalArgumentException(
					"acceptGift: param callback must not be null!");
		}
		// Only the callback is checked here; the acceptor checks the list and throws on null or
		// empty.
		mGiftAcceptor.acceptGiftAsync(giftBeans, callback);
	}

	/** GiftObserver action */
	public void addGiftObserver(GiftObserver observer) {
		if (null == observer) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (mGiftObserver) {
			if (!mGiftObserver.contains(observer)) {
				mGiftObserver.add(observer);
			}
		}
	}

	public void deleteGiftObserver(GiftObserver observer) {
		if (null == observer) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (mGiftObserver) {
			mGiftObserver.remove(observer);
		}
	}

	public void deleteGiftObservers() {
		synchronized (mGiftObserver) {
			mGiftObserver.clear();
		}
	}
	
	public boolean containNewGift() {
		return mGiftCache.containNewGift();
	}
	
	public boolean getNOtificationGift(){
	    return isNOtificationGift;
	}
	
	public void setNOtificationGift(boolean notificationGift){
	    this.isNOtificationGift = notificationGift;
	}
	
	/**
	 * Returns the same flag as getNOtificationGift; only setNOtificationGift changes it, and it is
	 * separate from the cache's per-gift new flags.
	 */
	public boolean containNotificationGift(){
	    return isNOtificationGift;
	}

	
	public void clearAllNewFlag(){
		mGiftCache.clearAllNewFlag();
	}

	void notifyNewGiftAdded(List<Utility.GiftBean> giftBeans) {
		// Observers are copied to an array under the observer list's lock before being called. An
		// observer can then add or remove observers during its callback without a
		// ConcurrentModificationException. Callbacks run on the notifying thread, which may be the
		// acceptor's worker thread.
		GiftObserver[] observers;
		synchronized (mGiftObserver) {
			observers = new GiftObserver[mGiftObserver.size()];
			mGiftObserver.toArray(observers);
		}
		if (null != observers) {
			for (GiftObserver observer : observers) {
				observer.onNewGiftAdded(this, giftBeans);
			}
		}
	}

	void notifyGiftAccepted(List<Utility.GiftBean> giftBeans) {
		// Uses the same snapshot pattern as notifyNewGiftAdded. When called from the acceptor's
		// task it runs on that worker thread, so observers that touch views must post to the UI
		// thread themselves.
		GiftObserver[] observers;
		synchronized (mGiftObserver) {
			observers = new GiftObserver[mGiftObserver.size()];
			mGiftObserver.toArray(observers);
		}

		if (null != observers) {
			for (GiftObserver observer : observers) {
				observer.onGiftAccepted(this, giftBeans);
			}
		}
	}

	void notifyGiftSended(List<Utility.GiftEnvelop> giftEnvelops) {
		// Observers receive the envelopes of a gift the launcher has just sent, after its success
		// callback has been posted.
		GiftObserver[] observers;
		synchronized (mGiftObserver) {
			observers = new GiftObserver[mGiftObserver.size()];
			mGiftObserver.toArray(observers);
		}

		if (null != observers) {
			for (GiftObserver observer : observers) {
				observer.onGiftSended(this, giftEnvelops);
			}
		}
	}
}
