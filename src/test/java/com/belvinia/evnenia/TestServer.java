package com.belvinia.evnenia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;



import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.service.AuthCodeTimer;
import com.belvinia.evnenia.service.VoiceAuthCodeTimer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.config.LinkConfig;
import stubserver.AppServer;

/** The server stand-in for tests: started once per JVM on a free port, with the app's setting pointed at it. */
public final class TestServer {
    private static AppServer server;

    private TestServer() {
    }

    public static synchronized AppServer start() {
        try {
            if (server == null) {
                server = new AppServer(new File("stubs/server/seed.json")).start(0);
            }
            System.setProperty(LinkConfig.SERVER_SETTING, server.baseUrl());
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts it if needed and restores the seed data. */
    public static AppServer reset() {
        try {
            start().reset();
            // screens of an earlier test stay tracked (Robolectric destroys none): finishAllActivities would reach them
            com.belvinia.evnenia.activity.EvneNiaApp.activityStack.clear();
            // the SMS-code countdowns are static: a wait left by an earlier test would lock the send buttons
            AuthCodeTimer.stop(null);
            VoiceAuthCodeTimer.stop(null);
            // screens of earlier tests are never destroyed: a fresh bus keeps their subscribers from hearing this test's events
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // FileProvider keeps each authority's folders in a static cache, but every test gets new folders: an
            // earlier test's would refuse this test's files
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (replies come on OkHttp threads), the app's clock
     * moving with real time so that delayed posts run too; fails after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Logs in through the app's own UserApi (name or e-mail + password) and loads the profile. */
    public static void login(String name, String password) {
        final int[] done = {0};
        UserApi api = new UserApi(RuntimeEnvironment.getApplication());
        api.setListener(new ResultCallback() {
            @Override
            public void onReturnSucceedResult(int operationCode, ApiResponse response) {
                done[0] = operationCode;
            }

            @Override
            public void onReturnFailResult(int operationCode, ApiResponse response) {
                done[0] = -1;
            }
        });
        api.xAuthLogin(1, name, password, 1);
        await(() -> done[0] != 0);
        if (done[0] != 1) {
            fail("login refused for " + name);
        }
        api.fetchUserInfo(2, true);
        await(() -> done[0] != 1);
        if (done[0] != 2) {
            fail("profile not loaded for " + name);
        }
    }
}
