/*
 * Finds or creates the meta-service source that owns an address and returns it once
 * validateMetaTrack accepts its id. The address is resolved first. Only a 404 carrying
 * SOURCE_NOT_FOUND leads on to creating a new source, or to adding the address to existingId's
 * source. After that the address is resolved again.
 */
package ru.brareren.muzloprovod.data

import retrofit2.HttpException

import ru.brareren.muzloprovod.data.network.CreateMetaSourceRequest
import ru.brareren.muzloprovod.data.network.MetaApi
import ru.brareren.muzloprovod.data.network.MetaSource
import ru.brareren.muzloprovod.data.network.ResolveMetaSourceRequest
import ru.brareren.muzloprovod.data.network.UpdateMetaSourceAddresses
import ru.brareren.muzloprovod.data.network.metaErrorCode
import ru.brareren.muzloprovod.data.network.validateMetaTrack

internal suspend fun registerMetaSource(
    api: MetaApi,
    name: String,
    address: String,
    existingId: String?
): MetaSource {
    try {
        return api.resolveSource(ResolveMetaSourceRequest(address)).apply {
            validateMetaTrack(sourceId, "validation")
        }
    } catch (error: HttpException) {
        // Any other HTTP error is rethrown. Non-HTTP exceptions are not caught at all.
        if (error.code() != 404 || error.metaErrorCode() != "SOURCE_NOT_FOUND") throw error
    }
    try {
        if (existingId == null) {
            api.createSource(CreateMetaSourceRequest(name, listOf(address)))
        } else {
            val source = api.source(existingId)
            // The address is appended to the current list rather than replacing it. distinct stops
            // a repeated address from being listed twice.
            api.updateSourceAddresses(
                existingId,
                UpdateMetaSourceAddresses((source.addresses + address).distinct())
            )
        }
    } catch (error: HttpException) {
        // A new source whose address is already registered is resolved below instead of failing
        if (existingId != null || error.code() != 409 || error.metaErrorCode() != "SOURCE_ADDRESS_CONFLICT") throw error
    }
    // This second resolve returns whichever source now owns the address: one just created, one
    // just updated, or the one that won a conflict.
    return api.resolveSource(ResolveMetaSourceRequest(address)).apply {
        validateMetaTrack(sourceId, "validation")
    }
}
