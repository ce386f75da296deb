package app.common.util

import androidx.lifecycle.LiveData
import app.common.util.mapper.ClassMapper
import app.core.BaseViewModel
import app.data.classes.repository.ClassesRepository
import p.p.b0

class ClassesViewModel(
    private val classesRepository: ClassesRepository,
    private val mapper: ClassMapper
) : BaseViewModel() {

    private val mutableItems = b0<Any>()
    val items: LiveData<Any> = mutableItems

    /**
     * Each value emitted by the repository's classes is passed through the mapper.
     */
    val mappedItems = classesRepository.classes.map(mapper::map)
}
