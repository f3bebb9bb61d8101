package com.norvinor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelreno.libretrodroid.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Plays the app store's part for the tests: starts the app from EntryActivity as the store does. */
public final class TestApp {

    private TestApp() {
    }

    /** A small game folder with an exe in it, under the test's own external storage. */
    public static File gameFolder(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "games/" + name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".EXE"))) {
            out.write(new byte[]{'M', 'Z'});
        }
        return dir;
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The intent with which the app store starts EntryActivity for a game. */
    public static Intent marketIntent(String path, long gameId) {
        return new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class)
                .putExtra("extraMarketPath", path)
                .putExtra("extraMarketGameId", gameId)
                .putExtra("extraMarketGameName", new File(path).getName());
    }

    /** Starts EntryActivity with the intent, lets the splash run out and returns the intent it started, if any. */
    public static Intent runEntry(Intent intent) {
        Activity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        idleFor(1100);
        return shadowOf(entry).getNextStartedActivity();
    }

    /** Starts the game from the app's start, storage granted, and returns the game screen. */
    public static ActivityController<GameActivity> launchGame(File game) {
        grantStorage();
        Intent next = runEntry(marketIntent(game.getAbsolutePath(), 1L));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, next).setup();
        idleFor(100);
        return controller;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it); fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s");
            }
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
