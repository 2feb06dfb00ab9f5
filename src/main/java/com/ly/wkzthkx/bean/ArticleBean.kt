/*
 * Pairs an article's numeric id with its title for list entries.
 */
package com.ly.wkzthkx.bean

class ArticleBean(val id: Int, val title: String)
