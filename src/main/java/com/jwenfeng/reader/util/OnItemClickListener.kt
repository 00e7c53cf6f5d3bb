package com.jwenfeng.reader.util

interface OnItemClickListener {
    /**
     * The adapters shown pass 0 for type and data, so only position carries information.
     */
    fun onItemClick(type: Int, data: Any, position: Int)
}
