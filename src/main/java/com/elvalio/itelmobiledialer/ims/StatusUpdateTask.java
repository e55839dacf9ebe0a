package com.elvalio.itelmobiledialer.ims;

/** Shows the dialer's status line as the title. */
final class StatusUpdateTask implements Runnable {
    final SendMessageActivity activity;
    final String text;

    StatusUpdateTask(SendMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.setTitle(text);
    }
}
