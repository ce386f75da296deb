/*
 * Immutable author of a stream post, identified by authorId.
 */
package app.streams.model

data class Author(val authorId: String, val firstName: String, val lastName: String)
