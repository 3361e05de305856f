/*
 * Resource kinds with raw strings; BundleWrapper matches only "winbox" here.
 */
package it.ixmetor.solvetro.common

internal enum class ResourceBundle(val rawValue: String) {
    WINBOX("winbox"),
    TICKET("ticket");
}
