package com.allator.probuild.app.data

import app.data.FirebaseData

// Wrapper over a database value that may be a boolean, JSON, a number or a string
data class SharedDatabaseData(
    override val valueBoolean: Boolean? = null,
    override val valueJson: String? = null,
    override val valueNumber: Double? = null,
    override val valueString: String? = null
    ) : FirebaseData
