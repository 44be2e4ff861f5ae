// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Gives the stored name of a getter, setter or field. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {
    String value();
}
