/*
 * Has no members; the IdentityService passed in is not stored.
 */
package app.data.repository

import app.identity.api.IdentityService

class RemoteRepository(remoteDataSource: IdentityService)
