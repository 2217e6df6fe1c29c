/*
 * One comparison such as temp>30: key, comparison operator and numeric value, null when not
 * numeric.
 */
package com.talrirex.smarthome.common.utils

/**
 * 子表达式
 *
 */
   class SubExpression

    (private val key: String?//属性
        , private val operator: String?,
     val value: Number? ) {

    override fun toString(): String {
        return "SubExpression [key=" + key + ", operator=" + operator + ", value=" + value +"]"
    }

}
