/*
 * Declares an empty class with no members, state or behaviour.
 */
package app.data.di

class ThreadPlaceholder
