package com.zenlafen.guards;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zhy.http.okhttp.request.RequestCall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.GuardsServer;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: the stand-in server in this JVM, a user's own calls to it, and waiting for replies. */
public final class TestHost {
    public static GuardsServer server;

    public static GuardsServer server() {
        if (server == null) {
            // Started on first use, then reused by every test in this JVM.
            server = GuardsServer.start();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (replies come on OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so replies already posted to the main looper run first. The
            // 10 s limit is wall time, not looper time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As await(condition), letting the given time pass on the main looper's clock each round. */
    public static void await(Duration step, BooleanSupplier condition) {
        await(() -> {
            // Each round moves the looper clock forward by step, so delayed posts fire even though
            // real time hardly passes.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return condition.getAsBoolean();
        });
    }

    /** Waits (up to 10 s) until the app's requests have replied, so no reply reaches the next test's main looper. */
    public static void settle() throws InterruptedException {
        // Reads RequestCall's static client by reflection and counts running and queued calls.
        // Unlike await, this returns quietly after 10 s even if calls remain.
        Dispatcher d = ((OkHttpClient) ReflectionHelpers.getStaticField(RequestCall.class, "client")).dispatcher();
        for (long end = System.currentTimeMillis() + 10000;
             d.runningCallsCount() + d.queuedCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    /** The media provider's scan call, which the host lacks: hands back the file's uri. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is taken as a file path, and the reply holds its file uri.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Registers the Media provider under the media store's authority. */
    public static void media() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** A call to the server as the app makes it; returns the reply's JSON. */
    public static JsonObject call(String path, String... params) {
        server();
        FormBody.Builder form = new FormBody.Builder();
        // Params are name, value pairs. An odd count throws on the last name.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        try {
            // A fresh client with a synchronous execute, so these calls never enter the dispatcher
            // that settle watches.
            String body = new OkHttpClient().newCall(new Request.Builder().url("http://api.example" + path)
                    .post(form.build()).build()).execute().body().string();
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user through smscode and register; returns the session id. */
    public static String register(String phone, String nick) {
        call("/guards/api/smscode", "userName", phone);
        // Throws if the reply has no sessionId.
        return call("/guards/api/register", "userName", phone, "nickName", nick, "security", "1234", "sex", "0")
                .get("sessionId").getAsString();
    }

    /** Registers the user and stores it as the signed-in one, as login does. */
    public static void signIn(String phone, String nick) {
        String session = register(phone, nick);
        GuardsAPP app = (GuardsAPP) RuntimeEnvironment.getApplication();
        PrefsUtil.putString(app, "myusername", phone);
        PrefsUtil.putString(app, "mynickname", nick);
        PrefsUtil.putString(app, "sessionid", session);
        // Runs after the three puts so both calls see the new user.
        GuardsAPP.getUserName(app);
        app.reloadSessionId();
    }

    /** Starts the activity the given one asked for, as the host does. */
    public static Activity next(Activity from) {
        // Null if from started nothing, which makes the next line throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
