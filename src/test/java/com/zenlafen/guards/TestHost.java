package com.zenlafen.guards;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.tools.PrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.GuardsServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: the stand-in server in this JVM, a user's own calls to it, and waiting for replies. */
public final class TestHost {
    public static GuardsServer server;

    public static GuardsServer server() {
        if (server == null) {
            server = GuardsServer.start();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (replies come on OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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

    /** A call to the server as the app makes it; returns the reply's JSON. */
    public static JsonObject call(String path, String... params) {
        server();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        try {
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
        GuardsAPP.getUserName(app);
        app.reloadSessionId();
    }

    /** Starts the activity the given one asked for, as the host does. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
