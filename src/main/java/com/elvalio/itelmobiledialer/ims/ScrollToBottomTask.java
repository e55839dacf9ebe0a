package com.elvalio.itelmobiledialer.ims;

/** The same scroll to the last message, posted when paging brought no older ones. */
final class ScrollToBottomTask extends ScrollToEndTask {
    ScrollToBottomTask(SendMessageActivity activity) {
        super(activity);
    }
}
