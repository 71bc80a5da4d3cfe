/*
 * Provides idleUntil, which polls every 10 ms and fails the test with "timed out" once 10 s have
 * passed.
 */
package com.belvonor.installer

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, where other threads post their results, until done holds or 10 s pass.
 */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}
