/*
 * Body of getArticle's response: the articles found for a category.
 */
package com.ly.wkzthkx.bean

class ArticleListBean(val list: List<ArticleBean>)
