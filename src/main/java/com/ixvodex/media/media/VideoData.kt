/*
 * Video metadata that adds bookmark, artist, album, composer, duration and a serializable
 * thumbnail on top of MediaData. It serializes together with the base class, and the thumbnail
 * goes through SerializeBitmap.
 */
package com.ixvodex.media.media

import util.FileUtils

import java.io.Serializable

class VideoData : MediaData, Serializable {
    companion object {
        private const val serialVersionUID: Long = 5141729316540474719
    }
    var bookmark: String? = null
    var artist: String? = null
    var album: String? = null
    var duration: Int = 0
    var composer: String? = null
    var thumnail:SerializeBitmap? = null

    constructor() : super()
    constructor(data: VideoData) : super(data) {
        album = data.album
        artist = data.artist
        bookmark = data.bookmark
        composer = data.composer
        duration = data.duration
        // The copy shares the same SerializeBitmap instance rather than cloning it.
        thumnail = data.thumnail
    }

    /**
     * Adds the album, artist and duration to the base description. Duration is formatted through
     * FileUtils.formatDuration, from milliseconds.
     */
    override fun toString(): String {
        // Integer division drops the sub-second part: a duration of 90500 becomes 90.
        return super.toString() +
                "\nALBUM : " + album +
                "\nARTIST : " + artist +
                "\nDURATION : " + FileUtils.formatDuration(duration / 1000)
    }

}
