/*
 * Stand-in for the native renderer (not rebuilt here): only its type is named.
 */
package com.broov.playerN;

public class DemoRenderer {
}
