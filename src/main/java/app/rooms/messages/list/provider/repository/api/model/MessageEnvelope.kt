package app.rooms.messages.list.provider.repository.api.model

import app.rooms.info.data.remote.response.RoomsInfoResponse

/** The "message" of a messages-list socket frame: the room it changed, in the page element's shape. */
class MessageEnvelope : RoomsInfoResponse()
