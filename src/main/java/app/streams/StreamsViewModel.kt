package app.streams

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.base.BaseViewModel
import app.common.resource.Resource
import app.network.safeApiCall
import com.schoolapp.classes.data.model.entity.Profile
import app.streams.data.StreamsApi
import app.streams.data.StreamsPage
import app.streams.model.StreamUI
import kotlinx.coroutines.runBlocking

/**
 * The current class's streams, paged from the server, with the class profile and the page count
 * that come with each page and the state of the first page's load.
 */
class StreamsViewModel(private val streamsApi: StreamsApi) : BaseViewModel() {

    private val _profile = MutableLiveData<Profile>()
    val profileValueTheme: LiveData<Profile> = _profile

    private val _totalPages = MutableLiveData<Int>()
    val mediatorFetcherTotalPagesValue: LiveData<Int> = _totalPages

    // Loading from the start: the first page is asked for as soon as the feed is shown.
    private val _resource = MutableLiveData<Resource<Any>>(Resource.Loading())
    val resourceValue: LiveData<Resource<Any>> = _resource

    private var dataSource: DataSource<Int, StreamUI>? = null

    val mediatorFetcherProfileProfileStatusDataChannelClosedValue: LiveData<PagedList<StreamUI>> =
        object : DataSource.Factory<Int, StreamUI>() {
            override fun create(): DataSource<Int, StreamUI> = StreamsDataSource().also { dataSource = it }
        }.toLiveData(PAGE_SIZE)

    /** Drops the loaded pages and loads the feed again from the first page. */
    fun refresh() {
        dataSource?.invalidate()
    }

    private inner class StreamsDataSource : PageKeyedDataSource<Int, StreamUI>() {

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, StreamUI>) {
            _resource.postValue(Resource.Loading())
            val page = load(1)
            // A failed first page gives an empty list, so the empty view shows with the error.
            callback.onResult(page?.streams.orEmpty(), null, nextPage(1, page))
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, StreamUI>) {
            val page = load(params.key)
            callback.onResult(page?.streams.orEmpty(), nextPage(params.key, page))
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, StreamUI>) {}

        private fun nextPage(number: Int, page: StreamsPage?): Int? =
            if (page != null && number < page.totalPages) number + 1 else null

        private fun load(number: Int): StreamsPage? {
            val result = runBlocking { safeApiCall { streamsApi.getStreams(number) } }
            val page = result.data
            if (result is Resource.ResourceSuccess && page != null) {
                page.profile?.let { _profile.postValue(it) }
                _totalPages.postValue(page.totalPages)
                _resource.postValue(Resource.ResourceSuccess(page))
                return page
            }
            _resource.postValue(Resource.ResourceError(message = result.message, code = result.code))
            return null
        }
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
