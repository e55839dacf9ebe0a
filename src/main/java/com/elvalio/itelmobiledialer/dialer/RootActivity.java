package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * Launcher screen: hosts the dialer, call log, phone book and IM screens as tabs. The children reach
 * it through getParent().
 */
public class RootActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root);
        addTab("dialer", R.string.tab_dialer, ITelMobileDialerGUI.class);
        addTab("calllog", R.string.tab_call_log, CallLogActivity.class);
        addTab("phonebook", R.string.tab_phone_book, PhoneBookContainerActivity.class);
        addTab("ims", R.string.tab_ims, IMSFragmentActivity.class);
    }

    private void addTab(String tag, int label, Class<?> screen) {
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
                .setContent(new Intent(this, screen)));
    }

    // Switches to the dialer tab and places the call from there.
    public void dialNumber(String number) {
        getTabHost().setCurrentTab(0);
        SIPProvider.getInstance().makeCall(this, number);
    }

    // Returns to the dialer tab.
    public void closeChild() {
        getTabHost().setCurrentTab(0);
    }

    // Back that no child consumed sends the app to the background, as on the home screen.
    public void onChildBackPressed() {
        moveTaskToBack(true);
    }
}
