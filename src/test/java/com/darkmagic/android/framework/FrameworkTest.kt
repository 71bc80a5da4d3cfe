/*
 * Robolectric tests of the application's startup wiring and of helpers it offers to callers. They
 * cover the application instance and its static accessors, activity tracking with the one-time
 * start of pending services, the crash handler's row in the log database, main-thread dispatch
 * from presenters and coroutines, and a batch of small extension and adapter calls. They share the
 * application Robolectric builds for the test and the static registries of DarkmagicCoreService.
 * The dispatch tests compare threads with the main looper's thread, which under Robolectric is the
 * one running the test, so work posted there runs only when the test lets the looper advance.
 */
package com.darkmagic.android.framework

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.util.Xml
import app.buffer.BufferCallbackAdapter
import app.buffer.NoOpErrorHandler
import app.buffer.TransformAndCheck
import app.core.CrashHandler
import app.core.OnReceiveRefA
import app.core.OnReceiveRefB
import app.core.OnReceiveRefC
import app.core.common.base.ui.view.Callbacks
import app.logging.LogDatabase
import app.presenter.coroutine.GenericTypeUtils
import app.presenter.coroutine.PresenterLaunchCoroutine
import app.presenter.coroutine.PresenterRunCoroutine
import app.util.appendAndGet
import app.util.appendPositionDescription
import app.util.concatIntBetween
import app.util.getV
import app.util.mapCharAt
import app.util.newBuilderWithInt
import app.util.plusUInt
import app.util.putNewList
import app.util.thread.MainThreadDispatcher
import app.util.thread.NamedThread
import app.util.thread.RunnableAdapter
import com.belvonor.installer.GetInstaInstaller
import com.belvonor.installer.idleUntil
import com.belvonor.installer.main.presenter.MainPresenter
import com.belvonor.installer.main.ui.MainActivity
import com.darkmagic.android.framework.services.DarkmagicCoreService
import com.darkmagic.android.framework.uix.BasePresenter
import com.darkmagic.android.framework.uix.activity.DarkmagicActivityBasePresenter
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    /**
     * Throws ClassCastException while the test class is built unless the manifest's application
     * class is a DarkmagicApplication; every test depends on that.
     */
    private val app = RuntimeEnvironment.getApplication() as DarkmagicApplication
    private val mainThread = Looper.getMainLooper().thread

    /**
     * Needs only a no-argument constructor. The registry keys its instance by canonical name,
     * which for this nested class joins with a dot where getName uses a dollar sign.
     */
    class Probe

    @Test
    fun startMakesTheApplicationAvailable() {
        // The application must itself be a GetInstaInstaller, and both static accessors plus
        // DarkmagicApplication.context() must return this very instance.
        assertTrue(app is GetInstaInstaller)
        assertSame(app, GetInstaInstaller.instance)
        assertSame(app, GetInstaInstaller.context)
        assertSame(app, DarkmagicApplication.context())
    }

    @Test
    fun activitiesAreTrackedAndPendingServicesStartOnTheFirstStart() {
        // Queued before any activity starts, so the first onStart finds it.
        DarkmagicCoreService.pendingServices += Probe::class.java
        // create() alone puts the activity on activityStack; start is not needed for tracking.
        val first = Robolectric.buildActivity(Activity::class.java).create()
        assertEquals(listOf(first.get()), app.activityStack)
        first.start()
        // counter counts started activities, so one start gives 1.
        assertEquals(1, app.counter)
        // The first start turned the queued class into an instance in services and started
        // DarkmagicCoreService, seen as the component of the next started service.
        assertTrue(DarkmagicCoreService.services[Probe::class.java.canonicalName] is Probe)
        assertEquals(DarkmagicCoreService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // later starts leave pending services waiting
        DarkmagicCoreService.pendingServices += Probe::class.java
        val second = Robolectric.buildActivity(Activity::class.java).create().start()
        assertEquals(2, app.counter)
        // The first start emptied the queue and the += above made it 1. The second start takes
        // counter from 1 to 2 but leaves that entry queued.
        assertEquals(1, DarkmagicCoreService.pendingServices.size)
        second.stop().destroy()
        first.stop().destroy()
        // Stopping both activities takes counter from 2 back to 0, and destroying them empties
        // activityStack.
        assertEquals(0, app.counter)
        assertTrue(app.activityStack.isEmpty())
    }

    @Test
    fun uncaughtExceptionBecomesACrashRow() {
        val before = System.currentTimeMillis()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        // The throwable is an InvocationTargetException wrapping the real error. The message check
        // below expects the row to describe the wrapped IllegalStateException, not the wrapper.
        handler!!.uncaughtException(Thread.currentThread(), InvocationTargetException(IllegalStateException("boom")))

        LogDatabase.withDatabase { db ->
            db.rawQuery("SELECT type, time, message, version, app_locale, process_name, process_id FROM logger", null).use {
                assertTrue(it.moveToNext())
                assertEquals("crash", it.getString(0))
                // The time column is text in this pattern, in UTC with milliseconds. Parsed back,
                // it must fall between before and the current time.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
                format.timeZone = TimeZone.getTimeZone("UTC")
                assertTrue(format.parse(it.getString(1))!!.time in before..System.currentTimeMillis())
                assertTrue(it.getString(2).startsWith("java.lang.IllegalStateException: boom"))
                assertEquals(1, it.getInt(3))
                // The locale is stored lower-cased with an underscore.
                assertEquals("en_us", it.getString(4))
                // The process name is expected to equal the package name, and the id to be the pid
                // that Process reports.
                assertEquals(app.packageName, it.getString(5))
                assertEquals(Process.myPid(), it.getInt(6))
            }
        }
    }

    @Test
    fun runOnViewAndPostRunOnTheMainThread() {
        val presenter = object : DarkmagicActivityBasePresenter<StringBuilder>() {}
        // The view must be set before runOnView. Its block runs with the view as receiver, so the
        // append lands in presenter.view.
        presenter.view = StringBuilder()
        var viewThread: Thread? = null
        var postThread: Thread? = null
        // Both calls are made from a plain thread that is joined here, so each must hand its block
        // to the main looper rather than run it in place.
        Thread {
            presenter.runOnView { append("ran"); viewThread = Thread.currentThread() }
            MainThreadDispatcher.instance.post { postThread = Thread.currentThread() }
        }.apply { start(); join() }
        // Waits until both blocks have recorded their thread; the asserts then show that each ran
        // on the main thread.
        idleUntil { viewThread != null && postThread != null }
        assertSame(mainThread, viewThread)
        assertSame(mainThread, postThread)
        assertEquals("ran", presenter.view.toString())
    }

    @Test
    fun presenterCoroutines() {
        val presenter = object : BasePresenter() {}
        // The launch is requested from an IO thread. The awaited value is expected to be the main
        // thread, the block's own result.
        val launched = CoroutineScope(Dispatchers.IO).async {
            presenter.PresenterLaunchCoroutine({ Thread.currentThread() })
        }
        // Waiting for completion first matters: runBlocking below blocks the main thread, which
        // the launched block needs in order to run.
        idleUntil { launched.isCompleted }
        assertSame(mainThread, runBlocking { launched.await() })

        var ranIn: Thread? = null
        // PresenterRunCoroutine runs its block on the calling thread, here the test's own.
        runBlocking { presenter.PresenterRunCoroutine({ ranIn = Thread.currentThread() }) }
        assertSame(Thread.currentThread(), ranIn)
    }

    @Test
    fun smallCallsOfferedToCallers() {
        // 5u plus -1 gives 4u.
        assertEquals(4u, 5u.plusUInt(-1))
        // Index 1 of abc is b, mapped to B.
        assertEquals('B', "abc".mapCharAt(1) { it.uppercaseChar() })
        val builder = StringBuilder("x")
        // Appends y then z and returns the text, leaving the builder holding xyz, which the next
        // check relies on.
        assertEquals("xyz", builder.appendAndGet("y", "z"))
        val parser = Xml.newPullParser()
        // The parser's position text goes after the builder's xyz, then the suffix !.
        assertEquals("xyz" + parser.positionDescription + "!", parser.appendPositionDescription(builder, "!"))
        assertEquals("id7;", newBuilderWithInt("id", 7, ";").toString())
        assertEquals("a1b", "a".concatIntBetween(1, "b"))
        val map = HashMap<String, ArrayList<Int>>()
        // putNewList stores a fresh list under k and returns that same instance.
        val list = map.putNewList<String, Int>("k")
        assertSame(list, map["k"])
        // toFlags(true) sets the flag, and getV reads it back as true.
        assertTrue(Flags.HAS_ANNOTATIONS.getV(Flags.HAS_ANNOTATIONS.toFlags(true), "flag"))

        val first = NamedThread {}.name
        // Names are dmT- plus a counter that rises by one per construction, even for threads never
        // started: dmT-5 is followed by dmT-6.
        assertEquals(first.removePrefix("dmT-").toInt() + 1, NamedThread {}.name.removePrefix("dmT-").toInt())
        var calls = 0
        RunnableAdapter { calls++ }.run()
        assertTrue(BufferCallbackAdapter { _, size -> calls += size }(ByteArray(2), 2))
        NoOpErrorHandler(Exception())
        // calls totals 3: one from the Runnable, two from the buffer callback's size argument and
        // none from NoOpErrorHandler. The buffer adapter also returns true.
        assertEquals(3, calls)

        val result = Ref.ObjectRef<String?>()
        // A transform returning null makes the check return true. A non-null result, here a + b =
        // ab, is stored in result and the check returns false.
        assertTrue(TransformAndCheck(result) { null }("a"))
        assertTrue(!TransformAndCheck(result) { it + "b" }("a") && result.element == "ab")

        val picked = StringBuilder()
        val callbacks = object : Callbacks {
            override fun primary() { picked.append("p") }
            override fun secondary() { picked.append("s") }
        }
        // Index 0 picks primary and index 1 picks secondary, giving ps. Index 2 throws
        // NullPointerException.
        unnamed.DispatchLambda(0, callbacks)()
        unnamed.DispatchLambda(1, callbacks)()
        assertEquals("ps", picked.toString())
        assertThrows(NullPointerException::class.java) { unnamed.DispatchLambda(2, callbacks)() }

        var received = 0
        val receiver = object : DarkmagicApplication() {
            override fun onReceive(context: Context, intent: Intent) { received++ }
        }
        // Each of the three refs forwards to the receiver's onReceive once, so received reaches 3.
        OnReceiveRefA(receiver)(app, Intent())
        OnReceiveRefB(receiver)(app, Intent())
        OnReceiveRefC(receiver)(app, Intent())
        assertEquals(3, received)

        // Looking up BasePresenter through MainActivity's generic arguments yields MainPresenter.
        // Looking up Thread, which none of them matches, yields null.
        assertEquals(MainPresenter::class.java, GenericTypeUtils.findGenericArgumentClass(MainActivity::class.java, BasePresenter::class.java))
        assertNull(GenericTypeUtils.findGenericArgumentClass(MainActivity::class.java, Thread::class.java))
    }
}
