package com.branelor.media.forms_v2.provider.repository.models

data class FormV2(
    val uniqueId: String,
    val title: String?,
    val questions: List<QuestionDto>?
)

data class QuestionDto(
    val id: String,
    val kind: String?,
    val title: String?,
    val required: Boolean?,
    val options: List<OptionDto>?
)

data class OptionDto(val id: String, val label: String?)
