/*
 * Merges two LiveData into pairs of their latest values, emitting only while both are non-null.
 */
@file:JvmName("UserStateRepositoryImplKt")

package application.womancalendarlite.android.dao.repository.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <A, B> combineLatest(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {
    val result = MediatorLiveData<Pair<A, B>>()

    var lastA: A? = null
    var lastB: B? = null

    result.addSource(a) {
        // A null from either side clears an existing result; e.g. a=1, b=2 gives (1,2), then
        // a=null gives null until a is non-null again.
        if (it == null && result.value != null) {
            result.value = null
        }
        lastA = it

        if (lastA != null && lastB != null) {
            result.value = lastA!! to lastB!!
        }
    }
    result.addSource(b) {
        if (it == null && result.value != null) {
            result.value = null
        }
        lastB = it

        if (lastA != null && lastB != null) {
            result.value = lastA!! to lastB!!
        }
    }

    return result
}
