/*
 * Base view model that ties RxJava streams to its own lifetime and gives no-op state callbacks.
 * Subclasses apply the protected transformers with compose, and onCleared then signals three
 * terminate subjects. Each transformer matches one stream type: Observable, Single or Completable.
 * The IoToMain variants apply ioToMain before takeUntil.
 */
package application.womancalendarlite.common

import android.os.Bundle

import androidx.lifecycle.ViewModel

import application.womancalendarlite.extention.ioToMain

import io.reactivex.CompletableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject

abstract class BaseViewModel : ViewModel(), StateHandler {
    /**
     * Observable streams end normally once this emits in onCleared.
     */
    private val subscriptionTerminateObservable = PublishSubject.create<Any>()
    /**
     * A Single needs a SingleSource to stop it. In RxJava 2, its success makes the bound Single
     * fail with a CancellationException.
     */
    private val subscriptionTerminateSingle = SingleSubject.create<Any>()
    /**
     * Its completion disposes the upstream and completes each bound Completable.
     */
    private val subscriptionTerminateCompletable = CompletableSubject.create()

    protected fun <T> bind(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable -> observable.takeUntil(subscriptionTerminateObservable) }
    }

    protected fun <T : Any> bindIoToMain(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable -> observable.ioToMain().takeUntil(subscriptionTerminateObservable) }
    }

    protected fun <T> bindSingle(): SingleTransformer<T, T> {
        return SingleTransformer { single -> single.takeUntil(subscriptionTerminateSingle) }
    }

    protected fun <T : Any> bindSingleIoToMain(): SingleTransformer<T, T> {
        return SingleTransformer { single -> single.ioToMain().takeUntil(subscriptionTerminateSingle) }
    }

    protected fun bindCompletable(): CompletableTransformer {
        return CompletableTransformer { completable -> completable.takeUntil(subscriptionTerminateCompletable) }
    }

    protected fun bindCompletableIoToMain(): CompletableTransformer {
        return CompletableTransformer { completable -> completable.ioToMain().takeUntil(subscriptionTerminateCompletable) }
    }

    // Signals the terminate subjects so every stream bound above stops
    override fun onCleared() {
        super.onCleared()
        subscriptionTerminateObservable.onNext(Unit)
        subscriptionTerminateSingle.onSuccess(Unit)
        subscriptionTerminateCompletable.onComplete()
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    open fun onBackPressed() = false

    /**
     * A no-op, so subclasses with no state to keep need not implement either StateHandler method.
     */
    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onViewStateRestored(savedInstanceState: Bundle) {}
}
