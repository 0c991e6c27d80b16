/*
 * Checks DefaultTaskExecutor under Robolectric. Tasks queued on its serial queue from four threads
 * must run one at a time, in the order they were queued. A task that throws must not hold back the
 * next one. Work given to its main-thread executor must wait until the main looper is idled.
 */
package app.concurrent.executor

import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DefaultTaskExecutorTest
{
    // The pool's threads ignore uncaught exceptions, so the throwing task in the second test
    // leaves the run alone.
    private val executor = DefaultTaskExecutor(Executors.newFixedThreadPool(4) { Thread(it).apply { setUncaughtExceptionHandler { _, _ -> } } })

    @Test
    fun serialTasksRunOneAtATimeInTheOrderGiven()
    {
        val given = ArrayList<Int>()
        val ran = CopyOnWriteArrayList<Int>()
        val running = AtomicInteger()
        val done = CountDownLatch(200)
        (0 until 4).map { t ->
            thread {
                // Recording a number and queuing its task happen under one lock, so given holds
                // the exact queue order across all four threads.
                for(i in 0 until 50) synchronized(given) {
                    given.add(t * 50 + i)
                    executor.executeOnSerial {
                        // A task records its number only when no other task is running, so any
                        // overlap leaves a number out and the final comparison fails.
                        if(running.incrementAndGet() == 1) ran.add(t * 50 + i)
                        Thread.sleep(0, 50_000)
                        running.decrementAndGet()
                        done.countDown()
                    }
                }
            }
        }.forEach { it.join() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(given, ran)
    }

    @Test
    fun aTaskThatThrowsDoesNotStopTheNext()
    {
        val done = CountDownLatch(1)
        executor.executeOnSerial { throw IllegalStateException() }
        executor.executeOnSerial { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun mainThreadExecutorRunsOnTheMainLooper()
    {
        var looper: Looper? = null
        thread { executor.mainThreadExecutor.execute { looper = Looper.myLooper() } }.join()
        // The task was posted to the main looper, which runs nothing until the test idles it.
        assertNull(looper)
        ShadowLooper.idleMainLooper()
        assertSame(Looper.getMainLooper(), looper)
    }
}
