package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.DeviceContactsProvider;
import com.elvalio.itelmobiledialer.stubs.SipServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a device would, with the stand-ins in place; shadows that let tab children run. */
public final class AppTestSupport {
    public static final String USER = "1000";
    public static final String PASSWORD = "secret";

    private AppTestSupport() {
    }

    /** Registers the stand-ins and the account, then launches the launcher activity from its intent. */
    public static RootActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // r7 keeps one LocalBroadcastManager per JVM: drop the receivers of earlier tests' screens.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SipServer.getInstance().received.clear();
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        SipServer.getInstance().addAccount(USER, PASSWORD);
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("username", USER).putString("password", PASSWORD).commit();
        copyRealParentToShadow(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        RootActivity root = Robolectric.buildActivity(RootActivity.class, launch).setup().get();
        idle();
        return root;
    }

    /** Shows tab index of the started app and returns its activity. */
    public static Activity openTab(RootActivity root, int index) {
        root.getTabHost().setCurrentTab(index);
        idle();
        return root.getLocalActivityManager().getCurrentActivity();
    }

    /** Runs the main looper until r7's background loaders have delivered (bounded). */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ShadowActivity.getParent() ignores the real mParent that LocalActivityManager sets: copy it before onCreate. */
    public static void copyRealParentToShadow(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity a, Bundle b) {
                Activity parent = ReflectionHelpers.getField(a, "mParent");
                if (parent != null) shadowOf(a).setParent(parent);
            }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    // Empty shadows replace Robolectric's recording ones, so the real tab code starts the children.
    @Implements(TabHost.class) public static class RealTabHost extends ShadowViewGroup {}
    @Implements(TabHost.TabSpec.class) public static class RealTabSpec {}
    @Implements(ActivityGroup.class) public static class RealActivityGroup extends ShadowActivity {}
    @Implements(TabActivity.class) public static class RealTabActivity extends RealActivityGroup {}

    /** API 35's performLaunchActivity asks this; Robolectric's package manager can't answer it. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
            return false;
        }
    }
}
