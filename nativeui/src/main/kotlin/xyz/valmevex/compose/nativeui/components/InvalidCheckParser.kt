/*
 * Exposes parseInputNumber as a private function object from text to Double or null.
 */
package xyz.valmevex.compose.nativeui.components

private object InvalidCheckParser : (String) -> Double? {
    override fun invoke(value: String): Double? = parseInputNumber(value)
}
