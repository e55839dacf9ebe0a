package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Row long press: the list opens its context menu (delete) for the row holding the view.
 */
final class RowLongClickListener implements View.OnLongClickListener {
    RowLongClickListener(Object adapter) {
    }

    @Override
    public boolean onLongClick(View view) {
        view.showContextMenu();
        return true;
    }
}
