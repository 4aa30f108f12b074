// Stand-in for the StarIO SDK (Star printers): the exception its port calls throw.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
	public StarIOPortException(String message) {
		super(message);
	}
}
