/*
 * Shows search keywords as colored tags. Each Search entry in dataList is bound to a tag whose
 * text color and background come from two parallel nine-entry tables, indexed by position modulo
 * 9, so the styles repeat every nine items. A click on a tag reports its position to
 * itemClickListener. The context used for the color lookup is captured when a holder is created,
 * so binding relies on onCreateViewHolder having run first.
 */
package com.jwenfeng.xreader.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jwenfeng.reader.adapter.BaseListAdapter
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.db.entity.Search

class SearchTagAdapter : BaseListAdapter() {
    /**
     * Assigned in inflateSearchTagHolder; reading it before any holder has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    class SearchTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val backgrounds =
            intArrayOf(
                R.drawable.bg_tag1,
                R.drawable.bg_tag2,
                R.drawable.bg_tag3,
                R.drawable.bg_tag4,
                R.drawable.bg_tag5,
                R.drawable.bg_tag6,
                R.drawable.bg_tag7,
                R.drawable.bg_tag8,
                R.drawable.bg_tag9
            )
        /**
         * Entry i of colors pairs with entry i of backgrounds, and both tables need nine entries
         * to match the modulo 9 in bind.
         */
        private val colors: IntArray =
            intArrayOf(
                R.color.tag1,
                R.color.tag2,
                R.color.tag3,
                R.color.tag4,
                R.color.tag5,
                R.color.tag6,
                R.color.tag7,
                R.color.tag8,
                R.color.tag9
            )

        fun bind(search: Search, i: Int, context: Context) {
            itemView.findViewById<TextView>(R.id.search_tag_item_name).text = search.keywords

            // Position 10 gives 10 % 9 = 1, so it gets the same color and background as position
            // 1.
            itemView.findViewById<TextView>(R.id.search_tag_item_name).setTextColor(
                context.resources.getColor(colors[i % 9])
            )

            itemView.findViewById<TextView>(R.id.search_tag_item_name).setBackgroundResource(
                backgrounds[i % 9]
            )
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateSearchTagHolder(group, viewType)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as SearchTagViewHolder, position)
    }

    fun inflateSearchTagHolder(parent: ViewGroup, viewType: Int): SearchTagViewHolder {
        context = parent.context
        return SearchTagViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_search_tag_item, null)
        )
    }

    fun bindHolder(holder: SearchTagViewHolder, position: Int) {
        holder.bind(dataList[position] as Search, position, context)
        // A new listener is set on every bind and captures that bind's position.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemClickListener?.onItemClick(0, 0, position)
            }
        })
    }
}
