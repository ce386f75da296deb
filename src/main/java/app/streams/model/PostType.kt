/*
 * The three post kinds a StreamUI carries in postType.
 */
package app.streams.model

enum class PostType { Announcements, Assignment, All }
