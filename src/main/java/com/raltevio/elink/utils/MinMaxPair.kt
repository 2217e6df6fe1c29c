package com.raltevio.elink.utils

// 定义一个泛型数据类来表示Min和Max值对
data class MinMaxPair<T>(val min: T, val max: T)
