package app.concurrent.executor

import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DefaultTaskExecutorTest
{
    private val pool = Executors.newFixedThreadPool(4) { Thread(it).apply { setUncaughtExceptionHandler { _, _ -> } } }
    private val executor = DefaultTaskExecutor(pool)

    @Test
    fun serialTasksRunOneAtATimeInTheOrderGiven()
    {
        val given = Collections.synchronizedList(ArrayList<Int>())
        val ran = Collections.synchronizedList(ArrayList<Int>())
        val running = AtomicInteger()
        val done = CountDownLatch(200)
        (0 until 4).map { t ->
            thread {
                for(i in 0 until 50) synchronized(given) {
                    val id = t * 50 + i
                    given.add(id)
                    executor.executeOnSerial {
                        assertEquals(1, running.incrementAndGet())
                        ran.add(id)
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
        assertNull(looper)
        ShadowLooper.idleMainLooper()
        assertSame(Looper.getMainLooper(), looper)
    }
}
