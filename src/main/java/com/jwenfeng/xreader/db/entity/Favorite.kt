/*
 * A favorite-table row linking a poetryId to the time it was saved.
 */
package com.jwenfeng.xreader.db.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "favorite")
data class Favorite(
    @PrimaryKey(autoGenerate = true)
    val id: Long?,
    val poetryId: Long,
    val time: Long
) {
    /**
     * A null id lets Room generate the key.
     */
    @Ignore
    constructor(poetryId: Long) : this(null, poetryId, System.currentTimeMillis())
}
