/*
 * Declares a type with no fields or methods.
 */
package com.RenvaVia;

public class BoundingBox {
}
