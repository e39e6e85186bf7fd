package com.valdatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.valdatra.utilities.Constant;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.robolectric.shadows.ShadowDialog;

import dmax.dialog.SpotsDialog;

import stubserver.StubServer;

/**
 * Starts the stand-in web service once for the whole test run and points the app at it: Constant
 * reads the hosts from these system properties once, so call {@link #start()} before anything
 * touches Constant (in a static block or @BeforeClass).
 */
public final class TestServer {

    /** Calls the refusing server has answered. */
    public static final AtomicInteger refusedCalls = new AtomicInteger();
    private static String refusing;

    private TestServer() {
    }

    /**
     * The base URL of a second local server that answers every call with 401 and counts it in
     * {@link #refusedCalls}, for a test that points one of Constant's endpoints at it. The answer
     * has a small body: Volley reads a bodiless error answer on the JVM as a failure it never
     * retries, so only with a body does a 401 reach the request's retry policy.
     */
    public static synchronized String refusing() {
        if (refusing == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", ex -> {
                    refusedCalls.incrementAndGet();
                    ex.getRequestBody().readAllBytes();
                    ex.sendResponseHeaders(401, 2);
                    ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
                    ex.close();
                });
                http.start();
                refusing = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return refusing;
    }

    public static void start() {
        if (System.getProperty("valdatra.admin_host") != null) {
            return;
        }
        try {
            StubServer server = StubServer.start(0);
            String host = "127.0.0.1:" + server.port() + "/";
            System.setProperty("valdatra.http_protocol", "http://");
            System.setProperty("valdatra.admin_host", host);
            System.setProperty("valdatra.accounts_host", host);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the job with one of Constant's endpoint fields pointed at the refusing server: the
     * job's progress dialog must close after exactly one call, since a request gives up on a 401.
     */
    public static void refusedOnce(String endpoint, Runnable job) {
        try {
            Field field = Constant.class.getField(endpoint);
            Object old = field.get(null);
            int calls = refusedCalls.get();
            field.set(null, refusing() + endpoint);
            try {
                job.run();
                // The job's own spinner where it shows one: another dialog, such as the one
                // Google's client shows without Play services, may open after it.
                Dialog progress = ShadowDialog.getLatestDialog();
                for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SpotsDialog) progress = d;
                Dialog shown = progress;
                waitUntil(() -> refusedCalls.get() > calls && !shown.isShowing());
                assertEquals(calls + 1, refusedCalls.get());
            } finally {
                field.set(null, old);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds: Volley answers on a worker thread and then
     * delivers on the main looper. Fails after 15 seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A small JSON call to the stand-in server, as the app makes it, for a test's own data.
     * endpoint is a web service name under Constant.baseUrl ("addSurvey"; "/v2" is optional).
     */
    public static JSONObject post(String endpoint, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.baseUrl + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(s.hasNext() ? s.next() : "{}");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
