/*
 * Exposes parseInputNumber as a private function object from text to Double or null.
 */
package xyz.valmevex.compose.nativeui.components

private object DeriveDisplayedValueParser : (String) -> Double? {
    override fun invoke(value: String): Double? = parseInputNumber(value)
}
