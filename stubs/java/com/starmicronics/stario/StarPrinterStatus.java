// Stand-in for the StarIO SDK (Star printers): the printer status that a checked block reports.
package com.starmicronics.stario;

public class StarPrinterStatus {
	public boolean offline;
	public boolean coverOpen;
	public boolean receiptPaperEmpty;
}
