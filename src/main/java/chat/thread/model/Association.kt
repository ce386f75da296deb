/*
 * Holds an id, text and type for a message's association.
 */
package chat.thread.model

data class Association(
  val id: String = "",
  val text: String = "",
  val type: String = ""
)
