package com.norvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.pelreno.libretrodroid.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: plays the app store's part. It starts EntryActivity with the market extras for the game
 * given as -Dgame=... (or a small game folder it makes), grants storage as a user would, lets the splash run out and
 * starts the GameActivity that EntryActivity asked for. It prints each screen reached and writes a PNG of it to
 * target/screens/. Run it with: mvn test -Dtest=AppStart [-Dgame=/path/to/game]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String game = System.getProperty("game");
        if (game == null || game.isEmpty()) {
            File dir = new File("target/game/DEMO");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "DEMO.EXE"))) {
                out.write(new byte[]{'M', 'Z'});
            }
            game = dir.getAbsolutePath();
        }
        TestApp.grantStorage();
        Activity entry = Robolectric.buildActivity(EntryActivity.class, TestApp.marketIntent(game, 1L)).setup().get();
        screen("entry", entry);
        TestApp.idleFor(1500);
        Intent next = shadowOf(entry).getNextStartedActivity();
        if (next == null) {
            System.out.println("EntryActivity started no screen");
            return;
        }
        System.out.println("EntryActivity started " + next.getComponent().getClassName());
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, next).setup();
        // The system turns the screen to the orientation that the game screen asks for.
        if (controller.get().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
        }
        Activity game1 = controller.get();
        TestApp.idleFor(500);
        screen("game", game1);
    }

    private static void screen(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getName() + ": " + file.getPath());
    }
}
