/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.Valvavel;

public class AABBInterface {
	
}
