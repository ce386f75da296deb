package com.branelor.media.forms_v2.provider.repository

import com.branelor.media.forms_v2.provider.repository.models.FormV2
import com.branelor.media.forms_v2.provider.repository.models.SubmitFormBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface FormsV2Api {
    /** The current section's form; UrlPlaceholderInterceptor fills in the section id. */
    @GET("forms/[section_id]")
    suspend fun getForm(): FormV2

    @POST("forms/{formId}/submit")
    suspend fun submitForm(@Path("formId") formId: String, @Body body: SubmitFormBody): Response<Unit>
}
