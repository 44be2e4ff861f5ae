package com.allator.probuild.app.userstore

import com.allator.probuild.app.model.users.User

/**
 * Where the users signed in on this device are kept between runs; UserSessionManager loads them
 * once at its start and saves or deletes each one as it changes.
 */
interface UserRepository {
    fun loadUsers(): MutableList<User>

    fun saveUser(user: User)

    fun deleteUser(user: User)

    fun deleteAllUsers()
}
