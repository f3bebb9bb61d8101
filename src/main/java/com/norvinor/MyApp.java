/*
 * Builds the on-screen controller layouts when the application starts and tells the game which ROM
 * is running. onCreate calls initConfig, which fills one OperateConfig.Builder with the landscape
 * buttons and rockers, adds the portrait ones to it, and registers the built config with
 * OperateManager together with the speed range and menu entries. Layout positions are pixel values
 * worked out from DisplayUtils screen sizes, and x and y are measured from the top-left corner.
 * The ROM path comes from OperateManager.romPath or, if that is empty, from the GameActivity
 * registered through setActivity. getRomDir turns that path into the directory SaveStateManager
 * uses.
 */
package com.norvinor;

import android.text.TextUtils;

import com.norvinor.dosbox.R;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.BurstOperateButtonBean;
import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.Menu;
import com.norvinor.library.bean.OperateConfig;
import com.norvinor.library.bean.RockerOperateButtonBean;
import com.norvinor.library.ui.DisplayUtils;
import com.pelreno.libretrodroid.GameActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;

public class MyApp extends AiwuApplication {

    /**
     * Held weakly so this static field does not keep a finished GameActivity alive. It is only
     * read when OperateManager.romPath is empty.
     */
    private static WeakReference<GameActivity> activityRef;


    /**
     * Clears the referent but keeps the reference object, so getRomPath then sees get() return
     * null and throws unless romPath is set.
     */
    public static void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    /**
     * Passes on the RuntimeException from getRomPath when no path is known.
     */
    public static String getRomDir() {
        String romPath = getRomPath();
        return getGameDir(romPath);
    }

    /**
     * 获取路径所在的游戏目录
     */
    public static String getGameDir(String path) {
        // Unlike EntryActivity.getGameDir, a zip or dosz file maps to its containing directory:
        // /sdcard/dos/game.zip gives /sdcard/dos. A path that does not exist is not a directory,
        // so its parent is used. A directory path is returned exactly as given, not made absolute.
        File file = new File(path);
        if (file.isDirectory()) {
            return path;
        } else {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                return parentFile.getAbsolutePath();
            }
            // A bare name such as game.zip has no parent, so the result is an empty string.
            return "";
        }
    }

    /**
     * 构建横屏（landscape）按钮布局。
     */
    private static OperateConfig.Builder buildLandscapeConfig() {
        // maxSize is the long screen side and minSize the short one, so in landscape x runs along
        // maxSize and y along minSize.
        int maxSize = DisplayUtils.getMaxScreenSize();
        int minSize = DisplayUtils.getMinScreenSize();
        int margin = DisplayUtils.dpToPx(8f);
        int buttonSize = DisplayUtils.dpToPx(55f);
        int shoulderWidth = DisplayUtils.dpToPx(60f);
        int shoulderHeight = DisplayUtils.dpToPx(30f);
        int rockerSize = DisplayUtils.dpToPx(140f);
        // The 112 dp small-rocker size times 1.2, truncated. It places the small rockers and the
        // keyboard button.
        int dpadRockerSize = (int) (DisplayUtils.dpToPx(112f) * 1.2f);

        // Puts the right edge of the 60 dp shoulder buttons one margin from the right edge of the
        // screen.
        int rightMarginX = maxSize - shoulderWidth - margin;
        // Second shoulder row: the first row's top (2 margins) plus its height plus a 1-margin
        // gap; with 1 px per dp that is 16 + 30 + 8 = 54.
        int shoulderY2 = margin * 2 + shoulderHeight + margin;
        // maxSize / 2 is integer division. With maxSize 800 and 1 px per dp, SELECT starts at 400
        // - 78 = 322 and START at 322 + 60 + 16 = 398.
        int selectStartXStart = (int) (maxSize / 2 - shoulderWidth * 1.3f);
        int selectStartXEnd = selectStartXStart + shoulderWidth + margin * 2;
        int selectStartY = minSize - shoulderHeight - margin * 4;

        // The face buttons form a diamond on steps of 0.9 button sizes: A on the right, Y on the
        // left, B at the bottom and X at the top. With minSize 480 and buttons of 55 px, the rows
        // fall at 417, 367 and 317, because each 49.5 px step is truncated.
        int faceEdgeRightX = maxSize - buttonSize - margin;
        int faceEdgeLeftX = (int) (faceEdgeRightX - buttonSize * 0.9);
        int faceMostLeftX = (int) (faceEdgeLeftX - buttonSize * 0.9);
        int faceEdgeBottomY = minSize - buttonSize - margin;
        int faceMiddleY = (int) (faceEdgeBottomY - buttonSize * 0.9);
        int faceTopOfMiddleY = (int) (faceMiddleY - buttonSize * 0.9);

        // The top of the 140 dp cross rocker, chosen so that it ends two margins above the bottom
        // edge.
        int dpadY = minSize - rockerSize - margin * 2;
        int rockerRightX = maxSize - dpadRockerSize - margin * 2;
        // The bottom of the right small rocker lines up with the top of the X button, and the
        // bottom of the left small rocker lines up with the top of the cross rocker.
        int rockerRightY = faceTopOfMiddleY - dpadRockerSize;
        int rockerLeftY = dpadY - dpadRockerSize;

        // LinkedHashSet keeps the order in which buttons are added.
        LinkedHashSet operateButtons = new LinkedHashSet<>();
        // The default size of 60x30 dp matches the shoulderWidth and shoulderHeight used in the
        // position math above, so changing one size means updating both.
        BaseOperateButtonBean buttonL1 = new BurstOperateButtonBean("L", margin, margin * 2, R.drawable.button_l, R.drawable.button_l_press, false);
        buttonL1.setDefaultWidthDp(60);
        buttonL1.setDefaultHeightDp(30);
        operateButtons.add(buttonL1);
        BaseOperateButtonBean buttonR1 = new BurstOperateButtonBean("R", rightMarginX, margin * 2, R.drawable.button_r, R.drawable.button_r_press, false);
        buttonR1.setDefaultWidthDp(60);
        buttonR1.setDefaultHeightDp(30);
        operateButtons.add(buttonR1);
        BaseOperateButtonBean buttonL2 = new BurstOperateButtonBean("L2", margin, shoulderY2, R.drawable.button_l2, R.drawable.button_l2_press, false);
        buttonL2.setDefaultWidthDp(60);
        buttonL2.setDefaultHeightDp(30);
        operateButtons.add(buttonL2);
        BaseOperateButtonBean buttonR2 = new BurstOperateButtonBean("R2", rightMarginX, shoulderY2, R.drawable.button_r2, R.drawable.button_r2_press, false);
        buttonR2.setDefaultWidthDp(60);
        buttonR2.setDefaultHeightDp(30);
        operateButtons.add(buttonR2);
        operateButtons.add(new ClickOperateButtonBean("SELECT", selectStartXStart, selectStartY, R.drawable.button_select, R.drawable.button_select_press));
        operateButtons.add(new ClickOperateButtonBean("START", selectStartXEnd, selectStartY, R.drawable.button_start, R.drawable.button_start_press));
        // The left small rocker sits at x 0 and is dpadRockerSize wide, so the keyboard starts
        // where it ends, one button height plus a margin above the cross rocker.
        BaseOperateButtonBean buttonKeyboard = new ClickOperateButtonBean("KEYBOARD", 0 + dpadRockerSize, dpadY - buttonSize - margin, R.drawable.button_keyboard, R.drawable.button_keyboard_press);
        buttonKeyboard.setDefaultWidthDp(55);
        buttonKeyboard.setDefaultHeightDp(55);
        operateButtons.add(buttonKeyboard);
        operateButtons.add(new BurstOperateButtonBean("A", faceEdgeRightX, faceMiddleY, R.drawable.button_a, R.drawable.button_a_press, false));
        operateButtons.add(new BurstOperateButtonBean("B", faceEdgeLeftX, faceEdgeBottomY, R.drawable.button_b, R.drawable.button_b_press, false));
        operateButtons.add(new BurstOperateButtonBean("X", faceEdgeLeftX, faceTopOfMiddleY, R.drawable.button_x, R.drawable.button_x_press, false));
        operateButtons.add(new BurstOperateButtonBean("Y", faceMostLeftX, faceMiddleY, R.drawable.button_y, R.drawable.button_y_press, false));

        LinkedHashSet rockerButtons = new LinkedHashSet<>();
        // Positions are in pixels, while the size arguments are the dp values that rockerSize and
        // dpadRockerSize were built from.
        rockerButtons.add(new RockerOperateButtonBean("ROCKER_CROSS", margin * 2, dpadY, 140, 140, 1));
        BaseOperateButtonBean rockerLeftSmall = new RockerOperateButtonBean("ROCKER_LEFT", 0, rockerLeftY, 112, 112, 0, 0.45f);
        rockerLeftSmall.setEffectiveRangeRatio(1.2f);
        rockerButtons.add(rockerLeftSmall);
        BaseOperateButtonBean rockerRightSmall = new RockerOperateButtonBean("ROCKER_RIGHT", rockerRightX, rockerRightY, 112, 112, 0);
        rockerRightSmall.setEffectiveRangeRatio(1.2f);
        rockerButtons.add(rockerRightSmall);

        // Returns the builder without calling build(), so initConfig can add the portrait layout
        // to it first.
        return new OperateConfig.Builder(operateButtons, -1)
                .setLandscapeRockers(rockerButtons)
                .setHandleMap(InputController.getKeyCodes(), InputController.getKeyLabels(), InputController.buildKeyCodeMap())
                .setSupportPlayerNum(4);
    }

    /**
     * 获取Rom完整路径
     */
    public static String getRomPath() {
        // A non-empty romPath wins; the registered activity is asked only when romPath is empty.
        if (!TextUtils.isEmpty(OperateManager.romPath)) {
            return OperateManager.romPath;
        } else if (activityRef != null) {
            GameActivity gameActivity = activityRef.get();
            if (gameActivity != null) {
                String romPath = gameActivity.getRomPath();
                if (romPath != null) {
                    return romPath;
                }
            }
        }
        // Reached when romPath is empty and there is no live activity or it has no path.
        throw new RuntimeException("游戏路径丢失");
    }

    /**
     * 初始化按键配置
     */
    public static void initConfig() {
        // The portrait layout must be added to the builder before build() is called. Screen sizes
        // are read once here, when the application is created.
        OperateManager.setPaused(false);
        OperateConfig.Builder configBuilder = buildLandscapeConfig();
        applyPortraitButtons(configBuilder);
        OperateManager.setSpeedRange(new int[]{1, 2, 4, 8});
        OperateManager.setMenuConfigArray(configBuilder.build()
                , Menu.FAST_SPEED
                , Menu.FAST_SNAP
                , Menu.FAST_ORIENTATION
                , Menu.FAST_EXPAND_TO_CUTOUT
                , Menu.FAST_ARCHIVE
                , Menu.FAST_SETTING
                , Menu.BOTTOM_RELOAD
                , Menu.BOTTOM_SETTING
                , Menu.BOTTOM_OPERATE
                , Menu.BOTTOM_HANDLE
                , Menu.BOTTOM_SOUND
                , Menu.BOTTOM_SHAKE
                , Menu.BOTTOM_EXIT);
    }

    public static void setActivity(GameActivity activity) {
        // Replaces any earlier reference, so only the most recently registered activity is
        // consulted.
        activityRef = new WeakReference<>(activity);
    }

    private static void applyPortraitButtons(OperateConfig.Builder builder) {
        // Portrait reverses the axes: the width is the short side and the height is the long side.
        int displayWidth = DisplayUtils.getMinScreenSize();
        int displayHeight = DisplayUtils.getMaxScreenSize();
        int margin = DisplayUtils.dpToPx(6f);
        int buttonSize = DisplayUtils.dpToPx(55f);
        int wideWidth = DisplayUtils.dpToPx(60f);
        int buttonHeight = DisplayUtils.dpToPx(30f);
        int rockerSize = DisplayUtils.dpToPx(140f);
        int dpadRockerSize = (int) (DisplayUtils.dpToPx(112f) * 1.2f);

        int rightEdgeX = displayWidth - wideWidth - margin * 2;
        int mainButtonSpacing = margin * 2;
        // SELECT ends at the horizontal centre and START begins one spacing after it; with a width
        // of 360, 60 px buttons and a 6 px margin, they start at 120 and 192.
        int selectX = displayWidth / 2 - wideWidth;
        int startX = selectX + wideWidth + mainButtonSpacing;
        int faceRightX = displayWidth - buttonSize - margin * 2;
        int faceLeftX = (int) (faceRightX - buttonSize * 0.9);
        int faceMostLeftX = (int) (faceLeftX - buttonSize * 0.9);
        // Both columns are stacked up from the bottom edge.
        int bottomY = displayHeight - buttonSize - margin * 3;
        int faceMiddleY = (int) (bottomY - buttonSize * 0.9);
        int faceTopY = (int) (faceMiddleY - buttonSize * 0.9);
        int selectStartY = faceTopY - buttonHeight - margin * 2;
        // The left column is stacked upward. With a height of 640, a 6 px margin and 134 px small
        // rockers, the rows are: cross rocker at 482, keyboard at 397, small rockers at 251, L2/R2
        // at 209 and L/R at 173.
        int dpadY = displayHeight - rockerSize - margin * 3;
        int rockerRightX = displayWidth - dpadRockerSize - margin * 2;
        int leftGroupX = margin * 4;
        int keyboardY = dpadY - buttonSize - margin * 5;
        int smallRockerY = keyboardY - dpadRockerSize - mainButtonSpacing;
        int shoulderY2 = smallRockerY - buttonHeight - mainButtonSpacing;
        int shoulderY1 = shoulderY2 - buttonHeight - margin;

        LinkedHashSet operateButtons = new LinkedHashSet<>();
        BaseOperateButtonBean buttonL1 = new BurstOperateButtonBean("L", mainButtonSpacing, shoulderY1, R.drawable.button_l, R.drawable.button_l_press, false);
        buttonL1.setDefaultWidthDp(60);
        buttonL1.setDefaultHeightDp(30);
        operateButtons.add(buttonL1);
        BaseOperateButtonBean buttonR1 = new BurstOperateButtonBean("R", rightEdgeX, shoulderY1, R.drawable.button_r, R.drawable.button_r_press, false);
        buttonR1.setDefaultWidthDp(60);
        buttonR1.setDefaultHeightDp(30);
        operateButtons.add(buttonR1);
        BaseOperateButtonBean buttonL2 = new BurstOperateButtonBean("L2", mainButtonSpacing, shoulderY2, R.drawable.button_l2, R.drawable.button_l2_press, false);
        buttonL2.setDefaultWidthDp(60);
        buttonL2.setDefaultHeightDp(30);
        operateButtons.add(buttonL2);
        BaseOperateButtonBean buttonR2 = new BurstOperateButtonBean("R2", rightEdgeX, shoulderY2, R.drawable.button_r2, R.drawable.button_r2_press, false);
        buttonR2.setDefaultWidthDp(60);
        buttonR2.setDefaultHeightDp(30);
        operateButtons.add(buttonR2);
        operateButtons.add(new ClickOperateButtonBean("SELECT", selectX, selectStartY, R.drawable.button_select, R.drawable.button_select_press));
        operateButtons.add(new ClickOperateButtonBean("START", startX, selectStartY, R.drawable.button_start, R.drawable.button_start_press));
        BaseOperateButtonBean buttonKeyboard = new ClickOperateButtonBean("KEYBOARD", leftGroupX, keyboardY, R.drawable.button_keyboard, R.drawable.button_keyboard_press);
        buttonKeyboard.setDefaultWidthDp(55);
        buttonKeyboard.setDefaultHeightDp(55);
        operateButtons.add(buttonKeyboard);
        operateButtons.add(new BurstOperateButtonBean("A", faceRightX, faceMiddleY, R.drawable.button_a, R.drawable.button_a_press, false));
        operateButtons.add(new BurstOperateButtonBean("B", faceLeftX, bottomY, R.drawable.button_b, R.drawable.button_b_press, false));
        operateButtons.add(new BurstOperateButtonBean("X", faceLeftX, faceTopY, R.drawable.button_x, R.drawable.button_x_press, false));
        operateButtons.add(new BurstOperateButtonBean("Y", faceMostLeftX, faceMiddleY, R.drawable.button_y, R.drawable.button_y_press, false));

        LinkedHashSet rockerButtons = new LinkedHashSet<>();
        rockerButtons.add(new RockerOperateButtonBean("ROCKER_CROSS", margin * 2, dpadY, 140, 140, 1));
        // Both small rockers share smallRockerY; the left one sits at two margins from the left
        // edge and the right one at rockerRightX.
        BaseOperateButtonBean rockerLeftSmall = new RockerOperateButtonBean("ROCKER_LEFT", margin * 2, smallRockerY, 112, 112, 0, 0.45f);
        rockerLeftSmall.setEffectiveRangeRatio(1.2f);
        rockerButtons.add(rockerLeftSmall);
        BaseOperateButtonBean rockerRightSmall = new RockerOperateButtonBean("ROCKER_RIGHT", rockerRightX, smallRockerY, 112, 112, 0);
        rockerRightSmall.setEffectiveRangeRatio(1.2f);
        rockerButtons.add(rockerRightSmall);

        // Works on the builder it is given instead of returning a new one.
        builder.setPortraitButtons(operateButtons)
                .setPortraitRockers(rockerButtons);
    }

    @Override
    public void onCreate() {
        // initConfig runs after super.onCreate, once the base application setup is done.
        super.onCreate();
        initConfig();
    }
}
