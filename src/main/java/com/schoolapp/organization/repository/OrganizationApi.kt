/*
 * Retrofit calls for schools: list them, fetch one school's info, register a device, and subscribe
 * a device to a school's push groups. The device calls post a DeviceRequest body. DeviceRequest
 * serialises as device_id and school_id, and schoolId defaults to null.
 */
package com.schoolapp.organization.repository

import com.google.gson.annotations.SerializedName
import com.schoolapp.organization.data.model.School
import com.schoolapp.school.repository.SchoolInfo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface OrganizationApi {
    @GET("api/v1/schools")
    suspend fun getSchools(): Response<List<School>>

    @GET("api/v1/schools/{id}")
    suspend fun getSchoolInfo(@Path("id") id: Long): Response<SchoolInfo>

    @POST("api/v1/devices")
    suspend fun registerDevice(@Body body: DeviceRequest): Response<Unit>

    @POST("api/v1/schools/{id}/push_group_subscriptions")
    suspend fun subscribeToPushGroups(@Path("id") schoolId: Long, @Body body: DeviceRequest): Response<Unit>
}

data class DeviceRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("school_id") val schoolId: Long? = null
)
