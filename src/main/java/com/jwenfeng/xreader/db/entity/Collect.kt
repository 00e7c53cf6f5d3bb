/*
 * A collect-table row storing a poem's text and details along with its poetryId.
 */
package com.jwenfeng.xreader.db.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "collect")
data class Collect(
    @PrimaryKey(autoGenerate = true)
    val id: Long?,
    val poetryId: Long,
    val name: String,
    val dynasty: String,
    val content: String,
    val authorName: String,
    val time : Long
){
    /**
     * Leaves id null so Room assigns one on insert, and stamps time with the current epoch
     * milliseconds.
     */
    @Ignore
    constructor(poetryId: Long, name: String, dynasty: String, content: String, authorName: String)
            : this(null, poetryId, name, dynasty, content, authorName, System.currentTimeMillis())
}
