/*
 * Declares an empty public class; it has no declared fields or methods.
 */
package com.garvofen.shela;

public class AdManager
{
}
