/*
 * Adapts a SavedStateHandle to the Store key-value interface, with every call going straight to
 * the handle, so stored values follow its save and restore rules.
 */
package com.allator.probuild.app.common.model.api

import androidx.lifecycle.SavedStateHandle
import app.attributes.Store

class SavedStateStore(private val stateHandle: SavedStateHandle) : Store() {
    override fun remove(key: String) {
        stateHandle.remove<Any>(key)
    }

    override fun contains(key: String): Boolean {
        return stateHandle.contains(key)
    }

    override fun get(key: String): Any? {
        return stateHandle[key]
    }

    override fun put(key: String, value: Any?) {
        stateHandle[key] = value
    }
}
