/*
 * Keeps a RecyclerView's rows as one untyped list plus an optional tap listener. setData replaces
 * the list and addData appends to it. Both redraw every row, because neither reports which
 * positions changed.
 */
package com.jwenfeng.reader.adapter

import android.support.v7.widget.RecyclerView
import com.jwenfeng.reader.util.OnItemClickListener

/**
 * A list of items of any type; each subclass casts them to the type that it shows.
 */
abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val dataList: MutableList<Any> = ArrayList()
    protected var itemClickListener: OnItemClickListener? = null
        private set

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setData(list: List<Any>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Any>) {
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
