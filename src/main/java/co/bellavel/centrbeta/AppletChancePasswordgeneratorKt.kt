@file:JvmName("AppletChancePasswordgeneratorKt")

package co.bellavel.centrbeta

val lowercase = "abcdefghijklmnopqrstuvwxyz"
val uppercase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
val numbers = "0123456789"
/**
 * Eight symbols, so the full pool is 70 characters.
 */
val specialCharacters = "!$%&@#^*"
/**
 * Top-level state, shared by every instance of the screen and reloaded from preferences in
 * onCreate.
 */
var allowLowercase = true
var allowUppercase = true
var allowNumbers = true
var allowSpecialCharacters = true
var passwordLength = 12
