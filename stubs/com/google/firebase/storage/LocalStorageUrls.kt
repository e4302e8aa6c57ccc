// Part of the firebase-storage stand-in (no real counterpart): lets the app's image and media
// loaders, which open download URLs with HttpURLConnection, read back the stand-in's objects.
// https URLs of the storage host are answered from the stand-in's files (the root is kept in a
// system property, so every Robolectric sandbox finds its own); all other URLs go to the JDK's
// own https handler.
package com.google.firebase.storage

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler

internal object LocalStorageUrls {
    const val HOST = "firebasestorage.googleapis.com"
    private const val ROOT_PROPERTY = "drarara.local.storage.root"

    fun install(root: File) {
        System.setProperty(ROOT_PROPERTY, root.absolutePath)
        // The JVM takes one factory for its lifetime; a later sandbox finds it in place.
        runCatching {
            val jdkHttps = URL("https://$HOST/")
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol == "https") Handler(jdkHttps) else null
            }
        }
    }

    private class Handler(private val jdkHttps: URL) : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection =
            if (url.host == HOST) Connection(url) else URL(jdkHttps, url.toString()).openConnection()
    }

    /** GET of /v0/b/<bucket>/o/<encoded path>: the object's bytes, or 404. */
    private class Connection(url: URL) : HttpURLConnection(url) {
        private val file: File? = run {
            val root = System.getProperty(ROOT_PROPERTY) ?: return@run null
            val parts = url.path.removePrefix("/v0/b/").split("/o/", limit = 2)
            if (parts.size != 2) return@run null
            File(File(root, parts[0]), URLDecoder.decode(parts[1], "UTF-8")).takeIf { it.isFile }
        }

        private val status = if (file != null) HTTP_OK else HTTP_NOT_FOUND

        override fun connect() {
            connected = true
        }

        override fun getResponseCode(): Int = status

        override fun getInputStream(): InputStream {
            connect()
            return file?.let(::FileInputStream) ?: throw FileNotFoundException(url.toString())
        }

        override fun getContentLengthLong(): Long = file?.length() ?: -1

        override fun getHeaderField(name: String?): String? = when (name?.lowercase()) {
            "content-length" -> file?.length()?.toString()
            else -> null
        }

        override fun disconnect() {
            connected = false
        }

        override fun usingProxy(): Boolean = false
    }
}
