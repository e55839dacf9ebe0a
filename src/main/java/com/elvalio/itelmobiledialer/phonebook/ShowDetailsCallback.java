package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the activity hosting the contact pages: a tapped contact is handed over with its
 * "name" and "_id".
 */
public interface ShowDetailsCallback {
    void showDetails(Bundle bundle);
}
