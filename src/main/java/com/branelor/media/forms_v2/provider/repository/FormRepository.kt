package com.branelor.media.forms_v2.provider.repository

import app.common.resource.Resource
import com.branelor.media.forms_v2.provider.repository.models.FormV2
import com.branelor.media.forms_v2.provider.repository.models.SubmitFormBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class FormRepository(private val api: FormsV2Api) {

    fun getForm(): Flow<Resource<FormV2>> = flow<Resource<FormV2>> {
        emit(Resource.ResourceSuccess(api.getForm()))
    }.catch { emit(Resource.ResourceError(message = it.message)) }

    fun submitForm(formId: String, body: SubmitFormBody): Flow<Resource<Unit>> = flow {
        val response = api.submitForm(formId, body)
        emit(
            if (response.isSuccessful) Resource.ResourceSuccess(Unit)
            else Resource.ResourceError(message = response.message(), code = response.code())
        )
    }.catch { emit(Resource.ResourceError(message = it.message)) }
}
