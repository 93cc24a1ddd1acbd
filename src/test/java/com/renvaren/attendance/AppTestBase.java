package com.renvaren.attendance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.MobileApiServer;

/** Starts the API stand-in for each test and drives the app's activities against it. */
abstract class AppTestBase {
    MobileApiServer server;

    @Before
    public void startServer() throws Exception {
        server = MobileApiServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    ApiClient api() {
        return new ApiClient(RuntimeEnvironment.getApplication());
    }

    /** Signs in through ApiClient, as LoginActivity does, and opens Home as it would. */
    HomeActivity home(String email, String password) throws Exception {
        api().setBaseUrl(server.baseUrl());
        api().login(email, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !text(home, R.id.homeKpiPresent).isEmpty()
                && home.findViewById(R.id.progress).getVisibility() == View.GONE);
        return home;
    }

    /** Runs the main looper until the background work the app posted back makes cond true. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
