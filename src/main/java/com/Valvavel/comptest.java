/*
 * Reads a count and prints that many Fibonacci numbers from 0, all held in bytes.
 */
package com.Valvavel;

import java.util.Scanner;

public class comptest {

	public static void main(String[] args) {
		
		byte last = 0;
		byte first = 1;
		byte fibLength = (byte) new Scanner(System.in).nextInt();
		for(byte i = 0; i < fibLength; i++){
			System.out.println(last);
			byte next = (byte) (last + first);
			last = first;
			first = next;
		}
	}

}
