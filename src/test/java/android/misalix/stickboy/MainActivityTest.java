/*
 * Launches MainActivity under Robolectric, calls the game's host entry points in PlatformUtils,
 * and checks the Android side effects through shadows: toasts, started intents, scheduled alarms
 * and posted notifications. launch returns a controller whose activity has gone through setup;
 * alarms and alarm read the shadow AlarmManager, and alarm finds one alarm by the "id" extra saved
 * in its PendingIntent. assertAt1230 turns a trigger time into local calendar fields and checks
 * hour, minute and, when asked, the day. Tests that touch settings launch first, create them with
 * TestSettings.make, and then read or change them through the returned Settings.
 */
package android.misalix.stickboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.misalix.entry.MainGame;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.platform.TestSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The Android start and the host's answers to the game, under Robolectric. The GL surface never
 * comes up here, so MainGame.create does not run: where a job needs what it makes first (the
 * settings), TestSettings makes them as PlatformDC.init2 does. The app's clock is Robolectric's
 * (ShadowSystem), not the machine's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class MainActivityTest {

    /**
     * Milliseconds in a day; the alarm with id 1 is expected to repeat at this interval and the
     * one with id 2 at three times it.
     */
    static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * setup() takes the activity through create, start and resume, so by the time it returns the
     * tests expect Gdx.app and DoodleGame.get() to give this activity.
     */
    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The shadow AlarmManager keeps every alarm the app sets, so the list can be inspected instead
     * of waiting for it to fire.
     */
    static List<ScheduledAlarm> alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Matches on the "id" extra of the intent saved in each alarm's PendingIntent; an intent
     * without the extra reads -1 and matches no positive id. Returns null when nothing matches, so
     * a later field access in the test throws.
     */
    static ScheduledAlarm alarm(Context c, int id) {
        for (ScheduledAlarm a : alarms(c)) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("id", -1) == id) return a;
        }
        return null;
    }

    /** time is 12:30 local, daysAhead days after today (any day if daysAhead < 0). */
    static void assertAt1230(long time, int daysAhead) {
        // Calendar.getInstance uses the default time zone, so hour and minute are checked as local
        // wall-clock values.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        if (daysAhead >= 0) {
            Calendar day = Calendar.getInstance();
            // The expected day is counted from ShadowSystem's clock; for example daysAhead 2 on
            // day-of-year 100 expects 102, and add rolls over into the next year when needed.
            day.setTimeInMillis(ShadowSystem.currentTimeMillis());
            day.add(Calendar.DAY_OF_YEAR, daysAhead);
            assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        }
    }

    @Test
    public void launchStartsGameWithHostAndToastsOnlyTheFirstTime() {
        MainActivity a = launch().get();
        // One toast on the first launch; the second launch below must show none, so the first-time
        // state outlives the first activity instance.
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(a, DoodleGame.get());
        assertNotNull(PlatformDC.get());
        assertSame(a, Gdx.app);
        assertTrue(Gdx.app.getApplicationListener() instanceof MainGame);

        // Clears the recorded toasts so only those of the second launch are counted.
        ShadowToast.reset();
        MainActivity again = launch().get();
        assertSame(again, Gdx.app);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity a = launch().get();
        // The started intent is taken from the shadow's queue of started activities, not actually
        // launched.
        PlatformUtils.call0(7);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.misalix.stickboy", i.getDataString());
    }

    @Test
    public void purchaseThroughBillingGrantsNothing() {
        MainActivity a = launch().get();
        // Settings exist only once TestSettings.make runs; the coin count is taken before buying
        // so it can be compared afterwards.
        Settings s = TestSettings.make();
        long coins = s.getCoin();
        PlatformUtils.buyGoods(1);
        // Runs the work posted to the main looper so the purchase request is handled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is left waiting for an acknowledgement, and nothing is granted meanwhile:
        // coins and the ad-free flag stay unchanged.
        assertTrue(a.waitingBuyAck);
        assertEquals(coins, s.getCoin());
        assertFalse(s.isAdFree());
    }

    @Test
    public void focusQueryAnswersTheWindowFocus() {
        ActivityController<MainActivity> c = launch();
        // The answer follows the focus events sent through the controller, not isFocused's
        // argument: each call passes the opposite of what it expects.
        c.windowFocusChanged(true);
        assertTrue(PlatformUtils.isFocused(false));
        c.windowFocusChanged(false);
        assertFalse(PlatformUtils.isFocused(true));
    }

    @Test
    public void serverTimeReachesPlatformDCInLocalSeconds() {
        // Taken in whole seconds before launch, so the server time read after launch must fall
        // between this and the time after.
        long before = System.currentTimeMillis() / 1000;
        launch();
        // getStartServerTime is in local seconds; subtracting the default zone's current offset,
        // for example 7200 s at UTC+2, brings it back to epoch seconds for the range check.
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        long got = PlatformDC.get().getStartServerTime() - offset;
        assertTrue(got >= before && got <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void notificationsSetAtStartAndToggledInSettings() {
        MainActivity a = launch().get();
        Settings s = TestSettings.make();

        // Two repeating wakeup alarms are set, told apart by their "id" extra, 1 and 2.
        PlatformUtils.call0(20);
        assertEquals(2, alarms(a).size());
        ScheduledAlarm bonus = alarm(a, 1);
        assertEquals(AlarmManager.RTC_WAKEUP, bonus.type);
        assertEquals(ONE_DAY, bonus.interval);
        // A first trigger between now and one day ahead that falls at 12:30 is the next 12:30 to
        // come, today or tomorrow.
        long ahead = bonus.triggerAtTime - ShadowSystem.currentTimeMillis();
        assertTrue(ahead >= 0 && ahead <= ONE_DAY);
        assertAt1230(bonus.triggerAtTime, -1);
        ScheduledAlarm comeBack = alarm(a, 2);
        assertEquals(3 * ONE_DAY, comeBack.interval);
        // The id 2 alarm first fires at 12:30 two days after today and then every three days.
        assertAt1230(comeBack.triggerAtTime, 2);

        // With notifications off, call0(31) clears both alarms; switched back on, it sets only the
        // daily id 1 alarm.
        s.setNotification(false);
        PlatformUtils.call0(31);
        assertTrue(alarms(a).isEmpty());

        s.setNotification(true);
        PlatformUtils.call0(31);
        assertEquals(1, alarms(a).size());
        assertEquals(ONE_DAY, alarm(a, 1).interval);
    }

    @Test
    public void firedAlarmPostsTheNotificationWithItsMessage() throws Exception {
        MainActivity a = launch().get();
        TestSettings.make();
        PlatformUtils.call0(20);

        // Sends the id 2 alarm's PendingIntent as if the alarm fired; idling the main looper lets
        // the notification be posted before it is looked up.
        alarm(a, 2).operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the alarm's id, 2.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Come back Hero! The world need you to Fight!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stickman Fight", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("abc_ratingbar_material", a.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
