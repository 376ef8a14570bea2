/*
 * Robolectric tests of the floating record button, run on the screen set by FloatingRig.SCREEN
 * with a fresh rig per test that is released afterwards. They drive the button with synthetic
 * touch strokes. They check the tap-versus-drag threshold, that a fling stops at the right screen
 * edge and that the position survives the game leaving and returning. A last test checks that a
 * game whose icon is not a bitmap still gets a button.
 */
package com.sec.game.gamecast.floatingui;

import static com.sec.game.gamecast.floatingui.FloatingRig.idle;
import static com.sec.game.gamecast.floatingui.FloatingRig.recordButton;
import static com.sec.game.gamecast.floatingui.FloatingRig.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sec.game.gamecast.floatingui.view.activity.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = FloatingRig.SCREEN)
public class FloatingButtonRulesTest {
    private FloatingRig rig;

    @Before
    public void setUp() {
        rig = new FloatingRig().device();
    }

    @After
    public void tearDown() {
        rig.release();
    }

    /**
     * One stroke: down at fromX, a move to each toX in turn, then up at the last toX, all at y
     * 300.
     */
    private static void stroke(View button, float fromX, float... toX) {
        touch(button, MotionEvent.ACTION_DOWN, fromX, 300);
        for (float x : toX) {
            touch(button, MotionEvent.ACTION_MOVE, x, 300);
        }
        touch(button, MotionEvent.ACTION_UP, toX[toX.length - 1], 300);
    }

    @Test
    public void aMoveOfUpTo5dpIsATapALongerOneADrag() {
        View button = rig.showButton();
        // The 30 px move is 10 dp and the 12 px move below is 4 dp, so this screen has 3 px per dp
        // and the 5 dp limit is 15 px.
        stroke(button, 300, 330); // 10 dp: a drag, nothing is started
        assertNull(shadowOf(rig.app).getNextStartedActivity());
        idle(Duration.ofSeconds(2));
        stroke(button, 300, 312); // 4 dp: a tap, which asks for the screen-capture consent
        assertEquals(Permission.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flingStopsAtTheScreenEdgeAndThePositionIsKeptForTheGame() {
        View button = rig.showButton();
        // the fling goes on by five times the last two moves, past the right edge
        stroke(button, 300, 400, 500);
        idle(Duration.ofSeconds(2));
        // x is checked as an offset from the screen centre, so the farthest right position is half
        // the screen width minus half the button width.
        int edge = rig.app.getResources().getDisplayMetrics().widthPixels / 2
                - button.findViewById(R.id.rec_record_view).getWidth() / 2;
        WindowManager.LayoutParams flung = (WindowManager.LayoutParams) recordButton().getLayoutParams();
        assertEquals(edge, flung.x);
        int y = flung.y;

        // Leaving and returning to the front must put the button back at the flung x and the same
        // y.
        rig.gameLeavesFront();
        rig.gameToFront();
        idle(Duration.ofSeconds(1));
        WindowManager.LayoutParams restored = (WindowManager.LayoutParams) recordButton().getLayoutParams();
        assertEquals(edge, restored.x);
        assertEquals(y, restored.y);
    }

    @Test
    public void gameWithAShapeOrVectorIconGetsItsButton() {
        GradientDrawable icon = new GradientDrawable(); // not a bitmap, as adaptive and vector icons
        icon.setSize(48, 48);
        shadowOf(rig.app.getPackageManager()).setApplicationIcon(FloatingRig.GAME, icon);
        assertNotNull(rig.showButton());
    }
}
