/*
 * Shows a list of Collect records as poem cards with name, dynasty and author, and content.
 * onCreateViewHolder inflates a card, and onBindViewHolder fills it from the dataList held by
 * BaseListAdapter. Binding also wires a click on the card's content layout to the adapter's
 * itemClickListener, which reports only the position.
 */
package com.jwenfeng.xreader.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jwenfeng.reader.adapter.BaseListAdapter
import com.jwenfeng.reader.util.OnItemClickListener
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.db.entity.Collect

class PoetryAdapter : BaseListAdapter() {
    class PoetryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Captures the position at bind time; each bind installs a fresh listener, so the reported
         * position follows the latest bind of that holder.
         */
        private class ItemClickListener constructor(
            private val itemClickListener: OnItemClickListener?,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                itemClickListener?.onItemClick(0, 0, position)
            }
        }

        fun bind(collect: Collect, position: Int, itemClickListener: OnItemClickListener?) {
            itemView.findViewById<TextView>(R.id.poetry_item_name).text = collect.name
            itemView.findViewById<TextView>(R.id.poetry_item_author).text =
                "[${collect.dynasty}] ${collect.authorName}"
            // Turns escaped line breaks stored as literal backslash-n text into real ones. The
            // longer sequence (backslash-n, a backslash, then a real line break) is replaced
            // first, so it becomes one line break instead of leaving a stray backslash.
            itemView.findViewById<TextView>(R.id.poetry_item_content).text = collect.content
                .replace("\\n\\\n", "\n", true)
                .replace("\\n", "\n", true)
            itemView.findViewById<RelativeLayout>(R.id.collect_item_content)
                .setOnClickListener(ItemClickListener(itemClickListener, position))
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflatePoetryHolder(group, viewType)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PoetryViewHolder, position)
    }

    fun inflatePoetryHolder(parent: ViewGroup, viewType: Int): PoetryViewHolder {
        return PoetryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_poetry_item, null))
    }

    fun bindHolder(holder: PoetryViewHolder, position: Int) {
        // Each dataList entry is cast to Collect; any other type in the list throws
        // ClassCastException here.
        holder.bind(dataList[position] as Collect, position, itemClickListener)
    }
}
