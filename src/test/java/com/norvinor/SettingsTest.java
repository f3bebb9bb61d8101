/*
 * Opens the quick settings dialog and the core-options SettingsActivity from a launched
 * GameActivity. It checks that choices land in SettingsStore or the core_options preferences and
 * then reach MyGLRetroView. The quick-settings test picks an entry from each row's drop-down and
 * checks the view only after the dialog closes. The core-options test starts SettingsActivity with
 * the very intent the game started for a result, edits preferences through their rows, and leaves
 * with gamepad B or the toolbar arrow. It then hands the result back to the game so the core's
 * variables can be read.
 */
package com.norvinor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.dosbox.R;
import com.norvinor.settings.MouseClickOption;
import com.pelreno.libretrodroid.GLRetroView;
import com.pelreno.libretrodroid.GameActivity;
import com.pelreno.libretrodroid.MyGLRetroView;
import com.pelreno.libretrodroid.GameScreenTest;
import com.pelreno.libretrodroid.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/** Issue 5: the quick settings dialog and the core-options screen, from the game screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class SettingsTest {
    /**
     * The mouse speed option: stored in preferences as an int percent and sent to the core as a
     * decimal string.
     */
    private static final String SPEED = "dosbox_pure_mouse_speed_factor";

    @Test
    @Config(qualifiers = "+xxhdpi")
    public void quickSettingsAreKeptAndAppliedWhenTheDialogCloses() throws Exception {
        GameActivity game = TestApp.launchGame(TestApp.gameFolder("QUICK")).get();
        MyGLRetroView view = game.getRetroView();
        Dialog dialog = openQuickSettings(game);
        // Position 1 of the aspect ratio list is stored as 1 and later shows as RESIZE_MODE_FILL
        // on the view.
        choose(dialog, R.id.layoutAspectRatio, 1);
        choose(dialog, R.id.layoutScreenFilter, 1);
        choose(dialog, R.id.layoutScreenMouse, MouseClickOption.ENABLE_AUTO_RIGHT_CLICK.ordinal());
        SettingsStore store = SettingsStore.getInstance();
        assertEquals(1, store.getAspectRatio());
        // Position 1 of the filter list is stored as 3, so the stored filter is a value mapped
        // from the position, not the position itself.
        assertEquals(3, store.getScreenFilter());
        assertEquals(MouseClickOption.ENABLE_AUTO_RIGHT_CLICK.ordinal(), store.getScreenMouse());
        assertEquals("锐利", ((TextView) dialog.findViewById(R.id.tvScreenFilter)).getText().toString());

        dialog.findViewById(R.id.ivScreenMouseTip).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.screen_mouse_tip), ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
        tip.dismiss();

        // The view is checked only after Back closes the dialog, since the stored choices are
        // applied to it then.
        dialog.onBackPressed();
        assertEquals(GLRetroView.RESIZE_MODE_FILL, view.getResizeMode());
        assertEquals(3, view.getShader());
        assertEquals(MouseClickOption.ENABLE_AUTO_RIGHT_CLICK, view.getScreenMouse());
    }

    @Test
    public void coreOptionsShowTheCoresValuesAndReturnChangesToTheCore() throws Exception {
        GameActivity game = TestApp.launchGame(TestApp.gameFolder("OPTIONS")).get();
        MyGLRetroView view = game.getRetroView();
        // the core's value now, stored nowhere
        view.updateVariables(new Variable("dosbox_pure_cycles", "8000", null));
        Intent intent = moreSettings(game);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = options(settings);
        assertEquals("8000", ((androidx.preference.ListPreference) fragment.findPreference("dosbox_pure_cycles")).getValue());
        // With nothing stored, mouse input shows as checked.
        assertTrue(((androidx.preference.CheckBoxPreference) fragment.findPreference("dosbox_pure_mouse_input")).isChecked());

        // Clicking the checkbox row turns mouse input off.
        row(fragment, "dosbox_pure_mouse_input").performClick();
        row(fragment, "dosbox_pure_cycles").performClick();
        TestApp.idleFor(100);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second entry of the cycles list, which the stored value shows to be "max".
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        // any value of the slider (percent), here one that truncating 0.53 * 100 turned into 52
        ((SeekBarPreference) fragment.findPreference(SPEED)).setValue(53);
        TestApp.idleFor(100);
        SharedPreferences stored = game.getSharedPreferences("core_options", Context.MODE_PRIVATE);
        assertFalse(stored.getBoolean("dosbox_pure_mouse_input", true));
        assertEquals("max", stored.getString("dosbox_pure_cycles", null));

        // gamepad B goes back
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        assertTrue(settings.isFinishing());
        // Delivers the settings' result code to the game, as the framework would when the settings
        // activity finishes.
        shadowOf(game).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        Map<String, String> values = GameScreenTest.variables(view);
        assertEquals("max", values.get("dosbox_pure_cycles"));
        assertEquals("false", values.get("dosbox_pure_mouse_input"));
        // The slider's 53 reaches the core as 53 / 100, written "0.53".
        assertEquals("0.53", values.get(SPEED));

        // Again: the slider keeps its value, and the toolbar's arrow goes back to the same game as Back does.
        intent = moreSettings(game);
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Turns mouse input back on before leaving through the arrow, so the core showing "true"
        // proves the arrow path returns changes too.
        row(options(settings), "dosbox_pure_mouse_input").performClick();
        Toolbar bar = settings.findViewById(R.id.toolbar);
        ArrayList<View> up = new ArrayList<>();
        // The Up arrow is found through its content description, since the toolbar's navigation
        // button is located by that text here.
        bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        shadowOf(settings).clearNextStartedActivities();
        up.get(0).performClick();
        assertTrue(settings.isFinishing());
        // The arrow finishes the screen without starting any activity, such as a new game screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        shadowOf(game).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertEquals("true", GameScreenTest.variables(view).get("dosbox_pure_mouse_input"));
        // The stored percent is still 53 after the second visit.
        assertEquals(53, stored.getInt(SPEED, 0));
    }

    /** The quick settings' entry to the core-options screen: the intent the game starts for a result. */
    private static Intent moreSettings(GameActivity game) {
        openQuickSettings(game).findViewById(R.id.layoutMoreSettings).performClick();
        // The core-options screen is started for a result, so the test takes that intent from the
        // game's shadow to build SettingsActivity with it.
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    private static PreferenceFragmentCompat options(SettingsActivity settings) {
        // Idles first, so the fragment transaction has run before the fragment is looked up in the
        // R.id.settings container.
        TestApp.idleFor(100);
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** The quick menu's settings entry. */
    private static Dialog openQuickSettings(GameActivity game) {
        game.findViewById(R.id.layout_setting).performClick();
        TestApp.idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens a row's list and picks an entry. */
    private static void choose(Dialog dialog, int row, int position) {
        dialog.findViewById(row).performClick();
        TestApp.idleFor(100);
        // The drop-down is a PopupWindow whose content view is the list of choices.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // The drop-down's window holds its whole list (to the list's own limit), on a dense screen too.
        assertTrue(list.getHeight() <= list.getRootView().getHeight());
        // Uses the position both for the clicked row and as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Picking an entry must close the drop-down.
        assertFalse(popup.isShowing());
    }

    private static View row(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // Asks the adapter for the preference's position by key. findViewHolderForAdapterPosition
        // only finds rows that are laid out, so the row must be on screen.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
