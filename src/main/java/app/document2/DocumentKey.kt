/*
 * Holds a document key string in a class that implements Serializable.
 */
package app.document2

import java.io.Serializable

class DocumentKey(val documentKey: String) : Serializable
