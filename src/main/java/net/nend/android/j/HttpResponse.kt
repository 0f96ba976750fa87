package net.nend.android.j

/** An HTTP status and the body read with it; content is null when no body could be read. */
class HttpResponse(val status: Int, val content: ByteArray?)
