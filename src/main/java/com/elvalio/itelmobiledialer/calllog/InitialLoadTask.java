package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;

// Starts the page's loader; the page is its own callback.
class InitialLoadTask implements Runnable {
    private final Fragment fragment;

    InitialLoadTask(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getLoaderManager().initLoader(0, null, (LoaderManager.LoaderCallbacks) fragment);
    }
}
