package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.mutableStateListOf

/**
 * Float Button Group 上下文
 *
 * 用于多个 NativeFloatButton 协调布局的状态共享。
 *
 * @param shape 按钮形状
 */
internal class NativeFloatButtonGroupContext(
    val shape: NativeFloatButtonShape,
) {
    /**
     * 注册的按钮列表，使用 key 来区分不同按钮
     */
    private val items = mutableStateListOf<Any>()

    /**
     * 注册一个按钮
     * @param key 按钮的唯一标识（可以是任意对象，建议使用 remember { Any() }）
     */
    fun register(key: Any) {
        // Keys match by identity (===), not equals, so equal-but-distinct keys register separately
        // and re-registering is ignored.
        if (!items.any { it === key }) {
            items.add(key)
        }
    }

    /**
     * 注销一个按钮
     * @param key 按钮的唯一标识
     */
    fun unregister(key: Any) {
        items.removeAll { it === key }
    }

    /**
     * 获取按钮的索引
     * @param key 按钮的唯一标识
     * @return 按钮的索引，如果未找到则返回 -1
     */
    fun indexOf(key: Any): Int {
        // Indexes follow registration order, so unregistering an earlier key shifts later ones
        // down.
        return items.indexOfFirst { it === key }
    }

    /**
     * 获取注册的按钮总数
     */
    fun getCount(): Int = items.size
}
