package app.viewmodel

public abstract class CreationExtras {
    public interface Key2

    internal val map: MutableMap<Key2, Any?> = mutableMapOf()

    public abstract operator fun <T> get(key: Key2): T?


    internal object Empty : CreationExtras() {
        // Holds no values, so every lookup returns null.
        override fun <T> get(key: Key2): T? = null
    }
}
