/*
 * Start runner (not a test: its name does not end in Test, so `mvn test` skips it). It starts the
 * stand-in backend (StubServer, since the real backend cannot be had), points the app at it through
 * the system property api.base, launches SplashActivity under Robolectric, lets the startup chain
 * run to the next screen, starts that screen, prints its class name and the texts on it, and writes
 * a screenshot to target/screens/. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.lanletia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletia.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class StartApp {
    private static StubServer server;

    /** Before the Application is created, so its HTTP client already sees api.base. */
    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        System.setProperty("api.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("api.base");
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            idle(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the startup chain reached no next activity within 60 s");

        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        for (int i = 0; i < 60; i++) idle(50); // let its first calls to the stub server land

        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + cls.getName());
        printTexts(root);
        System.out.println("Screenshot: " + screenshot(root, cls.getSimpleName()).getPath());
    }

    private static void idle(long sleepMs) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleepMs);
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) System.out.println("  " + t.getText());
            else if (t.getHint() != null && t.getHint().length() > 0) System.out.println("  [" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }

    private static File screenshot(View root, String name) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = 720;
            h = 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
