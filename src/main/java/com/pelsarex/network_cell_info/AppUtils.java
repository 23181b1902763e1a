/*
 * Declares an empty final class with no fields, helpers or methods.
 */
package com.pelsarex.network_cell_info;

public final class AppUtils {
}
