/*
 * One parsed condition: its operator (&&, || or none) and the one or two comparisons it joins,
 * counted by subCount.
 */
package com.talrirex.smarthome.common.utils

/**
 *
 * 表达式实例
 *
 */
class Expression {
    var subCount: Int = 0
    /**
     * 运算符：&&、|| 或 none
     */
    var operator: String? = null
    val subExpressions: MutableList<SubExpression> = ArrayList()

    override fun toString(): String {
        return "Expression [subCount=$subCount, operator=$operator, subExpressions=$subExpressions]"
    }

}
