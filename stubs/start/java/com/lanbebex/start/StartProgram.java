/*
 * Starts the local fleet server and passes its HTTP and socket addresses to the app through system
 * properties. It then creates the manifest's content providers and launches the app's launcher
 * activity under Robolectric. If that activity starts another one, it follows that single step. It
 * prints the text of every visible, non-empty TextView on the final screen and stops the server in
 * the finally block.
 */
package com.lanbebex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.server.FleetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start, for a machine with no Android device: starts the server replacement
 * (stubs/server) on this machine, points the app at it, launches the launcher activity under
 * Robolectric (the host) with LanbeBexFactory as the application, follows the activity it routes
 * to, and prints what the screen shows. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        FleetServer server = FleetServer.start();
        System.setProperty(LanbeBexFactory.SERVER_PROPERTY, server.baseUrl());
        System.setProperty(LanbeBexFactory.SOCKET_PROPERTY, server.socketUrl());
        try {
            createProviders(RuntimeEnvironment.getApplication());
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Server replacement: " + server.baseUrl());
            System.out.println("Launched: " + activity.getClass().getSimpleName());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                shadowOf(Looper.getMainLooper()).idle();
                activity = controller.get();
                System.out.println("Routed to: " + activity.getClass().getSimpleName());
            }
            System.out.println("Screen:");
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /** Creates the manifest's content providers (Firebase's among them), as a device does when the app's process starts. */
    public static void createProviders(Context context) throws Exception {
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
