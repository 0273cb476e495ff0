/*
 * Image metadata layered on MediaData and serialized with it; the bitmap travels through
 * SerializeBitmap, while transient rawBitmap always comes back null after deserialization.
 */
package com.ixvodex.media.media

import android.graphics.Bitmap

import java.io.Serializable

class ImageData : MediaData, Serializable {
    companion object {
        private const val serialVersionUID: Long = -192980113276556265
    }

    var dateTaken: Long = 0
    var description: String? = null
    var bitmap:SerializeBitmap? = null
    @Transient
    var rawBitmap:Bitmap? = null

    constructor() : super()
    /**
     * The copy leaves bitmap and rawBitmap null.
     */
    constructor(data: ImageData) : super(data) {
        dateTaken = data.dateTaken
        description = data.description
    }

    override fun toString(): String {
        return super.toString()
    }


}
