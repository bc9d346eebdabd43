/*
 * A single end-to-end test of the lights list opened from the main header. It works on the Ceiling
 * lamp, which is light 1 on the bridge. It switches the lamp off and on, blinks it with a short
 * and a long press, moves its brightness bar, picks a grid colour and applies the relax mood. It
 * then renames light 3 through the details dialog and disconnects it. After each step it waits
 * until the bridge state shows the change.
 */
package com.torvalix.norrimex.control.group;

import static com.torvalix.norrimex.control.group.HomeJobsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J11: light cards and light details from the home header, each ending in what the stand-in bridge holds. Alone in its class: light commands reach the stand-in bridge only in the first app run of a JVM (SDK stand-in state). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightJobsTest {

    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
    }

    @Test
    public void j11_lightCardsAndLightDetails() throws Exception {
        AppHost.startToMain(false);
        tap(AppHost.current.findViewById(R.id.main_collapsing), R.id.lights);
        Dialog list = ShadowDialog.getLatestDialog();
        View lamp = row(list, "Ceiling lamp");
        tap(lamp, R.id.bulb_ll);
        eventually(() -> assertFalse(state("1").getBoolean("on")));
        // The row is looked up again after each tap so the next tap goes to the row the list shows
        // now.
        lamp = row(list, "Ceiling lamp");
        tap(lamp, R.id.bulb_ll);
        eventually(() -> assertTrue(state("1").getBoolean("on")));
        lamp = row(list, "Ceiling lamp");
        tap(lamp, R.id.blink);
        eventually(() -> assertEquals("select", state("1").getString("alert")));
        // A long press on blink asks for the longer alert, which the bridge records as lselect.
        lamp.findViewById(R.id.blink).performLongClick();
        AppHost.run(1000);
        eventually(() -> assertEquals("lselect", state("1").getString("alert")));
        ((SeekBar) lamp.findViewById(R.id.collapsed_card).findViewById(R.id.seek_bar)).setProgress(20);
        AppHost.run(1000);
        // Progress 20 on the card's bar reaches the bridge as brightness 51.
        eventually(() -> assertEquals(51, state("1").getInt("bri")));
        // Light 3 keeps 254, so the bar changed only the lamp on this card.
        assertEquals(254, state("3").getInt("bri"));
        tap(lamp, R.id.color);
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.grid);
        String xy = state("1").optString("xy");
        // Clicking grid item 5 must change light 1's xy. The result of changed is not kept because
        // the picker is closed next.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        changed("1", "xy", xy);
        picker.dismiss();
        AppHost.run(300);
        tap(lamp, R.id.moods);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.relax);
        eventually(() -> assertEquals(144, state("1").getInt("bri")));
        // The relax mood set light 1 to 144 and again left light 3 alone.
        assertEquals(254, state("3").getInt("bri"));

        tap(row(list, "Hallway"), R.id.details);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(details, R.id.edit);
        ((EditText) details.findViewById(R.id.light_name_et)).setText("Porch");
        tap(details, R.id.done);
        // The new name is read from the bridge's light 3.
        eventually(() -> assertEquals("Porch", bridge("GET", "/lights/3/name", null)));
        tap(details, R.id.disconnect);
        confirm();
        // After disconnect the bridge answers a GET on light 3 with an array rather than a light
        // object, the form it uses when the resource is gone.
        eventually(() -> assertTrue(bridge("GET", "/lights/3", null) instanceof JSONArray));
    }
}
