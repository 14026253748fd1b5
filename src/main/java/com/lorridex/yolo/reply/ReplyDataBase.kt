/*
 * Builds the single-table Room database that holds replies and exposes its DAO; create() opens it
 * by file name, and a schema version change wipes stored rows instead of migrating them.
 */
package com.lorridex.yolo.reply

import android.content.Context
import com.lorridex.yolo.inbox.domain.paging.Converters

@androidx.room.Database(entities = [Reply::class], version = 1, exportSchema = false)
@androidx.room.TypeConverters(Converters::class)
abstract class ReplyDataBase : androidx.room.RoomDatabase() {

    abstract fun dao(): ReplyDao

    companion object {
        fun create(context: Context): ReplyDataBase {
            return androidx.room.Room.databaseBuilder(context, ReplyDataBase::class.java, "replies")
                .fallbackToDestructiveMigration()
                .build()
        }
    }

}
