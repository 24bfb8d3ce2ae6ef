package com.lanbebex.carzonrent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.LanbeBexDatabaseHelper;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.server.FleetServer;
import com.lanbebex.start.StartProgram;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs each test against the server replacement started in-process on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected FleetServer server;
    protected LanbeBexFactory app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // ButterKnife re-arms its click debounce through a main-looper post, which the looper reset
        // between tests can drop: arm it again, as a fresh app process would have it
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        // the databases' singletons would outlive the test's application: open them afresh
        for (Class<?> holder : new Class<?>[]{LanbeBexDatabaseHelper.class, RentMeterDBHandler.class}) {
            Field instance = holder.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // so would Firebase's default app and token store: a fresh process has none until the manifest's providers start it
        FirebaseApp.clearInstancesForTest();
        Field tokenStore = FirebaseMessaging.class.getDeclaredField("store");
        tokenStore.setAccessible(true);
        tokenStore.set(null, null);
        StartProgram.createProviders(RuntimeEnvironment.getApplication());
        server = FleetServer.start();
        System.setProperty(LanbeBexFactory.SERVER_PROPERTY, server.baseUrl());
        System.setProperty(LanbeBexFactory.SOCKET_PROPERTY, server.socketUrl());
        app = (LanbeBexFactory) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        EventBus.getDefault().removeAllStickyEvents();
        System.clearProperty(LanbeBexFactory.SERVER_PROPERTY);
        System.clearProperty(LanbeBexFactory.SOCKET_PROPERTY);
        // the service's socket is static: close it with the server it talks to
        if (LanbeBexService.sStompSocket != null) {
            LanbeBexService.sStompSocket.disconnect();
            LanbeBexService.sStompSocket = null;
        }
        server.stop();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, null);
    }

    /** Starts the activity with the intent the app built for it (its extras), as Android would. */
    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The chauffeur of car 3001 opens a screen from the home screen's button: the intent the home started. */
    protected Intent fromHome(int button) {
        LoggedInChauffeur.logIn(server, app);
        CorMainActivity home = launch(CorMainActivity.class);
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Lets the main looper and background work run until the condition holds (30 s at most). */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The shown alert dialog with this message, once it is there. */
    protected AlertDialog awaitDialog(String message) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                        && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
