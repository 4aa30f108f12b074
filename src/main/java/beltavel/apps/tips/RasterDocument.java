package beltavel.apps.tips;

import java.nio.charset.Charset;

/**
 * Begin and end of a Star raster-mode document (Star raster command set): enter raster mode with
 * the print speed, top margin, page length, margins and what the printer does at the end of a
 * page and of the document; leave it after the last line.
 */
public class RasterDocument {
	public enum RasSpeed {
		Medium("1");
		final String n;
		RasSpeed(String n) { this.n = n; }
	}

	public enum RasPageEndMode {
		FeedAndFullCut("9");
		final String n;
		RasPageEndMode(String n) { this.n = n; }
	}

	public enum RasTopMargin {
		Standard("2");
		final String n;
		RasTopMargin(String n) { this.n = n; }
	}

	private final String begin;

	public RasterDocument(RasSpeed speed, RasPageEndMode pageEnd, RasPageEndMode docEnd, RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
		begin = "\u001b*rA"
				+ "\u001b*rQ" + speed.n + "\u0000"
				+ "\u001b*rT" + topMargin.n + "\u0000"
				+ "\u001b*rP" + pageLength + "\u0000"
				+ "\u001b*rml" + leftMargin + "\u0000"
				+ "\u001b*rmr" + rightMargin + "\u0000"
				+ "\u001b*rF" + pageEnd.n + "\u0000"
				+ "\u001b*rE" + docEnd.n + "\u0000";
	}

	public byte[] BeginDocumentCommandData() {
		return begin.getBytes(Charset.forName("ISO-8859-1"));
	}

	/** Ends the document (ESC FF EOT, which runs the end mode) and quits raster mode (ESC * r B). */
	public byte[] EndDocumentCommandData() {
		return "\u001b\u000c\u0004\u001b*rB".getBytes(Charset.forName("ISO-8859-1"));
	}
}
