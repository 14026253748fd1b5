/*
 * Room entity for one inbox question, stored in the questions table with id as the primary key.
 */
package com.lorridex.yolo.inbox.domain

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName="questions")
data class Question(
    @PrimaryKey
    @ColumnInfo(name =  "id")
    val id: String,

    @ColumnInfo(name = "cookie")
    val cookie: String?,

    @ColumnInfo(name = "value")
    val value: String?,

    @ColumnInfo(name = "isReplied")
    val isReplied: Boolean,

    @ColumnInfo(name = "is_new")
    val isNew: Boolean,

    @ColumnInfo(name = "created_at")
    val createdAt: Date,

    @ColumnInfo(name = "is_deleted")
    val isDeleted: Boolean = false,

    @ColumnInfo(name = "source")
    val source: String = "Anonymous"
)
