package app.streams.model

import app.attachments.dialog.model.AttachmentsUiDataMapper

/**
 * Holds the mapper for attachment UI data.
 */
class AttachmentsMapperHolder(val attachmentsUIDataMapper: AttachmentsUiDataMapper)
