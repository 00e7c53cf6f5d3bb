package com.jwenfeng.xreader.bean

/**
 * One page of the server's matches; current counts from 1.
 */
data class ResultPage<T>(val list: List<T>?, val current: Int, val totalPage: Int)
