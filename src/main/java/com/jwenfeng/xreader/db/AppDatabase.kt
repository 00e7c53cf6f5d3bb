/*
 * Builds one Room database over the favorite, collect and search tables and hands out a DAO for
 * each, so callers go through getInstance and then one of the three DAO getters. The instance is
 * created lazily on the first call and is then shared by the whole process.
 */
package com.jwenfeng.xreader.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.jwenfeng.xreader.db.dao.CollectDao
import com.jwenfeng.xreader.db.dao.FavoriteDao
import com.jwenfeng.xreader.db.dao.SearchDao
import com.jwenfeng.xreader.db.entity.Collect
import com.jwenfeng.xreader.db.entity.Favorite
import com.jwenfeng.xreader.db.entity.Search

@Database(entities = [Favorite::class, Collect::class, Search::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase(){
    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase? {
            // The unlocked null check skips the lock once the instance exists, and @Volatile makes
            // the write visible to other threads that never take the lock.
            if (instance == null) {
                synchronized(AppDatabase::class) {
                    // The application context is used so the singleton never holds on to an
                    // Activity. A thread that waited for the lock keeps the instance built first.
                    if (instance == null) instance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java, "app.db"
                    ).build()

                }
            }
            return instance
        }
    }

    abstract fun favoriteDao(): FavoriteDao
    abstract fun collectDao(): CollectDao
    abstract fun searchDao(): SearchDao
}
