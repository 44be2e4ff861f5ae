/*
 * Stores context.getApplicationContext() rather than the passed context; a null context throws
 * NullPointerException in the constructor.
 */
package storage;

import android.content.Context;

/**
 * Holds the application context.
 */
public abstract class ContextHolder {

    private final Context appContext;

    public ContextHolder(Context context) {
        this.appContext = context.getApplicationContext();
    }

}
