/*
 * Unit tests for the coroutine bridges and property readers. They cover running and launching
 * blocks, lazy start, cancelling a parent's children, reading bounded integer system properties,
 * and failing a CompletableFuture. Dispatchers.Unconfined runs launched code on the calling
 * thread, so the log can be checked right after each call.
 */
package app.concurrent

import app.concurrent.future.CompletionBridge
import app.concurrent.internal.ValueReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@Suppress("UNCHECKED_CAST")
class AsyncHelpersTest {
    /**
     * A suspend lambda compiles to a function taking its receiver and a Continuation, so this cast
     * gives the raw form the bridges take.
     */
    private fun <T> block(body: suspend CoroutineScope.() -> T) =
        body as Function2<CoroutineScope, Continuation<T>, Any?>

    @Test
    fun launchesAwaitsAndCancels() {
        // runBlocking hands back the block's result.
        assertEquals(42, AsyncBridge.runBlocking(EmptyCoroutineContext, block { 40 + 2 }))

        val parent = Job()
        val log = mutableListOf<String>()
        val scope = CoroutineScope(parent + Dispatchers.Unconfined)
        // start mask bit 2 → default start; the launched job runs at once on Unconfined
        AsyncBridge.launchWithDefaults(scope, Dispatchers.Unconfined, CoroutineStart.LAZY, block<Unit> { log.add("ran") }, 2, null)
        assertEquals(listOf("ran"), log)
        // Without the defaults mask the LAZY start holds, and the block runs only at start().
        val lazy = AsyncBridge.launch(scope, EmptyCoroutineContext, CoroutineStart.LAZY, block<Unit> { log.add("lazy") })
        assertEquals(1, log.size)
        lazy.start()
        assertEquals(2, log.size)

        // A child Job of parent; cancelChildren cancels it, while parent stays active until it is
        // cancelled itself.
        val child = AsyncFacade.job(parent)
        AsyncFacade.cancelChildren(parent)
        assertTrue(child.isCancelled)
        assertTrue(parent.isActive)
        AsyncFacade.cancel(parent, null)
        assertFalse(parent.isActive)
    }

    @Test
    fun readsBoundedSystemPropertiesAndFailsFutures() {
        // A missing property yields the default.
        assertEquals(5, ValueReader.readInt("app.test.missing", 5, 1, 10))
        System.setProperty("app.test.threads", "7")
        assertEquals(7L, ValueReader.readLong("app.test.threads", 5, 1, 10))
        System.setProperty("app.test.threads", "70")
        // 70 lies outside 1..10, so the read fails instead of clamping.
        assertTrue(runCatching { ValueReader.readInt("app.test.threads", 5, 1, 10) }.isFailure)
        assertTrue(ValueReader.availableProcessors() >= 1)

        val future = CompletableFuture<String>()
        CompletionBridge.completeExceptionally(future, IllegalStateException("boom"))
        // get wraps the failure in an ExecutionException whose cause is the original exception.
        assertEquals("boom", runCatching { future.get() }.exceptionOrNull()!!.let { (it as ExecutionException).cause!!.message })
    }
}
