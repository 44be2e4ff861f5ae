// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry serves.
// Only this annotation is written here; the data-layer helper writes the rest of the stand-in.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a getter or field that the database's bean mapping skips. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
