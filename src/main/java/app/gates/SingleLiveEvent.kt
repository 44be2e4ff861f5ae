/*
 * LiveData that delivers each set value once to each lifecycle observer. observe wraps every
 * observer, setValue marks all wrappers pending before dispatch, and a wrapper forwards only while
 * pending, so redelivery on resubscription or configuration change is swallowed. postValue hops to
 * the main thread and goes through the same setValue.
 */
package app.gates

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SingleLiveEvent<T> : MutableLiveData<T>()
{
    private val observers = ArrayList<ObserverWrapper>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>)
    {
        val wrapper = ObserverWrapper(owner, observer)
        observers.add(wrapper)
        super.observe(owner, wrapper)
    }

    override fun observeForever(observer: Observer<in T>)
    {
        throw IllegalStateException("Observe forever not supported for events.")
    }

    override fun postValue(value: T?)
    {
        GlobalScope.launch(Dispatchers.Main) { setValue(value) }
    }

    override fun removeObserver(observer: Observer<in T>)
    {
        // Accepts either the wrapper itself, as LiveData may pass back, or the original observer,
        // found by matching the wrapped one.
        val wrapper = observer as? SingleLiveEvent<T>.ObserverWrapper ?: observers.firstOrNull({it.observer == observer})
            ?: throw IllegalStateException("Did you call observe first?")

        observers.remove(wrapper)
        super.removeObserver(wrapper)
    }

    override fun setValue(value: T?)
    {

        observers.forEach { it.pending = true }
        super.setValue(value)
    }

    // Forwards a value to the wrapped observer only once per setValue call.
    private inner class ObserverWrapper(private val owner: LifecycleOwner,val observer: Observer<in @UnsafeVariance T>) : Observer<T>
    {
        var pending = false

        override fun onChanged(t: T)
        {
            if (pending)
            {
                pending = false
                // A null value clears pending but is never forwarded.
                if (t != null)
                    observer.onChanged(t)
            }
        }
    }
}
