/*
 * A failure with a message; type is null only when the coroutine exception handler posts it.
 */
package application.womancalendarlite.android.googledrive.viewmodel

class RequestResultFailed(
    val messageReason: String,
    val type: TypeOfDataAction? = null
) : RequestState()
