/*
 * Lets Room store Date fields as epoch milliseconds, e.g. Date(1500) as 1500L; null maps to null
 * both ways.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores a Date as its epoch milliseconds.
 */
class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
