/*
 * Parses a condition string such as temp>30&&hum<=60 into an Expression of at most two numeric
 * comparisons. parse drops all spaces, splits once on || or else on &&, and buildExpression turns
 * the first two pieces into SubExpressions through parseSubExpression. Each comparison is split on
 * its operator into a key and a number. Only one level is handled: there are no brackets, and ||
 * is split before &&.
 */
package com.talrirex.smarthome.common.utils

import android.text.TextUtils

object ExpressionParser {

    private const val NONE = "none"
    private const val AND = "&&"

    private const val OR = "||"

    private const val GREATER_EQUAL = ">="

    private const val LESS_EQUAL = "<="

    private const val GREATER = ">"

    private const val LESS = "<"

    private const val EQUAL = "=="
    private const val NOT_EQUAL = "!="
    private const val TAG = "TAG"

    private fun buildExpression(list: List<String>?, operator: String): Expression? {
        LogUtil.debug(TAG, "DealMain=" + list)

        // A joined expression needs two pieces, and only the first two are used, so a>1&&b>2&&c>3
        // keeps a>1 and b>2.
        if (operator != NONE && list != null && list.size < 2) {
            return null
        }
        val expression = Expression()
        expression.operator = operator

        if (operator == NONE) {
            val s = list!![0]

            expression.subCount = 1
            expression.subExpressions.add(parseSubExpression(s)!!)

        } else {
            val s1 = list!![0]
            val i = list[1]

            expression.subCount = 2
            expression.subExpressions.add(parseSubExpression(s1) ?: return null)
            expression.subExpressions.add(parseSubExpression(i) ?: return null)

        }

        return expression

    }


    private fun contains(s1: String, s2: String): Boolean {
        return s1.indexOf(s2) > -1
    }

    private fun parseSubExpression(s1: String): SubExpression? {


        val list: List<String>
        val operator: String

        // Two-character operators are tested before > and <; otherwise a>=5 would split on > into
        // a and =5, and =5 is not numeric.
        if (contains(s1, GREATER_EQUAL)) {
            list = splitByRegex(s1, GREATER_EQUAL)
            operator = GREATER_EQUAL
        } else if (contains(s1, LESS_EQUAL)) {
            list = splitByRegex(s1, LESS_EQUAL)
            operator = LESS_EQUAL

        } else if (contains(s1, NOT_EQUAL)) {
            list = splitByRegex(s1, NOT_EQUAL)
            operator = NOT_EQUAL

        } else if (contains(s1, EQUAL)) {
            list = splitByRegex(s1, EQUAL)
            operator = EQUAL

        } else if (contains(s1, GREATER)) {
            list = splitByRegex(s1, GREATER)
            operator = GREATER

        } else if (contains(s1, LESS)) {
            list = splitByRegex(s1, LESS)
            operator = LESS

        } else {
            return null
        }
        val key = list[0]
        val number = toNumber(list[1])
        LogUtil.debug(TAG, key + "----" + number + "----" + operator)

        return SubExpression(key, operator, number)
    }

    private fun splitByRegex(str: String, splitRegex: String): List<String> {

        val array = str.split(splitRegex.toRegex()).toTypedArray()

        // 去掉末尾的空串
        var index = array.size - 1
        // Trailing empty pieces are dropped, so x>= split on >= gives just x.
        while (index >= 0) {

            if (array[index] == "") {
                index--
            } else {
                break
            }

        }
        return if (index >= 0) {
            array.sliceArray(0..index).toMutableList()
        } else
            ArrayList()
    }


    private fun toNumber(s: String): Number? {
        // 30 becomes Int 30 and 25.5 becomes Double 25.5; signed forms such as -3 fail the pattern
        // and give null.
        return if (isNumeric(s)) {
            if (contains(s, ".")) {
                java.lang.Double.parseDouble(s)
            } else Integer.parseInt(s)
        } else
            null
    }

    private fun isNumeric(str: String): Boolean {
        val pattern = "^[0-9]+(\\.[0-9]+)?$"
        return Regex(pattern).matches(str)
    }

    fun parse(s: String): Expression? {
        LogUtil.debug(TAG, "startParse=" + s)

        val temp: String
        if (TextUtils.isEmpty(s)) {
            return null
        }
        // Strings with no comparison or logical operator are rejected here.
        if (!(s.contains(AND) || s.contains(EQUAL) || s.contains(GREATER) || s.contains(GREATER_EQUAL) || s.contains(LESS) || s.contains(LESS_EQUAL) || s.contains(NOT_EQUAL) || s.contains(OR))) {
            return null
        }
        // Removing every space lets temp > 30 match the same as temp>30.
        temp = s.replace(" ".toRegex(), "")

        if (contains(temp, OR)) {

            // The escaped pattern matches two literal bars; a bare || in a regex means
            // alternation, not the operator.
            return buildExpression(splitByRegex(temp, "\\u007c\\u007c"), OR)
        }
        if (contains(temp, AND)) {
            return buildExpression(splitByRegex(temp, "\\u0026\\u0026"), AND)
        }

        // With no logical operator, the whole string is one comparison with operator none.
        val objects = ArrayList<String>(listOf(temp))
        LogUtil.debug(TAG, "else---" + objects.toString())

        return buildExpression(objects, NONE)

    }

}
