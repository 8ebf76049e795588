package org.veltelix.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/** Files on the SD card: assets, course zips and downloads. */
public class FileUtils {
	private String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/veltelix/";

	public String getFromAssets(String fileName, Context context) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, null, 0);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The folder a course named name is unzipped into. */
	public String makeFullFilePath(String name) {
		return SDPATH + name;
	}

	/**
	 * Fetches the zip at url and unzips it into makeFullFilePath(name).
	 * 
	 * @return 0 done, -1 the fetch failed, -2 not a zip, -3 another IO error
	 */
	public int downloadRemoteFileToSD(String url, String name) {
		InputStream in;
		try {
			in = new URL(url).openStream();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		File dir = new File(makeFullFilePath(name));
		try (ZipInputStream zip = new ZipInputStream(in)) {
			ZipEntry entry = zip.getNextEntry();
			if (entry == null) {
				return -2;
			}
			for (; entry != null; entry = zip.getNextEntry()) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(file)) {
						copy(zip, out, null, 0);
					}
				}
			}
			return 0;
		} catch (ZipException e) {
			e.printStackTrace();
			return -2;
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		}
	}

	/** Saves url as SDPATH + name, telling listener the progress and the outcome. */
	public void downloadFile(String url, String name, DownloadListener listener) {
		File file = new File(SDPATH + name);
		try {
			file.getParentFile().mkdirs();
			URLConnection conn = new URL(url).openConnection();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				copy(in, out, listener, conn.getContentLengthLong());
			}
		} catch (IOException e) {
			e.printStackTrace();
			listener.onFail(-1);
			return;
		}
		listener.onFinished(file, file.getAbsolutePath());
	}

	private static void copy(InputStream in, OutputStream out, DownloadListener listener, long fullSize) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
			done += n;
			if (listener != null) {
				listener.onDownloading(done, fullSize);
			}
		}
	}

	/** Deletes file, and a folder with all it holds. */
	public static void RecursionDeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}
}
