/*
 * Helpers shared by the Robolectric tests: a local PoetryServer, waits that pump the paused main
 * looper while real background threads finish, a fresh Room database with a thread to reach it,
 * fake touch gestures, and a catch for RxJava errors that no one received.
 */
package com.jwenfeng.xreader

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jwenfeng.xreader.db.AppDatabase
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.PoetryServer
import java.net.URL
import java.nio.file.Paths
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The stand-in server from stubs/server, on the port that the tests' xreader.api.base names. */
object StandIn {
    private var server: PoetryServer? = null

    /**
     * The server is kept across tests in the same JVM, so repeated calls start only one until stop
     * is called. The files path is relative to the working directory.
     */
    fun start(): PoetryServer = server ?: PoetryServer(10321, Paths.get("../stubs/server")).also {
        it.start()
        server = it
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /** What the stand-in answers at path, read as the app would. */
    fun get(path: String): JsonObject =
            JsonParser().parse(URL(System.getProperty("xreader.api.base") + path).readText()).asJsonObject
}

/** Runs the main looper until the condition holds, while the app's background work goes on. */
fun await(condition: () -> Boolean) {
    // Gives up after ten seconds with an IllegalStateException. Each round idles the looper first,
    // so callbacks posted from background threads have run before condition is read, and then
    // sleeps 10 ms.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(10)
    }
}

/** Gives the test a new, empty database in place of the app's single one. */
fun newDatabase() {
    // Clears the private static field by reflection, passing a null receiver, so the next
    // AppDatabase.getInstance builds a new database.
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

private val databaseThread = Executors.newSingleThreadExecutor()

/** Runs block on the app's database off the main thread, as Room requires. */
fun <T> inDatabase(block: (AppDatabase) -> T): T = databaseThread
        .submit(Callable { block(AppDatabase.getInstance(RuntimeEnvironment.getApplication())!!) }).get()

/** A finger pulling down (dy > 0) or up (dy < 0) across view. */
fun pull(view: View, dy: Float) {
    // Down pulls start near the top and up pulls near the bottom. For example, a dy of -300 moves
    // from y 400 to y 100.
    val start = if (dy > 0) 10f else 400f
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, start, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10f, start + dy, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10f, start + dy, 0))
}

/** Scrolls the list to its last row and lets it lay out. */
fun scrollToEnd(list: RecyclerView) {
    // The list's adapter must already be set.
    list.scrollToPosition(list.adapter!!.itemCount - 1)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Gives background work that shows nothing time to run, and then the main looper. */
fun settle() {
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The errors that the app's Rx chains leave unhandled while block runs and settles. */
fun unhandledErrors(block: () -> Unit): List<Throwable> {
    val errors = ArrayList<Throwable>()
    RxJavaPlugins.setErrorHandler { errors.add(it) }
    try {
        block()
        settle()
    } finally {
        // The handler is reset in finally, so it returns to the default even when block throws.
        RxJavaPlugins.reset()
    }
    return errors
}
