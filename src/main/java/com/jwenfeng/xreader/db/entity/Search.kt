/*
 * A search-history row whose time is mutable and orders queryAll results.
 */
package com.jwenfeng.xreader.db.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "search")
data class Search(
    @PrimaryKey(autoGenerate = true)
    val id: Long?,
    val keywords: String,
    var time: Long
)
