/*
 * Draw states, each with an integer raw value; UNKNOW holds 0.
 */
package it.ixmetor.solvetro.common

internal enum class DrawStatus(val rawValue: Int) {
    OFFICIAL(1),
    DRAWN(2),
    QUOTED(3),
    EXPIRED(4),
    UNKNOW(0)
}
