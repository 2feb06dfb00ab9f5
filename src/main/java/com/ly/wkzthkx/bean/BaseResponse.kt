/*
 * JSON reply envelope; Repository.unwrap accepts only code 200, else throws msg.
 */
package com.ly.wkzthkx.bean

class BaseResponse<T>(val code: Int, val msg: String?, val data: T)
