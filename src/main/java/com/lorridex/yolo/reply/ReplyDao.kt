/*
 * Looks up a reply by id with a suspending query; the blocking insert replaces any existing row
 * with the same id.
 */
package com.lorridex.yolo.reply

import androidx.room.OnConflictStrategy
import androidx.room.Query

@androidx.room.Dao
abstract class ReplyDao {

    @Query("SELECT * FROM replies WHERE id = :replyId ")
    abstract suspend fun getById(replyId: String): Reply?

    @androidx.room.Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(reply: Reply)

}
