/*
 * Adapts LiveData for observing and merging: a null-skipping observe, casts that write through a
 * read-only LiveData reference, and combineLatest overloads that merge two to five sources into
 * one MediatorLiveData. The two-source form emits a Pair only while both latest values are
 * non-null. The wider forms rebuild a tuple on each emission through per-slot copyWith helpers, so
 * each source writes only its own position.
 */
package application.womancalendarlite.extention

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * Null emissions are dropped, so the observer only ever receives non-null values and is never told
 * when the data goes back to null.
 */
fun <T> LiveData<T>.observeNotNull(owner: LifecycleOwner, observer: (T) -> Unit) =
    observe(owner) { it?.let(observer) }

/**
 * Live Data extention function Set new value for Mutable Live Data
 */
fun <T : Any> LiveData<T>.castAndSet(value: T) {
    (this as MutableLiveData).value = value
}

/**
 * Live Data extention function Post value for Mutable Live Data
 */
fun <T : Any> LiveData<T>.castAndPost(value: T) {
    (this as MutableLiveData).postValue(value)
}

/**
 * Combine latest list of Live Datas
 */
fun <A, B> combineLatest(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> {
    // MediatorLiveData forwards source changes only while it has active observers itself, so the
    // sources are not observed until someone observes the result.
    return MediatorLiveData<Pair<A, B>>().apply {
        // Latest value of each source, shared by both source callbacks and read by update; null
        // means that source has not emitted yet or last emitted null.
        var lastA: A? = null
        var lastB: B? = null

        fun update() {
            // Copied into locals because captured vars cannot be smart-cast to non-null.
            val localLastA = lastA
            val localLastB = lastB

            // Emits only when both sides are present: a=1 then b=2 gives Pair(1, 2), while a=1
            // alone emits nothing.
            if (localLastA != null && localLastB != null)
                this.value = Pair(localLastA, localLastB)
        }

        addSource(a) {
            // A null from either source clears the combined value so observers stop seeing a stale
            // pair. For example, after Pair(1, 2), a emitting null sets null, and a later a=3
            // gives Pair(3, 2).
            if (it == null && value != null) value = null

            lastA = it
            update()
        }
        addSource(b) {
            if (it == null && value != null) value = null

            lastB = it
            update()
        }
    }
}

/**
 * Copy helpers for Triple
 */
private fun <A, B, C> copyWithFirst(triple: Triple<A?, B?, C?>?, t: A) =
    triple?.copy(first = t) ?: Triple(t, null, null)

/**
 * Like the other copyWith helpers, this starts a fresh tuple with only its slot set when no value
 * exists yet; otherwise it copies the current tuple with that slot replaced.
 */
private fun <A, B, C> copyWithSecond(triple: Triple<A?, B?, C?>?, t: B) =
    triple?.copy(second = t) ?: Triple(null, t, null)

private fun <A, B, C> copyWithThird(triple: Triple<A?, B?, C?>?, t: C) =
    triple?.copy(third = t) ?: Triple(null, null, t)

/**
 * Combine latest list of Live Datas
 */
@Suppress("UNCHECKED_CAST")
fun <A, B, C> combineLatest(
    a: LiveData<A>,
    b: LiveData<B>,
    c: LiveData<C>
): LiveData<Triple<A, B, C>> {
    // Each source fills only its own slot, so slots of sources that have not emitted stay null:
    // a=1 then c=5 gives Triple(1, null, 5).
    val data = MediatorLiveData<Triple<A?, B?, C?>>()

    data.addSource(a) { data.value = copyWithFirst(data.value, it) }
    data.addSource(b) { data.value = copyWithSecond(data.value, it) }
    data.addSource(c) { data.value = copyWithThird(data.value, it) }

    // The cast only changes the static type; the nullable slots are passed through unchanged.
    return data as LiveData<Triple<A, B, C>>
}

/**
 * Copy helpers for Quadruple
 */
private fun <A, B, C, D> copyWithFirst(quadruple: Quadruple<A?, B?, C?, D?>?, t: A) =
    quadruple?.copy(first = t) ?: Quadruple(t, null, null, null)

private fun <A, B, C, D> copyWithSecond(quadruple: Quadruple<A?, B?, C?, D?>?, t: B) =
    quadruple?.copy(second = t) ?: Quadruple(null, t, null, null)

private fun <A, B, C, D> copyWithThird(quadruple: Quadruple<A?, B?, C?, D?>?, t: C) =
    quadruple?.copy(third = t) ?: Quadruple(null, null, t, null)

private fun <A, B, C, D> copyWithForth(quadruple: Quadruple<A?, B?, C?, D?>?, t: D) =
    quadruple?.copy(fourth = t) ?: Quadruple(null, null, null, t)

/**
 * Combine latest list of Live Datas
 */
@Suppress("UNCHECKED_CAST")
fun <A, B, C, D> combineLatest(
    a: LiveData<A>,
    b: LiveData<B>,
    c: LiveData<C>,
    d: LiveData<D>
): LiveData<Quadruple<A, B, C, D>> {
    val data = MediatorLiveData<Quadruple<A?, B?, C?, D?>>()

    data.addSource(a) { data.value = copyWithFirst(data.value, it) }
    data.addSource(b) { data.value = copyWithSecond(data.value, it) }
    data.addSource(c) { data.value = copyWithThird(data.value, it) }
    data.addSource(d) { data.value = copyWithForth(data.value, it) }

    return data as LiveData<Quadruple<A, B, C, D>>
}

/**
 * Copy helpers for Quintuple
 */
private fun <A, B, C, D, E> copyWithFirst(quintuple: Quintuple<A?, B?, C?, D?, E?>?, t: A) =
    quintuple?.copy(first = t) ?: Quintuple(t, null, null, null, null)

private fun <A, B, C, D, E> copyWithSecond(quintuple: Quintuple<A?, B?, C?, D?, E?>?, t: B) =
    quintuple?.copy(second = t) ?: Quintuple(null, t, null, null, null)

private fun <A, B, C, D, E> copyWithThird(quintuple: Quintuple<A?, B?, C?, D?, E?>?, t: C) =
    quintuple?.copy(third = t) ?: Quintuple(null, null, t, null, null)

private fun <A, B, C, D, E> copyWithForth(quintuple: Quintuple<A?, B?, C?, D?, E?>?, t: D) =
    quintuple?.copy(fourth = t) ?: Quintuple(null, null, null, t, null)

private fun <A, B, C, D, E> copyWithFifth(quintuple: Quintuple<A?, B?, C?, D?, E?>?, t: E) =
    quintuple?.copy(fifth = t) ?: Quintuple(null, null, null, null, t)

/**
 * Combine latest list of Live Datas
 */
@Suppress("UNCHECKED_CAST")
fun <A, B, C, D, E> combineLatest(
    a: LiveData<A>,
    b: LiveData<B>,
    c: LiveData<C>,
    d: LiveData<D>,
    e: LiveData<E>
): LiveData<Quintuple<A, B, C, D, E>> {
    val data = MediatorLiveData<Quintuple<A?, B?, C?, D?, E?>>()

    data.addSource(a) { data.value = copyWithFirst(data.value, it) }
    data.addSource(b) { data.value = copyWithSecond(data.value, it) }
    data.addSource(c) { data.value = copyWithThird(data.value, it) }
    data.addSource(d) { data.value = copyWithForth(data.value, it) }
    data.addSource(e) { data.value = copyWithFifth(data.value, it) }

    return data as LiveData<Quintuple<A, B, C, D, E>>
}

/**
 * Emitted by the four-source combineLatest; its copy is how the copyWith helpers replace one slot.
 */
data class Quadruple<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D)

data class Quintuple<out A, out B, out C, out D, out E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
)
