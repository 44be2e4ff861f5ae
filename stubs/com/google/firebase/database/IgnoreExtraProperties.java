// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry serves.
// Only this annotation is written here; the data-layer helper writes the rest of the stand-in.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose bean mapping ignores database properties that have no matching field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
