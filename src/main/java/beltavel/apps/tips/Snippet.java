/*
 * Holds two empty strings with the same names as SendOrders' date bounds.
 */
package beltavel.apps.tips;

public class Snippet {

	String fecha1 = "";
	String fecha2 = "";
}
