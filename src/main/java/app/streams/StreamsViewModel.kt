/*
 * Pages streams from StreamsApi into a PagedList of ten per page. A DataSource.Factory builds a
 * new StreamsDataSource whenever Paging needs one and remembers it, so refresh can invalidate the
 * current source; each emission of the repository's profile flow calls refresh. Pages load
 * synchronously with runBlocking on Paging's loading thread, which is why results are published
 * with postValue.
 */
package app.streams

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.base.BaseViewModel
import app.common.resource.Resource
import app.network.safeApiCall
import com.schoolapp.classes.data.model.entity.Profile
import com.schoolapp.classes.data.repository.ClassesRepository
import app.streams.data.StreamsApi
import app.streams.data.StreamsPage
import app.streams.model.StreamUI
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking

/** The picked class's streams, paged, with the class profile and page count each page brings. */
class StreamsViewModel(private val streamsApi: StreamsApi, private val classesRepository: ClassesRepository) : BaseViewModel() {

    val profile = MutableLiveData<Profile>()
    val totalPages = MutableLiveData<Int>()
    /**
     * Starts as Loading; each load then posts Success with the page or Error with the message and
     * code.
     */
    val resourceValue = MutableLiveData<Resource<Any>>(Resource.Loading())

    private var dataSource: DataSource<Int, StreamUI>? = null

    val streams: LiveData<PagedList<StreamUI>> =
        object : DataSource.Factory<Int, StreamUI>() {
            // Records the newest source, since each invalidation makes Paging call create again.
            override fun create(): DataSource<Int, StreamUI> = StreamsDataSource().also { dataSource = it }
        }.toLiveData(pageSize = 10)

    init {
        // Each picked class reloads the feed.
        classesRepository.profileFlow.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        // Does nothing before Paging has created the first source.
        dataSource?.invalidate()
    }

    private inner class StreamsDataSource : PageKeyedDataSource<Int, StreamUI>() {

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, StreamUI>) {
            resourceValue.postValue(Resource.Loading())
            val page = load(1)
            // Page 1 always starts the list; a failed or skipped load gives no items and no next
            // key, so paging stops until refreshed.
            callback.onResult(page?.streams.orEmpty(), null, nextPage(1, page))
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, StreamUI>) {
            val page = load(params.key)
            callback.onResult(page?.streams.orEmpty(), nextPage(params.key, page))
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, StreamUI>) {}

        /**
         * E.g. page 2 of 3 gives 3; page 3 of 3, or a null page, gives null and ends the list.
         */
        private fun nextPage(number: Int, page: StreamsPage?): Int? =
            if (page != null && number < page.totalPages) number + 1 else null

        private fun load(number: Int): StreamsPage? {
            // Before a class is picked nothing is asked for ("[class_id]" needs one): the feed keeps waiting.
            if (classesRepository.profileFlow.value.classId.isEmpty()) return null
            val result = runBlocking { safeApiCall { streamsApi.getStreams(number) } }
            val page = result.data
            // A success without a body counts as an error.
            if (result is Resource.ResourceSuccess && page != null) {
                page.profile?.let { profile.postValue(it) }
                totalPages.postValue(page.totalPages)
                resourceValue.postValue(Resource.ResourceSuccess(page))
                return page
            }
            resourceValue.postValue(Resource.ResourceError(message = result.message, code = result.code))
            return null
        }
    }
}
