/*
 * Runnable that selects the last row of the message list; ScrollToBottomTask reuses it unchanged.
 */
package com.elvalio.itelmobiledialer.ims;

/** Shows the last message. */
class ScrollToEndTask implements Runnable {
    final SendMessageActivity activity;

    ScrollToEndTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
