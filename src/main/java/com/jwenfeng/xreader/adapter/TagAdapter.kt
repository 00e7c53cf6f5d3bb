/*
 * Shows a plain list of strings, one TextView per entry in dataList. onCreateViewHolder inflates
 * the tag item layout, and onBindViewHolder writes the string at that position into it. Unlike the
 * other two adapters, this class sets no click listener itself.
 */
package com.jwenfeng.xreader.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jwenfeng.reader.adapter.BaseListAdapter
import com.jwenfeng.xreader.R

class TagAdapter : BaseListAdapter() {
    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindTag(string: String) {
            itemView.findViewById<TextView>(R.id.tag_item_name).text = string
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateTagHolder(group, viewType)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as TagViewHolder, position)
    }

    fun inflateTagHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_tag_item, null))
    }

    fun bindHolder(holder: TagViewHolder, position: Int) {
        // Every dataList entry must be a String; any other type fails this cast at bind time.
        holder.bindTag(dataList[position] as String)
    }
}
