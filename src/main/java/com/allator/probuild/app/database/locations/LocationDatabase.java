/*
 * Abstract Room database type for locations; it declares no members of its own.
 */
package com.allator.probuild.app.database.locations;

import androidx.room.RoomDatabase;

public abstract class LocationDatabase extends RoomDatabase {
}
