/*
 * Declares the Room database that stores Question rows, with types converted by Converters, and
 * supplies the InboxDao that reads and writes them.
 */
package com.lorridex.yolo.inbox.domain.paging

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lorridex.yolo.inbox.domain.Question

@Database(entities = [Question::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class InboDatabase : RoomDatabase() {
    companion object {
        fun create(context: Context): InboDatabase {
            // Each call builds a new in-memory database, so it starts empty and loses its rows
            // when the process ends.
            return Room.inMemoryDatabaseBuilder(context, InboDatabase::class.java)
                    .fallbackToDestructiveMigration().build()
        }
    }

    abstract fun dao(): InboxDao
}
