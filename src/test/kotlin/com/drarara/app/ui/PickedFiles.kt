package com.drarara.app.ui

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import org.robolectric.Robolectric

/** A gallery's provider as a picker answers with it: content://picked/<name> serves the file of the cache with its type and size. */
class PickedFiles : ContentProvider() {
    private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
    override fun onCreate() = true
    /**
     * The type comes from the name alone: .mp4 gives video/mp4, and anything else gives image/png.
     */
    override fun getType(uri: Uri) = if (uri.toString().endsWith(".mp4")) "video/mp4" else "image/png"
    /**
     * Whatever columns are asked for, it returns one row holding only SIZE, the file's length in
     * bytes.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).length())) }
    /**
     * Opened read-only whatever mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Writes are refused: insert returns null, and update and delete report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Writes a 40 by 30 pixel bitmap as a PNG at quality 100 into the file.
         */
        fun writePhoto(file: File) = file.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        /** Writes [name] to the cache and gives the Uri a picker answers with. */
        fun uri(context: Context, name: String, write: (File) -> Unit = ::writePhoto): Uri {
            // The file is written before the Uri is handed out, so a read through the provider
            // finds it.
            write(File(context.cacheDir, name))
            // Registers the provider under the authority picked on every call.
            Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
            return Uri.parse("content://picked/$name")
        }
    }
}
