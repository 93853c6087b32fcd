@file:JvmName("AppletChanceRandomnumbergeneratorKt")

package co.bellavel.centrbeta

var fromNumber = 1
var toNumber = 100
/**
 * -1 means no number has been shown yet; it can still block a first result of -1 when repeats are
 * off.
 */
var pastNumber = -1
