package com.jwenfeng.xreader.bean

/**
 * A poem as the server sends it. Texts keep their line breaks as the two characters \n; tag
 * separates tags with the full-width comma; authorId is 0 and author null when the author is
 * unknown.
 */
data class Poetry(
    val id: Long,
    val name: String,
    val dynasty: String,
    val content: String,
    val fanyi: String,
    val shangxi: String,
    val about: String,
    val tag: String,
    val star: Int,
    val authorId: Long,
    val author: Author?
)

/**
 * image is a path under the server's /image, or null.
 */
data class Author(val name: String?, val intro: String?, val image: String?)
