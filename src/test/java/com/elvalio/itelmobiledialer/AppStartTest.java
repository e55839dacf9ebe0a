/*
 * Robolectric tests of launching the app. AppTestSupport.startApp stores the account, installs the
 * contacts provider and starts RootActivity from the package's launch intent. The first test opens
 * the four tabs in order and checks each child's class and parent; the second checks that Back on
 * a tab moves the task to the background without finishing it. The shadows in @Config replace
 * Robolectric's tab shadows so the real TabHost code starts the child activities.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's start: the launcher activity with the stand-ins in place, each tab opened in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class,
        AppTestSupport.RealActivityGroup.class, AppTestSupport.RealTabActivity.class,
        AppTestSupport.NoSdkSandbox.class})
public class AppStartTest {

    // The server URL is stored before startApp because SIPProvider reads "profile_picture_url"
    // only when it is constructed.
    @Test
    public void launcherOpensEveryTab() throws Exception {
        // the profile-picture server stand-in on this machine, as the setting names it
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("profile_picture_url", ProfilePictureServer.start(AppTestSupport.USER,
                        AppTestSupport.PASSWORD)).commit();
        RootActivity root = AppTestSupport.startApp();
        // Array order must match tab order: index 0 is the dialer, 1 the call log, 2 the phone
        // book, 3 messaging.
        Class<?>[] tabs = {ITelMobileDialerGUI.class, CallLogActivity.class,
                PhoneBookContainerActivity.class, IMSFragmentActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            Activity child = AppTestSupport.openTab(root, i);
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(child));
            // Holds only because copyRealParentToShadow copies the parent set by
            // LocalActivityManager into the shadow before onCreate.
            assertSame(root, child.getParent());
        }
        assertFalse(root.isFinishing());
        ProfilePictureServer.stop();
    }

    @Test
    public void backOnRootTabSendsAppToBackground() {
        RootActivity root = AppTestSupport.startApp();
        // Tab 2 is the phone book; pressing Back there should move the task to the back rather
        // than finish RootActivity, which the next two assertions check.
        AppTestSupport.openTab(root, 2).onBackPressed();
        assertTrue(shadowOf((Activity) root).isTaskMovedToBack());
        assertFalse(root.isFinishing());
    }
}
