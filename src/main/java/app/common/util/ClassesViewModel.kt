/*
 * Exposes the repository's class list, converted for display by ClassMapper whenever the
 * repository's classes value changes. It also forwards a chosen menu item's profile and section
 * back to the repository as the selection.
 */
package app.common.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.common.util.mapper.ClassMapper
import app.base.BaseViewModel
import app.ui.classes.menu.ClassMenuItem
import com.schoolapp.classes.data.repository.ClassesRepository

class ClassesViewModel(
    private val classesRepository: ClassesRepository,
    private val mapper: ClassMapper
) : BaseViewModel() {

    private val mutableItems = MutableLiveData<Any>()
    val items: LiveData<Any> = mutableItems

    val mappedItems = classesRepository.classes.map(mapper::map)

    fun select(item: ClassMenuItem) = classesRepository.select(item.profile, item.section)
}
