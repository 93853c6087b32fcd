@file:JvmName("AppletChancePassphrasegeneratorKt")

package co.bellavel.centrbeta

/**
 * Number of words in a generated passphrase, adjustable from 3 to 10.
 */
var passphraseLength = 4
