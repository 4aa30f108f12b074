/*
 * Declares an empty class with no fields or methods.
 */
package beltavel.apps.tips;

public class UsbController {
}
