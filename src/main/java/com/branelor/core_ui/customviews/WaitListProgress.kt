package com.branelor.core_ui.customviews

/** The waiting view of a list is the screen's waiting view. */
typealias WaitListProgress = WaitProgress
