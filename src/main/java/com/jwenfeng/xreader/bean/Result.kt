package com.jwenfeng.xreader.bean

/**
 * The server's reply: code 0 is success, and data then holds the answer.
 */
data class Result<T>(val code: Int, val data: T?)
