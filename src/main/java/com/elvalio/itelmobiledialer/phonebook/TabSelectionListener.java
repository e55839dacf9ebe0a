package com.elvalio.itelmobiledialer.phonebook;

/**
 * Told by the phone book's TabPageChangeListener which page was selected.
 */
interface TabSelectionListener {
    void onTabSelected(int position);
}
