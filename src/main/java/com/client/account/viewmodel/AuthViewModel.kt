/*
 * Sends login and SMS-code requests through the repository on the IO dispatcher and publishes
 * their outcomes to LiveData. Each call returns the Job from launchUI, success data fills
 * loginResult or smsResult, and both share errorMessage.
 */
package com.client.account.viewmodel

import androidx.lifecycle.MutableLiveData
import app.login.data.LoginRepository
import com.app.userprofile.UserProfile
import com.app.userprofile.result.Result2
import com.cyvanex.camera.aaowisk.LaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class AuthViewModel(private val repository: LoginRepository) : LaunchViewModel() {

    // Result object for SMS request
    val smsResult = MutableLiveData<Any?>()

    // Result object for login request
    val loginResult = MutableLiveData<UserProfile?>()

    // LiveData object to hold any error message
    val errorMessage = MutableLiveData<String?>()

    fun login(params: MutableMap<String, Any>, phone: String, code: String): Job = launchUI {
        // The repository call runs on Dispatchers.IO, and the assignments below run after
        // withContext returns, on launchUI's dispatcher rather than IO.
        val result: Result2<UserProfile>? = withContext(
            Dispatchers.IO
        ) {
            repository.login(params, phone, code)
        }

        // A null result or any other Result2 case leaves all three LiveData unchanged.
        when (result) {
            is Result2.Success -> loginResult.value = result.data
            is Result2.Error -> errorMessage.value = result.exception.message
            else -> {}
        }
    }

    fun getSMS(headers: MutableMap<String, Any>, phone: String, from: String): Job = launchUI {

        val result: Result2<*>? = withContext(Dispatchers.IO) {
            repository.requestSms(headers, phone, from)
        }

        // smsResult is typed Any?, so any success data is published as is.
        when (result) {
            is Result2.Success -> smsResult.value = result.data

            is Result2.Error -> errorMessage.value = result.exception.message
            else -> {}
        }
    }

}
