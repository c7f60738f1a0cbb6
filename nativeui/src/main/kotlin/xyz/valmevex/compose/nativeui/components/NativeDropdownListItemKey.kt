/*
 * Exposes dropdownListItemKey as one shared function object for list item keys.
 */
package xyz.valmevex.compose.nativeui.components

private object NativeDropdownListItemKey : (NativeDropdownListItem) -> String {
    override fun invoke(it: NativeDropdownListItem): String = dropdownListItemKey(it)
}
