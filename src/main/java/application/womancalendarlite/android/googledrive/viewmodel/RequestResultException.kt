/*
 * Reports a save or restore stopped by a user-recoverable auth error, keeping both the exception
 * and the action.
 */
package application.womancalendarlite.android.googledrive.viewmodel

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException

class RequestResultException(
    val userRecoverableException: UserRecoverableAuthIOException,
    val type: TypeOfDataAction
) : RequestState()
