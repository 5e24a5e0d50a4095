/*
 * Keeps a single view reference for a presenter. After clearView, getView returns null, so callers
 * check it before use.
 */
package com.evrotia.commerce.tokencoin.integralshop.presenter;

/**
 * Presenter基类，持有视图引用
 *  
 * @param <T> 视图类型
 */
public abstract class BasePresenter<T> {
    public T view;

    public void setView(T view) {
        this.view = view;
    }

    public void clearView() {
        this.view = null;
    }

    protected T getView() {
        return view;
    }

}
