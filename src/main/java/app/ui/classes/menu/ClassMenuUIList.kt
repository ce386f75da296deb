/*
 * Holds the list of class menu items, empty by default.
 */
package app.ui.classes.menu

data class ClassMenuUIList(
    val classesMenuList: List<ClassMenuItem> = emptyList()
)
