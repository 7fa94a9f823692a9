/*
 * Checks how a ConnectDispatcher.Worker turns registration answers into states for its callback,
 * which each test records in got. Delivery crosses two loopers, the worker's and then the main
 * one. settle drains them in that order, so anything the worker posts to main also runs.
 */
package com.alibaba.sdk.android.push.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.agoo.IRegister;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectDispatcherTest {
    /**
     * JUnit makes a new test instance per test, so this list starts empty each time.
     */
    private final List<ConnectState> got = new ArrayList<>();

    private void settle(ConnectDispatcher.Worker w) {
        shadowOf(w.loop.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationReachesTheCallback() throws Exception {
        ConnectDispatcher.Worker w = new ConnectDispatcher.Worker((req, state) -> got.add(state));
        w.register("req", 60000).onSuccess("device-token");
        settle(w);
        assertEquals(1, got.size());
        assertEquals(200, got.get(0).getCode());
        assertEquals("device-token", got.get(0).getMessage());
        assertTrue(got.get(0).isSuccess());
        assertEquals(2, w.accsState);
    }

    @Test
    public void answerSupersedesThePendingRetry() throws Exception {
        ConnectDispatcher.Worker w = new ConnectDispatcher.Worker((req, state) -> got.add(state));
        IRegister cb = w.register("req", 60000);
        // register queues message 2 at once, before any answer.
        assertTrue(w.handler.hasMessages(2));
        cb.onFailure("503", "busy");
        settle(w);
        assertFalse(w.handler.hasMessages(2));
        assertEquals(1, got.size());
        // The string code "503" reaches the state as the number 503.
        assertEquals(503, got.get(0).getCode());
        assertEquals("busy", got.get(0).getMessage());
        assertFalse(got.get(0).isSuccess());
    }

    @Test
    public void retryDeliversUnansweredStateAndLateAnswerIsDropped() throws Exception {
        ConnectDispatcher.Worker w = new ConnectDispatcher.Worker((req, state) -> got.add(state));
        IRegister cb = w.register("req", 1000);
        // Advancing the worker looper by the 1000 ms given to register fires message 2 while no
        // answer has come.
        shadowOf(w.loop.getLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).getStatus());
        assertFalse(got.get(0).isFinished());
        // This answer comes after message 2 was handled, and got still holds only one state
        // afterwards.
        cb.onSuccess("late");
        settle(w);
        assertEquals(1, got.size());
    }

    @Test
    public void quitLoopDropsQueuedMessages() throws Exception {
        ConnectDispatcher.Worker w = new ConnectDispatcher.Worker((req, state) -> got.add(state));
        CountDownLatch gate = new CountDownLatch(1);
        // Holds the worker thread on the gate, so whatever register and onSuccess queue is still
        // waiting when quit runs.
        w.handler.post(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        w.register("req", 60000).onSuccess("device-token");
        w.quit();
        gate.countDown();
        // Gives the worker thread up to 5 s to end once the gate opens.
        w.loop.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }
}
