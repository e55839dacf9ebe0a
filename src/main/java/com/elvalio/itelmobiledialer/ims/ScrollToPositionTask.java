package com.elvalio.itelmobiledialer.ims;

/** Keeps the row that was on top before an older page was loaded in view. */
final class ScrollToPositionTask implements Runnable {
    final SendMessageActivity activity;

    ScrollToPositionTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(activity.scrollPosition);
    }
}
