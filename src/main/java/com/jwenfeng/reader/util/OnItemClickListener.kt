package com.jwenfeng.reader.util

interface OnItemClickListener {
    /**
     * The adapters shown pass 0 for item and data, so only position carries information.
     */
    fun onItemClick(item: Int, data: Any, position: Int)
}
