/*
 * Captures the generic type Map<String, Any> as a Gson TypeToken.
 */
package com.allator.probuild.app.common.model.api

import com.google.gson.reflect.TypeToken
import app.data.FirestoreApi

class MapTypeHolder : FirestoreApi() {
    private val mapType = MapTypeToken().type

    class MapTypeToken : TypeToken<Map<String, Any>>()
}
