/*
 * Categories returned by getCategories, each a numeric id and a name.
 */
package com.ly.wkzthkx.bean

class CategoriesListBean(val list: List<Category>) {
    class Category(val id: Int, val name: String)
}
