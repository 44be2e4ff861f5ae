package app.reflect

import android.util.Log
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

object ReflectionGuard {

    /**
     * Run a guarded block. Returns false if a reflective operation throws.
     */
    @JvmStatic
    inline fun runGuarded(
        errorMsg: String?,
        block: () -> Boolean
    ): Boolean {
        // Only ClassNotFoundException and NoSuchMethodException turn into false. Any other
        // exception thrown by the block reaches the caller.
        return try {
            val result = block()
            // A block that returns false is logged only when errorMsg is given. With a null
            // message it fails without any log line.
            if (!result && errorMsg != null) {
                Log.e("ReflectionGuard", errorMsg)
            }
            result
        } catch (e: ClassNotFoundException) {
            Log.e("ReflectionGuard", "ClassNotFound: ${errorMsg ?: ""}")
            false
        } catch (e: NoSuchMethodException) {
            Log.e("ReflectionGuard", "NoSuchMethod: ${errorMsg ?: ""}")
            false
        }
    }

    /**
     * Safely attempt to load a class; returns true only if found.
     */
    inline fun isLoadable(classLoader: () -> Unit): Boolean {
        return try {
            classLoader(); true
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: NoClassDefFoundError) {
            false
        }
    }

    /**
     * Check a Method's return type.
     */
    fun Method.hasReturnType(clazz: Class<*>): Boolean =
        returnType == clazz

    /**
     * Compares against the Java class of the KClass, so Int::class matches a primitive int return
     * type.
     */
    fun Method.hasReturnType(clazz: KClass<*>): Boolean =
        hasReturnType(clazz.java)

    /**
     * Check if Method is public.
     */
    fun Method.isPublic(): Boolean =
        Modifier.isPublic(modifiers)
}
