/*
 * Ties a presenter to the activity lifecycle: onCreate creates the presenter and attaches the
 * activity as its view before initViews and initData, onResume calls refreshData on every resume
 * including the first, and onDestroy detaches the view before releaseResources.
 */
package com.evrotia.commerce.tokencoin.integralshop.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evrotia.commerce.tokencoin.integralshop.presenter.BasePresenter;

public abstract class BaseActivity<V, T extends BasePresenter<V>> extends Activity {
    protected T presenter;
    protected Context appContext;

    protected abstract void initViews();
    protected abstract void initData();
    protected abstract void refreshData();
    protected abstract void releaseResources();
    public abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before createPresenter so subclasses can pass appContext to their presenter.
        appContext = getApplicationContext();
        presenter = createPresenter();
        // Unchecked cast: each subclass must implement V.
        presenter.setView((V) this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        presenter.clearView();
        super.onDestroy();
        releaseResources();
    }
}
