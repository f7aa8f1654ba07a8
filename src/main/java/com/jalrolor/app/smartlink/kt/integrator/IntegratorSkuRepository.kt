/*
 * Holds one shared, cached SKU list. fetchLatestSkus loads it from IntegratorSkuDataSource when a
 * refresh is asked for or the cache is empty, stores the result under a mutex, and otherwise
 * returns the cached list.
 */
package com.jalrolor.app.smartlink.kt.integrator

import account.Account
import app.sku.IntegratorSkuDataSource
import app.sku.IntegratorSkuItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class IntegratorSkuRepository(val integratorSkuDataSource: IntegratorSkuDataSource,
                              private val externalScope: CoroutineScope) {
    private var skus: List<IntegratorSkuItem> = emptyList()
    private val mutex = Mutex()

    companion object {
        private var instance: IntegratorSkuRepository? = null

        // SupervisorJob stops one failed fetch from cancelling the scope, so later fetches can
        // still run in it.
        fun createExternalScope(): CoroutineScope {
            return CoroutineScope(SupervisorJob() + Dispatchers.Default)
        }

        fun getRepository(): IntegratorSkuRepository {
            // The first call builds and stores the instance, and later calls return that same
            // object.
            return instance ?: IntegratorSkuRepository(IntegratorSkuDataSource(), createExternalScope()).apply {
                instance = this
            }
        }
    }

    fun clearSkus() {
        skus = emptyList()
    }

    /**
     * Loads from the data source when a refresh is requested or nothing is cached yet,
     * otherwise returns the cached list.
     */
    suspend fun fetchLatestSkus(refresh: Boolean, account: Account): List<IntegratorSkuItem> {
        // An empty cache counts as not loaded, so an empty remote result is fetched again on the
        // next call.
        if (refresh || skus.isEmpty()) {
            // The fetch belongs to externalScope, not to the caller, so cancelling the caller only
            // stops the wait; the load still finishes and fills the cache.
            return externalScope.async {
                val remoteSkus = integratorSkuDataSource.fetchLatestSkus(account)
                mutex.withLock {
                    skus = remoteSkus
                }
                remoteSkus
            }.await()
        } else {
            mutex.withLock {
                return skus
            }
        }
    }
}
