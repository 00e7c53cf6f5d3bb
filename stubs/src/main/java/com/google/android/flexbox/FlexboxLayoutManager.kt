// Stand-in for the support-library FlexboxLayoutManager (only an AndroidX flexbox is served),
// with the two settings that the screens give: the direction (the screens ask for a row) and the
// justification of each line (2 centres it, any other value starts it at the left). Items fill a
// line and wrap onto the next.
package com.google.android.flexbox

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

class FlexboxLayoutManager(context: Context) : RecyclerView.LayoutManager() {
    /** Only rows (0) are laid out. */
    var flexDirection = 0

    var justifyContent = 0

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    /**
     * Every item is laid out in one pass and none is recycled. With no canScrollVertically
     * override, the list never scrolls, unlike the library's manager, which lays out only the
     * visible lines and scrolls.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val width = this.width - paddingLeft - paddingRight
        var line = mutableListOf<View>()
        var used = 0
        var top = paddingTop
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val viewWidth = decoratedWidth(view)
            if (line.isNotEmpty() && used + viewWidth > width) {
                top += layoutLine(line, used, width, top)
                line = mutableListOf()
                used = 0
            }
            line.add(view)
            used += viewWidth
        }
        layoutLine(line, used, width, top)
    }

    // Places one line of views at top and returns its height.
    private fun layoutLine(line: List<View>, used: Int, width: Int, top: Int): Int {
        var left = paddingLeft + if (justifyContent == 2) maxOf(0, (width - used) / 2) else 0
        var height = 0
        for (view in line) {
            val params = view.layoutParams as RecyclerView.LayoutParams
            val viewHeight = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            layoutDecoratedWithMargins(view, left, top, left + decoratedWidth(view), top + viewHeight)
            left += decoratedWidth(view)
            height = maxOf(height, viewHeight)
        }
        return height
    }

    private fun decoratedWidth(view: View): Int {
        val params = view.layoutParams as RecyclerView.LayoutParams
        return getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
    }
}
