/*
 * Prints a 20 by 20 grid of sin(x)·cos(z)·10, truncated to int, for x and z from -10 to 9.
 */
package com.RenvaVia;

public class MathTest {

	public static void main(String[] args) {
		new MathTest();
	}

	public MathTest() {
		int x = 0, y = 0, z = 0;
		for (int i = -10; i < 10; i++) {
			z = i;

			for (int k = -10; k < 10; k++) {
				x = k;
				y = (int) (Math.sin(x) * Math.cos(z) * 10);
				System.out.print(y + "\t");
			}
			System.out.println();
		}
	}
}
