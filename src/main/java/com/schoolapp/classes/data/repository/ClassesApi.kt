/*
 * Retrofit interface: GET api/v1/classes returns the list of class profiles.
 */
package com.schoolapp.classes.data.repository

import com.schoolapp.classes.data.model.entity.Profile
import retrofit2.Response
import retrofit2.http.GET

interface ClassesApi {
    @GET("api/v1/classes")
    suspend fun getClasses(): Response<List<Profile>>
}
