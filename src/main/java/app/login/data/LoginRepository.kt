/*
 * Thin, stateless layer over IdentityService for login and SMS requests that hands each service
 * result back to its caller.
 */
package app.login.data

import app.identity.api.IdentityService
import com.app.userprofile.UserProfile
import com.app.userprofile.result.Result2

class LoginRepository(
    private val loginRemoteDataSource: IdentityService,
) {
    /**
     * Returns the service result unchanged, Success or not; map, token and username pass through
     * as given.
     */
    suspend fun login(map: MutableMap<String, Any>, token: String, username: String): Result2<UserProfile> {
        // Arguments are passed by position, so token becomes the service's phone and username
        // becomes its code.
        val result = loginRemoteDataSource.login(map, token, username)
        if (result is Result2.Success) {

        }

        return result
    }
    /**
     * Same pass-through as login.
     */
    suspend fun requestSms(map: MutableMap<String, Any>, token: String, username: String): Result2<Any> {
        // By position, token becomes getSMS's phone and username becomes its from, which ends up
        // as the SMS request token.
        val result = loginRemoteDataSource.getSMS(map, token, username)
        if (result is Result2.Success) {

        }

        return result
    }

}
