/*
 * Declares an empty public class with no fields or methods.
 */
package com.bumptech.glide.a.a;

public class b {

}
