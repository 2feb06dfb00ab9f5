/*
 * Article id and title together with its full text content.
 */
package com.ly.wkzthkx.bean

class ArticleInfoBean(val id: Int, val title: String, val content: String)
