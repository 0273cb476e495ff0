/*
 * Makes a Bitmap serializable. writeObject compresses it to PNG bytes and writes them raw, with no
 * length prefix. readObject reads until the stream reports the end of this object's data, then
 * decodes those bytes. So the image bytes must be the only custom data in this object's block.
 */
package com.ixvodex.media.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class SerializeBitmap(var bitmap: Bitmap?) : Serializable
{
    companion object {
        private const val serialVersionUID: Long = 6856656631283387919
    }
    @Throws(IOException::class)
    private fun readObject(inputStream: ObjectInputStream) {
        // Reading the byteArray From inputStream
        val byteStream = ByteArrayOutputStream()

        var nextByte: Int
        nextByte = inputStream.read()
        while (nextByte != -1) {
            byteStream.write(nextByte)
            nextByte = inputStream.read()
        }
        // A null bitmap writes zero bytes, so an empty read maps back to null instead of being
        // decoded.
        if (byteStream.size() > 0) {
            val byteArray = byteStream.toByteArray()
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        } else {
            bitmap = null
        }
    }

    private fun writeObject(outputStream: ObjectOutputStream) {

        val byteArrayOS = ByteArrayOutputStream()
        // PNG is lossless, so quality 0 does not degrade the image.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOS)
        val byteArray = byteArrayOS.toByteArray()
        outputStream.write(byteArray, 0, byteArray.size)
    }
}
