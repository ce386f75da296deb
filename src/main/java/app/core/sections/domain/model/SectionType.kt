/*
 * Section kinds; a list containing HOME enables sections in SectionsManager.
 */
package app.core.sections.domain.model

enum class SectionType {
    HOME, NEWS, COMBINED_FEED, EVENTS, ATHLETICS, STAFF, DINING, NOTIFICATIONS, DOCUMENTS, FORMS_V2, FORMS,
    PAGE, LIVE_FEED
}
