/*
 * Stateless selector returning dropdownListItemKey for each NativeDropdownListItem it receives.
 */
package xyz.valmevex.compose.nativeui.components

private object NativeDropdownPopupMenuKeySelector : Function1<NativeDropdownListItem, String> {
    override fun invoke(it: NativeDropdownListItem): String {
        return dropdownListItemKey(it)
    }
}
