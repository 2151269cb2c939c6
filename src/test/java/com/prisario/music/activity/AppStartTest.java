/*
 * Runs the app start under Robolectric. It checks that the Application is MyApplication and
 * launches WelcomeActivity with a launcher intent. It expects that activity to start the class
 * MainUiHelper names and to mark the app state ready. It then builds that MainTestActivity from
 * the captured intent and checks that it stays open and publishes four dynamic shortcuts.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.prisario.music.activity.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dialog.MainUiHelper;
import util.AppContext;

/**
 * The start as Android runs it: the manifest's Application, then the launcher activity, which
 * opens the main screen once the app is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<WelcomeActivity> controller =
                Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // Idling runs the work the welcome screen posted, including its start of the next
        // activity, before that start is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        // The target is matched by class name against the class MainUiHelper gives.
        assertEquals(MainUiHelper.getTestActivityClass().getName(), next.getComponent().getClassName());
        assertTrue(AppContext.getAppState().isReady());

        // Robolectric only records started activities and does not launch them, so the captured
        // intent is built into the next activity here.
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(4, ShortcutManagerCompat.getDynamicShortcuts(main).size());
    }
}
