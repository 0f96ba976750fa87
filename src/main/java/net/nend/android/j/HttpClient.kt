/*
 * Sends one HTTP request with an optional JSON body and returns the status code and response bytes
 * as an HttpResponse. sendRequest sets up the connection, writes the body, reads the response
 * code, then reads the body either directly or through openInputStream, with StreamReader
 * collecting the bytes. Any failure is logged and becomes a response with the status recorded so
 * far and null content.
 */
package net.nend.android.j

import net.nend.android.w.LogCode
import net.nend.android.w.NendLogger
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal object HttpClient {

    private object StreamReader {
        /**
         * Reads 1024-byte chunks until read returns a negative count. Any exception, including a
         * null stream hitting the non-null assertion, yields null rather than partial bytes.
         */
        fun readBytes(
            stream: InputStream?
        ): ByteArray? {
            val buffer = ByteArrayOutputStream()
            val bytes = ByteArray(1024)

            return runCatching {
                while (true) {
                    val length = stream!!.read(bytes)
                    if (length < 0) break

                    buffer.write(bytes, 0, length)
                }

                buffer.toByteArray()
            }.getOrNull()
        }
    }

    // Falls back to the error stream when the input stream cannot be opened.
    private fun openInputStream(connection: HttpURLConnection?): InputStream? =
        runCatching { connection?.inputStream }
            .getOrElse { connection?.errorStream }

    @JvmStatic
    fun sendRequest(
        url: String,
        method: String,
        body: JSONObject?,
        useRawStream: Boolean
    ): HttpResponse {
        // Stays 500 if the request fails before a response code arrives. Once the code is read it
        // is kept, so a 404 whose raw input stream throws still ends as HttpResponse(404, null).
        var status = HttpURLConnection.HTTP_INTERNAL_ERROR
        return runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.run {
                requestMethod = method
                readTimeout = 10000
                connectTimeout = 10000
                doInput = true
                useCaches = false

                if (body != null) {
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                    // Must be set before outputStream is requested, or no body can be written.
                    doOutput = true

                    outputStream?.use { outputStream ->
                        outputStream.write(body.toString().toByteArray(charset("UTF-8")))
                        outputStream.flush()
                    }
                }

                // The body write may already have connected the socket, in which case this call
                // has no effect.
                connect()

                responseCode
            }.let { code ->
                status = code
                // With useRawStream the input stream is read; otherwise openInputStream falls back
                // to the error stream, so an error status keeps the server's body.
                // Disconnects even when opening or reading the stream throws.
                val content = try {
                    val stream = if (useRawStream) connection.inputStream else openInputStream(connection)
                    stream?.use { StreamReader.readBytes(it) }
                } finally {
                    connection.disconnect()
                }

                status to content
            }
        }.map { (status, content) ->
            HttpResponse(status, content)
        }.onFailure { e ->
            NendLogger.logError(LogCode.ERR_HTTP_REQUEST, e)
        }.recover {
            // Used only after the failure has been logged, replacing the exception with a
            // response.
            HttpResponse(status, null)
        }.getOrThrow()
    }
}
