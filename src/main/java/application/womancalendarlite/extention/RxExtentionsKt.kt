/*
 * Attaches RxJava schedulers to Observable, Single and Completable under one naming scheme. io
 * subscribes on the IO pool, subMain subscribes on the Android main thread, and main delivers
 * results on the main thread. ioToMain and mainToMain chain one of these subscribe choices with
 * main-thread delivery.
 */
package application.womancalendarlite.extention

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * If upstream already applied subscribeOn, the one closest to the source decides the subscription
 * thread, so this call has no effect there.
 */
fun <T : Any> Observable<T>.io(): Observable<T> {
    return subscribeOn(Schedulers.io())
}

/**
 * From any to Main
 */
fun <T : Any> Observable<T>.main(): Observable<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

/**
 * Subscribes on Main
 */
fun <T : Any> Observable<T>.subMain(): Observable<T> {
    return subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * Subscribes on IO and observes on Main
 */
fun <T : Any> Observable<T>.ioToMain(): Observable<T> {
    // Work runs on an IO thread, while downstream operators and subscribers run on the main
    // thread.
    return io().main()
}

/**
 * Subscribes on Main and observes on Main
 */
fun <T : Any> Observable<T>.mainToMain(): Observable<T> {
    return subMain().main()
}

fun Completable.io(): Completable {
    return subscribeOn(Schedulers.io())
}

fun Completable.main(): Completable {
    return observeOn(AndroidSchedulers.mainThread())
}

fun Completable.subMain(): Completable {
    return subscribeOn(AndroidSchedulers.mainThread())
}

fun Completable.ioToMain(): Completable {
    return io().main()
}

fun Completable.mainToMain(): Completable {
    return subMain().main()
}

fun <T : Any> Single<T>.io(): Single<T> {
    return subscribeOn(Schedulers.io())
}

fun <T : Any> Single<T>.main(): Single<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T : Any> Single<T>.subMain(): Single<T> {
    return subscribeOn(AndroidSchedulers.mainThread())
}

fun <T : Any> Single<T>.ioToMain(): Single<T> {
    return io().main()
}

fun <T : Any> Single<T>.mainToMain(): Single<T> {
    return subMain().main()
}
