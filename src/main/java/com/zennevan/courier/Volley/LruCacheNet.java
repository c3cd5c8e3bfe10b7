/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package com.zennevan.courier.Volley;

public class LruCacheNet {
}
