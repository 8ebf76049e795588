package org.veltelix.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

/** A server request off the main thread; the loading view, if any, shows while it runs. */
public abstract class BaseAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
	protected Context context;
	protected String requestMethod;
	private LinearLayout loading;

	public BaseAsyncTask(Context context, String requestMethod, LinearLayout loading) {
		this.context = context;
		this.requestMethod = requestMethod;
		this.loading = loading;
	}

	@Override
	protected void onPreExecute() {
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}
}
