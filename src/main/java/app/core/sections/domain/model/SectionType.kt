package app.core.sections.domain.model

/** The kinds of media sections (school features) a school offers; each opens its own destination. */
enum class SectionType {
    HOME, NEWS, COMBINED_FEED, EVENTS, ATHLETICS, STAFF, DINING, NOTIFICATIONS, DOCUMENTS, FORMS_V2, FORMS,
    PAGE, LIVE_FEED
}
