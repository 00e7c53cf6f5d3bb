/*
 * Formats the calendar's time as a year-month-day label, reading the calendar afresh on each
 * toString call.
 */
package com.jwenfeng.xreader.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The date label of a day, e.g. 2018-05-02.
 */
class DateFormatter(private val calendar: Calendar) {
    override fun toString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.time)
}
