/*
 * Supplies what a Robolectric test of the app needs from outside it: an HTTP server on
 * localhost:8765 that answers from the pages and delays maps, a fixed duration for every media
 * source, and single instances of the player and cache services that both binds and starts reach.
 * A test builds one Harness per test and closes it afterwards. open launches a screen through the
 * launcher. pump, await and play run the main looper and pass each queued service start to
 * deliver, which routes it to onStartCommand or to the service's onHandleIntent.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the system's part for the app under Robolectric: a server on localhost:8765 for the
 * remote, live and list URLs, media info for the player, the bound services, and each service
 * start handed on to its service.
 */
final class Harness implements AutoCloseable {
    /**
     * Every media source reports this duration through the provider set in the constructor; 125000
     * ms shows as 2:05, and tests advance just past it to end a track.
     */
    static final int TRACK_MS = 125000;
    final Application app = RuntimeEnvironment.getApplication();
    final HttpServer server;
    /**
     * Maps a request path to its body. A path with no entry gets a 404, so removing an entry makes
     * the server stop answering for that path.
     */
    final Map<String, String> pages = new HashMap<String, String>();
    /**
     * Maps a request path to the milliseconds the handler sleeps before answering, which keeps a
     * request in flight while a test cancels it.
     */
    final Map<String, Integer> delays = new HashMap<String, Integer>();
    final AudioService player;
    final AudioCacheService cache;
    /**
     * Maps a class name to the one instance that every start of that service reaches; it is seeded
     * with the bound player and cache so that starts and binds share state.
     */
    private final Map<String, Service> services = new HashMap<String, Service>();

    Harness() throws IOException {
        // The port is fixed, so a new Harness can't bind while an earlier one is still open; close
        // must run after each test.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = pages.get(path);
            try {
                // The sleep comes before the 404 too, so a delayed missing page also answers late.
                if (delays.containsKey(path)) {
                    Thread.sleep(delays.get(path));
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] bytes = body.getBytes("UTF-8");
                    // The content type follows the extension: .html is text/html, .m3u is a
                    // playlist, and anything else is MP3 audio.
                    exchange.getResponseHeaders().set("Content-Type",
                            path.endsWith(".html") ? "text/html" : path.endsWith(".m3u") ? "audio/x-mpegurl" : "audio/mpeg");
                    // The exact length is declared before the body is written, so the client reads
                    // a fixed-length body.
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    for (byte b : bytes) {
                        out.write(b);
                    }
                    out.close();
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            } finally {
                exchange.close();
            }
        });
        server.start();
        // Every data source prepares with no delay and lasts TRACK_MS, so playback needs no real
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // Every asset descriptor reads as the device's one "asset" file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // Both services are created up front, so the binders registered below and the entries in
        // services are the same objects.
        player = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        services.put(AudioService.class.getName(), player);
        services.put(AudioCacheService.class.getName(), cache);
        // Any bind to AudioService gets the player's own binder, so the screen and the test see
        // one player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), player.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    /** Opens a screen as a user does: the launcher's row with that title. */
    <T extends Activity> ActivityController<T> open(Class<T> screen, String title) {
        Activity000 launcher = Robolectric.buildActivity(Activity000.class).setup().get();
        ListView list = launcher.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by their adapter item, so title must equal the launcher's item
            // exactly.
            if (title.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The activity the click started is read from the launcher's shadow; asserting its class
        // fails early when the title leads to another screen.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the launcher's own intent so any extras reach it, and pump then
        // runs the service starts that setup queued.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        pump();
        return controller;
    }

    /** Hands each service start on to its service and runs the main thread until all is done. */
    void pump() {
        // Each round idles the main looper first so that starts queued by posted work are seen.
        // The loop returns once no start is left and ends without failing after 500 rounds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            deliver(next);
        }
    }

    /**
     * The player's and the cache's starts go to onStartCommand, an IntentService's to its worker
     * step. Robolectric lists binds among the starts: the cache's bind is the one start without an
     * action, and the player's bind (START) does nothing as a start.
     */
    void deliver(Intent intent) {
        // The same instance is looked up by the intent's class name; any other service is created
        // on first use.
        Service service = service(intent.getComponent().getClassName());
        if (service == cache && intent.getAction() == null) {
            return;
        }
        // Cancel intents go through onStartCommand for any service, so a cancel can reach a
        // service while its worker step is still running on another thread.
        if (service == player || service == cache || intent.getAction() != null && intent.getAction().endsWith(".CANCEL")) {
            // Every call passes flags 0 and startId 1.
            service.onStartCommand(intent, 0, 1);
            return;
        }
        try {
            // getDeclaredMethod finds only a method declared on the service's own class. The step
            // runs on the caller's thread and returns when the work is done.
            Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
            // inside the step also fails the test here.
            throw new AssertionError(e);
        }
    }

    /** The one instance of a service, created on first use. */
    Service service(String name) {
        Service service = services.get(name);
        if (service == null) {
            try {
                // The instance is created and stored without locking, so a test that delivers from
                // two threads creates it first.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, service);
        }
        return service;
    }

    /** Runs the main thread until the condition holds, while background work finishes. */
    void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds with a 20 ms sleep give background threads such as HTTP requests about five
        // seconds, plus pump time, before the test fails with "timed out".
        for (int i = 0; i < 250; i++) {
            pump();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the player run on for the given time, so a track can reach its end. */
    void play(int millis) {
        // This advances the main looper's clock, so the player's timed callbacks and track
        // completion fire; pump then delivers any starts they made. Passing TRACK_MS + 10 goes
        // just past a track's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, which frees port 8765 for the next test's
        // Harness.
        server.stop(0);
    }
}
