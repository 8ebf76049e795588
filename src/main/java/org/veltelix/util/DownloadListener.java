package org.veltelix.util;

import java.io.File;

/** Progress and outcome of FileUtils.downloadFile. */
public interface DownloadListener {
	void onDownloading(long downloadedSize, long fullSize);

	void onFinished(File file, String filePath);

	void onFail(int errorCode);
}
