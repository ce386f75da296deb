package com.branelor.app.submit_assignment

data class TeacherUI(val fullName: String = "", val avatarUrl: String = "")
