package com.naver.plug.cafe.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.kaleido.KaleidoClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The presenter is one instance for the whole run, so the jobs run in their order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveAlarmTest {

    /**
     * Each job reads state left here by earlier jobs; for example, job4 relies on alarms being
     * enabled again at the end of job3.
     */
    private static final LiveAlarmPresenter presenter = LiveAlarmPresenter.getInstance();

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
        SdkConfig.setLiveStatusServer("http://127.0.0.1");
    }

    /** Starts or stops the target's broadcast at the stand-in. */
    private static void broadcast(String target, boolean live) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/live/broadcast?target=" + target + "&live=" + live).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
    }

    /** Runs the main looper until the condition holds or seconds pass; gives the condition. */
    private static boolean onMainWithin(double seconds, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms, so a one-second wait checks about 50 times before giving false. The
        // looper is idled before each check so that callbacks posted to it run first.
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static LiveAlarmMessage message(String timestamp) {
        LiveAlarmMessage message = new LiveAlarmMessage();
        message.timestamp = timestamp;
        return message;
    }

    @Test
    public void job1ActivateConnectsAndAttachesTheClientOnlyWhenLive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkConfig.setLiveTarget("quiet");
        broadcast("quiet", false);
        LiveAlarm.activate(activity, true);
        // Waiting a whole second with no client appearing shows that the non-live target gets
        // none, not merely that it is slow.
        assertFalse(onMainWithin(1, () -> presenter.getClient() != null));

        broadcast("quiet", true);
        // Activates again so the live check runs now that the target is live.
        LiveAlarm.activate(activity, true);
        assertTrue(onMainWithin(5, () -> presenter.getClient() != null));
        KaleidoClient client = presenter.getClient();
        assertTrue(client.isConnected());
        // The client captured before this call reports disconnected afterward.
        LiveAlarm.disconnectKaleido();
        assertFalse(client.isConnected());
    }

    @Test
    public void job2RefreshTurnsLiveOnlyWhenTheServerSaysLive() throws Exception {
        // Alarms are enabled first, so whether the alarm shows depends only on the server's
        // answer.
        LiveAlarm.setEnabled(true);
        SdkConfig.setLiveTarget("studio");
        broadcast("studio", false);
        LiveAlarm.refreshLiveStatus();
        assertFalse(onMainWithin(1, presenter::isShowing));

        broadcast("studio", true);
        LiveAlarm.refreshLiveStatus();
        assertTrue(onMainWithin(5, presenter::isShowing));
    }

    @Test
    public void job3HandleMessageKeepsTheLastAndDisablingHidesTheAlarm() {
        // A current timestamp keeps the message fresh, so it shows the alarm.
        LiveAlarmMessage message = message(String.valueOf(System.currentTimeMillis()));
        LiveAlarm.handleMessage(message);
        assertSame(message, presenter.getLastMessage());
        assertTrue(presenter.isShowing());

        // Disabling hides the alarm with no looper turn. Alarms are then enabled again because
        // job4 expects handleMessage to show one.
        LiveAlarm.setEnabled(false);
        assertFalse(presenter.isShowing());
        LiveAlarm.setEnabled(true);
    }

    @Test
    public void job4ExpiryFollowsTheTimestampAndStaleChangesOncePerCrossing() {
        // One second past the timeout, so any message carrying this timestamp is expired.
        String old = String.valueOf(System.currentTimeMillis() - LiveAlarm.timeoutMillis - 1000);
        LiveAlarm.handleMessage(message(String.valueOf(System.currentTimeMillis())));
        assertFalse(LiveAlarm.isExpired());
        assertTrue(presenter.isShowing());

        assertTrue(LiveAlarm.isMessageExpired(message(old)));
        // The same stale message twice: both calls report expired, and the alarm is hidden once.
        assertTrue(LiveAlarm.isMessageExpired(message(old)));
        assertFalse(presenter.isShowing());
        // A fresh message crosses back, so the alarm shows again.
        assertFalse(LiveAlarm.isMessageExpired(message(String.valueOf(System.currentTimeMillis()))));
        assertTrue(presenter.isShowing());

        // A null message, a timestamp that is not a number, and a null timestamp all count as
        // expired, yet none of them hides the alarm left shown by the fresh message.
        assertTrue(LiveAlarm.isMessageExpired(null));
        assertTrue(LiveAlarm.isMessageExpired(message("soon")));
        assertTrue(LiveAlarm.isMessageExpired(message(null)));
        assertTrue(presenter.isShowing());
    }
}
