/*
 * The host's part, which Android itself plays on a device: the stand-in servers of stubs/ with the
 * settings pointing the app at them, and the services the app starts, run in Robolectric as
 * Android would run them. Used by the start and the tests only.
 */
package com.telnovex.jaldhut.host;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    public static PortalServer portal;
    public static S3Server s3;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Object servicesApp;

    /** Starts the stand-in servers once and points the settings at them. */
    public static synchronized void startServers() throws IOException {
        if (portal != null) return;
        portal = new PortalServer();
        s3 = new S3Server();
        CognitoServer cognito = new CognitoServer();
        System.setProperty("jaldhut.ws_url", portal.baseUrl());
        System.setProperty("jaldhut.s3_endpoint", s3.endpoint());
        System.setProperty("jaldhut.cognito_endpoint", cognito.endpoint());
    }

    /** Lets time pass on the main looper, frames included, and runs (or stops) each service the app started (or stopped), until the condition holds (30 s at most). */
    public static boolean settle(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Whether the last run of that service has stopped itself. */
    public static boolean stoppedBySelf(Class<? extends Service> service) {
        ServiceController<? extends Service> controller = services.get(service.getName());
        return controller != null && shadowOf(controller.get()).isStoppedBySelf();
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws ClassNotFoundException {
        if (servicesApp != RuntimeEnvironment.getApplication()) {
            services.clear();
            servicesApp = RuntimeEnvironment.getApplication();
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
    }
}
