/*
 * Checks that BackgroundExecutor.execute runs its task on a thread other than the main looper's,
 * and that post hands work to the main looper instead of running it on the caller. The test
 * expects the posted task to wait until the main looper is idled, and then to see isMainThread as
 * true.
 */
package executor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BackgroundExecutorTest {

    @Test
    public void runsWorkOffMainAndDeliversResultOnMainLooper() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicBoolean deliveredOnMain = new AtomicBoolean();
        CountDownLatch posted = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(() -> {
            worker.set(Thread.currentThread());
            BackgroundExecutor.getInstance().post(() -> deliveredOnMain.set(BackgroundExecutor.isMainThread()));
            posted.countDown();
        });
        // The wait is capped at five seconds; a false result means the task never reached
        // countDown.
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        // The posted runnable has not run yet at this point, because nothing has idled the main
        // looper.
        assertFalse(deliveredOnMain.get());

        // Idling runs the messages pending on the main looper, including the posted runnable, on
        // the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deliveredOnMain.get());
    }
}
