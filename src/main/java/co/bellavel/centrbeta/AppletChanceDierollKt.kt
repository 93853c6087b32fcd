@file:JvmName("AppletChanceDierollKt")

package co.bellavel.centrbeta

/**
 * 0 is never a face, so the first roll always stands.
 */
internal var pastNumber = 0
internal var canRepeat = false
