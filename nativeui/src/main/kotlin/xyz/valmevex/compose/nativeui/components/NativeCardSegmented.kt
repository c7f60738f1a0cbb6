package xyz.valmevex.compose.nativeui.components

/**
 * NativeCard 细分控制
 *
 * - [content]: 内容区与上下区域之间的分隔 (Header/Footer)
 * - [footer]: Footer 与上方内容区之间的分隔
 * - [action]: Footer 内按钮之间的列分隔
 *
 * 预设:
 * - [All]: 全部开启 (Line)
 *
 * 逐条配置:
 * ```kotlin
 * val seg = NativeCardSegmented(
 *     content = NativeCardSegment.Line,
 *     footer = NativeCardSegment.None,
 *     action = false
 * )
 * ```
 */
public data class NativeCardSegmented(
    val content: NativeCardSegment = NativeCardSegment.None,
    val footer: NativeCardSegment = NativeCardSegment.None,
    val action: Boolean = false,
) {
    /**
     * All switches on every separator (Line for content and footer, action columns on), whereas
     * the constructor defaults leave all three off.
     */
    public companion object {
        /** 全部开启 (Line 细线分隔) */
        public val All: NativeCardSegmented = NativeCardSegmented(
            content = NativeCardSegment.Line,
            footer = NativeCardSegment.Line,
            action = true,
        )
    }
}
