/*
 * Keeps a fixed in-memory list of sample question-and-answer entries, each tagged with a category,
 * and returns them filtered by category. One lazily created instance fills the list once in init.
 * Callers then read it through getItemsByChannel.
 */
package com.talrirex.smarthome.common.utils

import kotlin.LazyThreadSafetyMode

/**
 * 模拟的常见问题列表
 */
class MockProQaUtils {

    companion object {
        /**
         * SYNCHRONIZED makes sure only one thread runs the constructor, so the list is filled
         * exactly once.
         */
        private val lazyInstance: Lazy<MockProQaUtils> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MockProQaUtils() }
        val instance: MockProQaUtils by lazyInstance
    }

    data class Qa(val q: String, val a: String, val channel: String)

    private val items: MutableList<Qa> = mutableListOf()

    /**
     * Seven entries across three category strings. The insertion order here is the order in which
     * filtered results come back.
     */
    init {
        items.add(Qa("设备连不上网怎么办",
                "建议设备与路由器距离不要过远，确保WIFI频段是2.4G，WIFI名称和密码建议是英文字母+数字格式。",
                "设备配网问题"))

        items.add(Qa("搜索不到设备",
                "建议将设备移到靠近路由器的地方；设备为进入配网状态，确保设备进入配网状态。",
                "设备配网问题"))

        items.add(Qa("发现设备已被绑定，需要得到授权才能配网",
                "在APP端需要先解除绑定账号和设备之间的绑定关系。",
                "设备配网问题"))

        items.add(Qa("设备离线怎么办",
                "可能是因为网络不稳定，建议您将设备移动到WIFI信号好切稳定的地方，重新刷新。",
                "设备使用问题"))

        items.add(Qa("更换路由器后，网络连接不上",
                "更换路由器或者更换路由器名称、密码后都需要设备重新配网。",
                "设备使用问题"))

        items.add(Qa("为什么要授权其他平台账号",
                "授权其他平台账号，您在其他平台添加的设备可以同步到此账号。",
                "账号使用问题"))

        items.add(Qa("需要注册账号吗？",
                "如果有云帆账号可以直接用该账号登陆；如果没有云帆账号，可以通过安居APP注册账号。",
                "账号使用问题"))

    }

    /**
     * 查询并返回指定分类的 QA
     */
    fun getItemsByChannel(channel: String) : List<Qa> {
        // The match is exact string equality, so an unknown category gives an empty list. A fresh
        // list is built on each call, which keeps callers from changing items.
        val returnItems : MutableList<Qa> = mutableListOf()
        items.forEach { item ->
            if (item.channel == channel) {
                returnItems.add(item)
            }
        }
        return returnItems
    }
}
