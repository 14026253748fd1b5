/*
 * Defines a Room row, keyed by a string id, that stores one reply's text.
 */
package com.lorridex.yolo.reply

@androidx.room.Entity(tableName = "replies")
data class Reply(
    @androidx.room.ColumnInfo(name = "id")
    @androidx.room.PrimaryKey
    val id: String,
    @androidx.room.ColumnInfo(name = "value")
    val value: String = ""
)
