/*
 * Holds the gifts currently available in one set, which GiftFacade shares between the acceptor and
 * the monitor; every access to the set locks on the set itself. Adding removes duplicates by
 * request id, while removal matches by the beans' equals and hashCode. Readers receive copies,
 * either a list of beans or a set of ids, so they can iterate without holding the lock.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GiftCache {
    private HashSet<Utility.GiftBean> mAvailableGifts;
    /**
     * Becomes true on the first addNewGift call, even when given a null or empty list, and nothing
     * in this class resets it.
     */
    private boolean mCacheInitialized;
    
    /**
     * A plain flag with no locking, read and written only through its getter and setter.
     */
    private boolean isNotificationNote = false;
    
    public boolean getNotificationNote(){
        return isNotificationNote;
    }
    
    public void setNotificationNote(boolean isNOtification){
        isNotificationNote = isNOtification;
    }

    GiftCache() {
        mAvailableGifts = new HashSet<Utility.GiftBean>();
        mCacheInitialized = false;
    }

    synchronized ArrayList<Utility.GiftBean> getAvailableGifts() {
        ArrayList<Utility.GiftBean> gifts = new ArrayList<Utility.GiftBean>();

        synchronized (mAvailableGifts) {
            gifts.addAll(mAvailableGifts);
        }
        return gifts;
    }

    void addNewGift(List<Utility.GiftBean> giftBeans) {
        mCacheInitialized = true;

        if (null != giftBeans && !giftBeans.isEmpty()) {
            for (Utility.GiftBean bean : giftBeans) {
                addNewGift(bean);
            }
        }
    }

    void addNewGift(Utility.GiftBean giftBean) {
        mCacheInitialized = true;

        synchronized (mAvailableGifts) {
            boolean existFlag = false;
            for(Utility.GiftBean bean : mAvailableGifts){
                // Matches by request id rather than by equals, so a new bean for a request that is
                // already cached is dropped and the cached bean keeps its new flag.
                if(bean.compareRequestId(giftBean)){
                    existFlag = true;
                    break;
                }
            }
            if(!existFlag){
                mAvailableGifts.add(giftBean);
            }
        }
    }

    void removeGift(Utility.GiftBean giftBean) {
        synchronized (mAvailableGifts) {
            mAvailableGifts.remove(giftBean);
        }
    }

    void removeGift(List<Utility.GiftBean> giftBeans) {
        synchronized (mAvailableGifts) {
            mAvailableGifts.removeAll(giftBeans);
        }
    }

    HashSet<String> getRequestIds() {
        HashSet<String> ids = new HashSet<String>();

        synchronized (mAvailableGifts) {
            for (Utility.GiftBean bean : mAvailableGifts) {
                ids.add(bean.getRequestId());
            }
        }

        return ids;
    }

    /**
     * Removes, in place from the caller's set, every id that is already cached. For example,
     * filter {a, b} with cached ids {b, c} is left as {a}.
     */
    void filterCache(HashSet<String> filter) {
        if (null == filter || filter.isEmpty()) {
            return;
        }

        HashSet<String> ids = getRequestIds();
        ArrayList<String> filterResult = new ArrayList<String>();
        for (String s : filter) {
            if (ids.contains(s)) {
                filterResult.add(s);
            }
        }
        filter.removeAll(filterResult);
    }

    boolean isExist(String requestId) {
        // A null or empty id is reported as absent without taking the lock.
        return TextUtils.isEmpty(requestId) ? false
                : getRequestIds().contains(requestId);
    }
    
    boolean containNewGift(){
        synchronized (mAvailableGifts) {
            for(Utility.GiftBean bean : mAvailableGifts){
                if(bean.isNew()){
                    return true;
                }
            }
            return false;
        }
    }
    
    void clearAllNewFlag(){
        synchronized (mAvailableGifts) {
            for(Utility.GiftBean bean : mAvailableGifts){
                bean.setIsNew(false);
            }
        }
    }
    
    boolean isCacheInitialezed(){
        return mCacheInitialized;
    }
}
