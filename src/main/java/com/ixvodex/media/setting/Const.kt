/*
 * Integer codes for file and view categories, with NONE as -1 meaning none.
 */
package com.ixvodex.media.setting

object Const {
    val DOCUMENT = 0;
    val ZIP = 1;
    val EBOOK = 2;
    val FOLDER = 3;
    val NORMAL_FILE = 4;
    val VIDEO = 5;
    val PHOTO = 6;
    val MUSIC = 7;
    val APPLICATION = 8;
    val OVERVIEW = 9;
    val NONE = -1;
}
