/*
 * Holds an Android Context and extends ContextBase without adding members.
 */
package com.allator.probuild.app.common.model.api

import android.content.Context
import app.context.ContextBase

class AppContextBinder(private val context: Context) : ContextBase()
