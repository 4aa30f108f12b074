package beltavel.apps.tips;

import android.os.AsyncTask;

public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
	protected ExportData context1;

	public ExportDatabaseCSVTask(ExportData _context) {
		this.context1 = _context;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
	}
}
