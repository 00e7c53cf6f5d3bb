/*
 * Draws dividers between RecyclerView items, either below each item or to the right of each, using
 * the theme's listDivider drawable and optionally a solid colored rectangle on top. getItemOffsets
 * reserves dividerHeight pixels after every child, and onDraw then paints the divider into that
 * gap for each attached child. The band spans the parent's width or height inside its padding. The
 * orientation chosen at construction decides both steps, so the reserved gap and the drawn band
 * always sit on the same side.
 */
package com.jwenfeng.reader.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

class RecyclerDivider : RecyclerView.ItemDecoration {
    private val attrs = intArrayOf(android.R.attr.listDivider)
    private var divider:Drawable
    private var orientation:Int = 0
    /**
     * Thickness in pixels of both the reserved gap and the drawn band; it also sets the bounds of
     * the theme drawable, so the drawable's own intrinsic size is ignored.
     */
    private var dividerHeight:Int = 2
    /**
     * Set only by the four-argument constructor; while null, only the theme drawable is drawn.
     */
    private var dividerPaint:Paint? = null

    // orientation 1 draws a divider below each item, 0 one to the right of each item
    constructor(context: Context, orientation:Int):super(){
        if (orientation != 1 && orientation != 0){
            throw IllegalArgumentException("请输入正确的参数！")
        }
        this.orientation = orientation
        // Reads android:listDivider from the context's theme; the TypedArray is recycled once the
        // drawable has been taken from it.
        val a = context.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Delegates to the two-argument constructor first, so the orientation check and theme drawable
     * still apply; the colored rectangle is later drawn over the drawable with identical bounds.
     */
    constructor(context: Context, orientation:Int, dividerHeight:Int, dividerColor:Int):this(context, orientation){
        this.dividerHeight = dividerHeight
        dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = dividerColor
            style = Paint.Style.FILL
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        // Every item gets dividerHeight pixels of space where its divider is drawn: at its bottom
        // when orientation is 1, at its right when 0.
        if (orientation == 1) outRect.set(0, 0, 0, dividerHeight) else outRect.set(0, 0, dividerHeight, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        super.onDraw(c, parent, state)
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private fun drawVertical(c:Canvas,  parent:RecyclerView) {
        val left = parent.paddingLeft
        // The band spans the parent's content width between its paddings, not the child's own
        // width.
        val right = parent.measuredWidth - parent.paddingRight
        val childCount = parent.childCount
        // Only children currently attached to the RecyclerView are visited, so dividers are drawn
        // just for views on screen.
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i);
            val params = child.layoutParams as RecyclerView.LayoutParams;
            // The band starts past the child's bottom margin; for example child.bottom 100,
            // bottomMargin 8 and dividerHeight 2 give a band from y 108 to 110.
            val top = child.bottom + params.bottomMargin;
            val bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            dividerPaint?.let {
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), it)
            }
        }
    }

    private fun drawHorizontal(c:Canvas,  parent:RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.measuredHeight - parent.paddingBottom
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i);
            val params = child.layoutParams as RecyclerView.LayoutParams;
            // Mirrors drawVertical on the other axis: the band starts past the child's right
            // margin and spans the parent's height inside its padding.
            val left = child.right + params.rightMargin;
            val right = left + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            dividerPaint?.let {
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), it)
            }
        }
    }
}
