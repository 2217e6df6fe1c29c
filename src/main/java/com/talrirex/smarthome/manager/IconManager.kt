/*
 * Holds a fixed catalog of twenty scene icons, each keyed by a three-digit id string and carrying
 * three drawable resource ids. The list is built once in the private constructor of the lazily
 * created shared instance. findIcon looks entries up by id, and getIcons hands out copies so
 * callers cannot change the catalog.
 */
package com.talrirex.smarthome.manager

import com.talrirex.smarthome.R

class IconManager private constructor() {

    private var icons = mutableListOf<IconModel>()

    /**
     * Ids run from 001 to 020 in insertion order, which is the order getIcons returns.
     */
    init {
        icons.apply {
            add(IconModel("001", "回家", R.mipmap.icon7, R.mipmap.icon7_1, R.mipmap.icon7_2))
            add(IconModel("002", "离家", R.mipmap.icon15, R.mipmap.icon15_1, R.mipmap.icon15_2))
            add(IconModel("003", "起床", R.mipmap.icon11, R.mipmap.icon11_1, R.mipmap.icon11_2))
            add(IconModel("004", "睡眠", R.mipmap.icon1, R.mipmap.icon1_1, R.mipmap.icon1_2))
            add(IconModel("005", "观影", R.mipmap.icon6, R.mipmap.icon6_1, R.mipmap.icon6_2))
            add(IconModel("006", "全开", R.mipmap.icon14, R.mipmap.icon14_1, R.mipmap.icon14_2))
            add(IconModel("007", "全关", R.mipmap.icon13, R.mipmap.icon13_1, R.mipmap.icon13_2))
            add(IconModel("008", "环境", R.mipmap.icon9, R.mipmap.icon9_1, R.mipmap.icon9_2))
            add(IconModel("009", "舒睡", R.mipmap.icon10, R.mipmap.icon10_1, R.mipmap.icon10_2))
            add(IconModel("010", "布防", R.mipmap.icon4, R.mipmap.icon4_1, R.mipmap.icon4_2))
            add(IconModel("011", "撤防", R.mipmap.icon5, R.mipmap.icon5_1, R.mipmap.icon5_2))
            add(IconModel("012", "起夜", R.mipmap.icon12, R.mipmap.icon12_1, R.mipmap.icon12_2))
            add(IconModel("013", "就餐", R.mipmap.icon8, R.mipmap.icon8_1, R.mipmap.icon8_2))
            add(IconModel("014", "会客", R.mipmap.icon3, R.mipmap.icon3_1, R.mipmap.icon3_2))
            add(IconModel("015", "休闲", R.mipmap.icon17, R.mipmap.icon17_1, R.mipmap.icon17_2))
            add(IconModel("016", "阅读", R.mipmap.icon19, R.mipmap.icon19_1, R.mipmap.icon19_2))
            add(IconModel("017", "娱乐", R.mipmap.icon18, R.mipmap.icon18_1, R.mipmap.icon18_2))
            add(IconModel("018", "运动", R.mipmap.icon20, R.mipmap.icon20_1, R.mipmap.icon20_2))
            add(IconModel("019", "洗浴", R.mipmap.icon16, R.mipmap.icon16_1, R.mipmap.icon16_2))
            add(IconModel("020", "清扫", R.mipmap.icon2, R.mipmap.icon2_1, R.mipmap.icon2_2))
        }
    }

    fun findIcon(iconId: String): IconModel?{
        // Id 1000 is not in the catalog. Each call builds a new model that uses one image for all
        // three slots, and data class equality makes these instances compare equal.
        if (iconId == "1000") {
            return IconModel("1000", "全部", R.mipmap.img_all, R.mipmap.img_all, R.mipmap.img_all)
        }
        // A linear scan returns the first entry with a matching id, and an unknown id gives null.
        for (icon in icons) {
            if (icon.iconId == iconId) return icon
        }
        return null

    }

    fun getIcons(): MutableList<IconModel>{
        // Each call returns a new list. The IconModel entries in it are shared, but all their
        // fields are val.
        return icons.toMutableList()
    }


    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { IconManager() }
    }

    data class IconModel(
        val iconId: String,
        val iconName: String,
        val icon: Int,
        val secondIcon: Int,
        val thirdIcon: Int
    )
}
