/*
 * Sends feedback through FeedbackViewModel to LocalServer. It checks that the answer echoes the
 * content and phone, and that the server recorded the device id. It then calls FeedbackRepository
 * directly to show that whitespace-only content is refused.
 */
package com.cyvanex.camera

import android.os.Looper
import app.data.repository.FeedbackRepository
import app.identity.api.IdentityService
import com.app.userprofile.FeedbackRequest
import com.app.userprofile.result.Result2
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import server.LocalServer

@RunWith(AppTestRunner::class)
class FeedbackViewModelTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Allows up to 500 rounds of idle plus a 10 ms sleep and returns null on timeout, so the !! at
     * the call site fails the test.
     */
    private fun awaitResult(viewModel: FeedbackViewModel): String? {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.feedbackResult.value?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun feedbackIsSentAndTheAnswerRead() {
        val viewModel = GlobalContext.get().get<FeedbackViewModel>()
        viewModel.submitFeedback(FeedbackRequest("dbfdj", "1.0.0", "device-1", "放大镜很好用", "13800000000", 1))
        val answer = awaitResult(viewModel)!!
        assertTrue(answer, answer.contains("放大镜很好用") && answer.contains("13800000000"))
        assertTrue(LocalServer.feedbackReceived().last().contains("device-1"))
    }

    @Test
    fun emptyFeedbackIsRefused() {
        // The content is a single space and the contact is null; the refusal comes back as
        // Result2.Error carrying a message, with nothing thrown.
        val result = runBlocking { FeedbackRepository(IdentityService()).feedback(FeedbackRequest("dbfdj", "1.0.0", "device-1", " ", null, 1)) }
        assertTrue(result.toString(), result is Result2.Error && result.exception.message!!.contains("反馈内容不能为空"))
    }
}
