package com.branelor.media.forms_v2.provider.repository.models

/** Body of a form submission: {"data":{"attributes":{"answers":[...]}}}. */
data class SubmitFormBody(val data: Data)

data class Data(val attributes: Attributes)

data class Attributes(val answers: List<Answer>)

data class Answer(val questionId: String, val answer: String?)
