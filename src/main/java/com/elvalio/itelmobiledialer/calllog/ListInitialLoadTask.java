/*
 * Same loader start as InitialLoadTask, typed for a list page.
 */
package com.elvalio.itelmobiledialer.calllog;

final class ListInitialLoadTask extends InitialLoadTask {
    ListInitialLoadTask(CallLogListFragment fragment) {
        super(fragment);
    }
}
