/*
 * Fetches the subscriptions for one client and maps them to a Subscription, keeping each item's
 * name and mobile flag.
 */
package app.auth.repository

import app.auth.model.Subscription
import app.auth.model.SubscriptionItem
import app.common.repository.NetworkBoundResource
import app.common.util.orFalse
import app.common.util.orZero
import com.branelor.auth.provider.repository.models.SubscriptionDTO
import retrofit2.Response

class SubscriptionDataSource(
    private val authRepository: AuthRepository,
    private val clientId: String
) : NetworkBoundResource() {
    override fun processResponse(data: Any): Any {
        // The nullable cast accepts a null response, which yields a Subscription built from the
        // fallback values with an empty item list.
        val dto = data as SubscriptionDTO?
        val type = dto?.type.orEmpty()
        val id = dto?.id.orZero()
        val items = dto?.subscriptions?.map {
            SubscriptionItem(it.name.orEmpty(), it.mobileEnabled.orFalse())
        }

        return Subscription(type, id, items.orEmpty())
    }

    override fun loadFromDb(dbSource: Any?): Any {
        // Falls back to a default Subscription when dbSource is null.
        return dbSource as Subscription? ?: Subscription()
    }

    override suspend fun createCall(): Response<SubscriptionDTO> {
        return authRepository.api.getSubscriptions(clientId)
    }

    override fun shouldFetch(): Boolean {
        return false
    }
}
