/*
 * NativeUi tags the built-in tables; Application is registerJson's default namespace.
 */
package xyz.valmevex.compose.nativeui.i18n

object NativeI18nNamespaces {
    const val NativeUi = "nativeui"
    const val Application = "application"
}
