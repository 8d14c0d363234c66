/*
 * The file extensions (upper case) that the camera screens count as page images when they list a
 * document folder.
 */
package signature.fragments

val EXTENSION_WHITELIST = arrayOf("JPG")
