package beltavel.apps.tips;

public class RasterDocument {
	public enum RasSpeed { Medium }
	public enum RasPageEndMode { FeedAndFullCut }
	public enum RasTopMargin { Standard }

	public RasterDocument(RasSpeed speed, RasPageEndMode pageEnd, RasPageEndMode docEnd, RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
	}

	public byte[] BeginDocumentCommandData() {
		return new byte[0];
	}

	public byte[] EndDocumentCommandData() {
		return new byte[0];
	}
}
