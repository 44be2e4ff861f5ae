/*
 * Adds helpers that treat LiveData as mutable and that observe only non-null values.
 * observeNotNull sends each emission through observeNonNull, which drops nulls.
 */
package app.ui2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Returns null when the instance is not mutable.
 */
fun <T> LiveData<T>.asMutable(): MutableLiveData<T>? {
    return this as? MutableLiveData
}

fun <T> LiveData<T>.observeNotNull(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, Observer { observeNonNull(observer, it) })
}

/**
 * Unlike asMutable, this throws IllegalStateException naming the runtime class when the LiveData
 * cannot be set.
 */
fun <T> LiveData<T>.setValueIfMutable(value: T) {
    if (this is MutableLiveData<T>) {
        this.value = value
    } else {
        throw IllegalStateException("Incorrect type ${this.javaClass.name}")
    }
}

private fun <T> observeNonNull(observer: (T) -> Unit, value: T?) {
    value?.let(observer)
}
