package com.branelor.core_ui.customviews

typealias WaitListProgress = WaitProgress
