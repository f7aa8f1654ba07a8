/*
 * Keeps an in-memory cache of the account's integrator orders and customers on top of
 * IntegratorOrderDataSource, handed out as a process-wide instance by getOrCreate. The write
 * methods are suspend functions that run the data-source call on Dispatchers.IO and then patch the
 * cached list. The fetch methods call the data source on the caller's thread and replace a whole
 * list. Each cache change assigns a fresh list inside synchronized(mutex), and callers read orders
 * and customers directly or through findOrder.
 */
package com.jalrolor.app.smartlink.kt.integrator

import account.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * 仓库：封装数据提供器，数据结果内存缓存
 * 它负责修改内存数据
 */
class IntegratorOrderRepository(val dataSource: IntegratorOrderDataSource) {
    /**
     * This lazy singleton has no locking. replaceInstance lets a different data source be injected,
     * and it must be called before the first getOrCreate to take effect.
     */
    companion object {
        private var instance: IntegratorOrderRepository? = null

        fun getOrCreate() : IntegratorOrderRepository {
            if (instance == null) {
                instance = IntegratorOrderRepository(IntegratorOrderDataSource())
            }
            // replaceInstance accepts only a non-null repository, so once set, instance never goes
            // back to null and the !! holds.
            return instance!!
        }

        @JvmStatic
        fun replaceInstance(integratorOrderRepository: IntegratorOrderRepository) {
            instance = integratorOrderRepository
        }
    }

    private val mutex = Mutex()

    /**
     * Holds the result of the last fetchOrders plus later local edits; it is not split by order
     * type.
     */
    var orders = listOf<IntegratorOrderData>()
        private set

    var customers = listOf<HomeAddress>()
        private set


    /**
     * After this, the next fetchCustomers goes to the network even without forceRefresh; orders is
     * refilled only by fetchOrders or a write.
     */
    fun clearCache() {
        synchronized(mutex) {
            orders = listOf()
            customers = listOf()
        }
    }

    /**
     * The remote call runs before the lock is taken, so a thrown ApiException leaves customers
     * unchanged.
     */
    suspend fun createOrUpdateCustomer(accountObject: Account, customerData: HomeAddress): HomeAddress {
        return withContext(Dispatchers.IO) {
            val customerResult = dataSource.createOrUpdateCustomer(accountObject, customerData)
            synchronized(mutex) {
                when {
                    // The cache is replaced with a new list in every branch, so a list a caller
                    // already holds (or the data source's own) is never changed in place.
                    customers.isEmpty() -> {
                        // An empty cache becomes just [result]; because that list is no longer
                        // empty, a later fetchCustomers without forceRefresh returns this single
                        // entry without asking the server.
                        val fastList = ArrayList<HomeAddress>(100)
                        fastList.add(customerResult)
                        customers = fastList
                    }
                    // With a cache of [A, B], saving B' with B's uuid gives [A, B']. Saving C
                    // whose uuid matches nothing, or is empty, puts it first: [C, A, B].
                    customerData.getUuid().isNotEmpty() -> {
                        val exist = customers.indexOfFirst { it.getUuid() == customerData.getUuid() }
                        if (exist == -1) {
                            customers = listOf(customerResult) + customers
                        } else {
                            customers = customers.toMutableList().also { it[exist] = customerResult }
                        }
                    }
                    else -> {
                        customers = listOf(customerResult) + customers
                    }
                }
            }
            return@withContext customerResult
        }
    }

    suspend fun createOrUpdateOrder(accountObject: Account, integratorOrderData: IntegratorOrderData): IntegratorOrderData {
        return withContext(Dispatchers.IO) {
            val orderResult = dataSource.createOrder(accountObject, integratorOrderData)
            synchronized(mutex) {
                // Unlike customers, new orders go to the end. With [X, Y], when hasNo() is true
                // and order_no matches Y, the result replaces Y to give [X, Y']; when nothing
                // matches or hasNo() is false, the result is appended as [X, Y, Z].
                when {
                    orders.isEmpty() -> {
                        val fastList = ArrayList<IntegratorOrderData>(100)
                        fastList.add(orderResult)
                        orders = fastList
                    }
                    integratorOrderData.hasNo() -> {
                        val exist = orders.indexOfFirst { it.order_no == integratorOrderData.order_no }
                        if (exist == -1) {
                            orders = orders + orderResult
                        } else {
                            orders = orders.toMutableList().also { it[exist] = orderResult }
                        }
                    }
                    else -> {
                        orders = orders + orderResult
                    }
                }
            }
            return@withContext orderResult
        }
    }

    suspend fun cancelOrder(accountObject: Account, integratorOrderData: IntegratorOrderData): IntegratorOrderData {
        return withContext(Dispatchers.IO) {
            val orderResult = dataSource.cancelOrder(accountObject, integratorOrderData)
            synchronized(mutex) {
                // Only an order already in the cache is updated; otherwise the cancelled result is
                // returned but not added.
                val existIndex = orders.indexOfFirst { it.order_no == integratorOrderData.order_no }
                if (existIndex != -1) {
                    orders = orders.toMutableList().also { it[existIndex] = orderResult }
                }
            }
            return@withContext orderResult
        }
    }

    suspend fun deleteCustomer(accountObject: Account, customerData: HomeAddress): Boolean {
        return withContext(Dispatchers.IO) {
            val deleteResult = dataSource.deleteCustomer(accountObject, customerData)
            synchronized(mutex) {
                // Matches by uuid and removes only the first match; a customer not in the cache
                // leaves the list alone, and the server's result is still returned.
                val existIndex = customers.indexOfFirst { it.getUuid() == customerData.getUuid() }
                if (existIndex != -1) {
                    customers = customers.toMutableList().also { it.removeAt(existIndex) }
                }
            }
            return@withContext deleteResult
        }
    }


    /**
     * Reuses the cache unless forceRefresh is set or customers is empty, so an empty server list
     * makes every call fetch again. The request runs on the calling thread, with no dispatcher
     * switch, unlike the suspend writers.
     */
    @Throws(app.util.ApiResponse.ApiException::class)
    fun fetchCustomers(forceRefresh: Boolean, accountObject: Account): List<HomeAddress> {
        if (forceRefresh || customers.isEmpty()) {
            val dataResult = dataSource.fetchLatestCustomers(accountObject)
            synchronized(mutex) {
                customers = dataResult
            }
        }
        return customers
    }

    @Throws(app.util.ApiResponse.ApiException::class)
    fun fetchOrders(orderType:String, accountObject: Account) : List<IntegratorOrderData> {
        //开启新的一个查询，一律先移除之前的相同条件查询缓存
        val dataResult = dataSource.fetchLatestOrders(accountObject, orderType)
        // Always fetches and then overwrites orders with the list for this orderType, so orders of
        // other types drop out of the cache.
        synchronized(mutex) {
            orders = dataResult
        }
        // Returns dataResult rather than reading orders again, so a write that lands after the
        // lock cannot change what this call returns.
        return dataResult
    }

    /**
     * Searches the current orders list in order; it returns null when the order was never fetched
     * or was dropped by a fetch of another type.
     */
    fun findOrder(orderNo:String):IntegratorOrderData? {
        return orders.find {
            it.order_no == orderNo
        }
    }
}
