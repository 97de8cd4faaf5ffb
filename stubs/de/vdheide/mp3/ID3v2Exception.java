/*
 * Stand-in for the exception of the same name in the de.vdheide.mp3 ID3 library, which no package
 * registry serves. ID3v2Test only names it in its throws clause; nothing throws it.
 */
package de.vdheide.mp3;

public class ID3v2Exception extends Exception {
}
