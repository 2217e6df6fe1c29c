package com.talrirex.smarthome.common.utils

/**
 * A sub-expression read for its constant operand ("key op value"): the parser's SubExpression.
 */
typealias ConstantExpression = SubExpression
