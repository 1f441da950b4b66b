/*
 * Unpacks a zip archive into a target directory on a background thread while a horizontal progress
 * dialog shows how many bytes have been written. The constructor first deletes the old "page"
 * folder, makes sure the target exists and builds the dialog; setListener must then be called
 * before execute. onPreExecute shows the dialog, doInBackground runs extractAll, and progress
 * flows back through publishProgress to onProgressUpdate. Two-value updates set the dialog maximum
 * and one-value updates set its position. onPostExecute closes the dialog and reports success or
 * failure to the listener, using -1 as the failure result.
 */
package com.jalrivik.linebus.customer.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 定义一个异步任务ZipExtractorTask，用来将用户服务端更新下来的zip文本解压到指定的目录
 * 
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {
	// 更新文件的zip文件保存路径
	private final File			zipFile;
	// 更新文件保存的目标路径
	private final File			targetDir;
	// 更新过程弹出的对话框
	private final ProgressDialog	progressDialog;
	// 更新文件过程中的监听器
	private ExtractListener		listener;

	// 当前已经更新的字节数
	private int					bytesWritten	= 0;

	/**
	 * 更新文件过程中的监听器，同步时更新文件完成时执行onComplete()
	 *
	 */
	interface ExtractListener {
		/**
		 * Runs on the UI thread from onPostExecute, and is skipped when the task was cancelled.
		 */
		void onComplete(boolean extracted);
	}

	/**
	 * 构造ZipExtractorTask对象，用来异步解压zip文件，并执行更新onProgressUpdate更新进度条
	 * 
	 * @param in:zip文件的本地路径
	 * @param out:需要解压zip文件到的目标路径
	 * @param context:进度对话框需要依附的Activity
	 */
	public ZipExtractorTask(String in, String out, Context context) {
		// 解压前，先将老版文件彻底删除掉
		final File file = new File(out + "page/");
		// The path is built by joining plain strings, so out needs a trailing separator: with out
		// "/data/x/" this targets "/data/x/page/".
		if (file.exists())
			deleteRecursive(file);
		zipFile = new File(in);
		targetDir = new File(out);
		// A failed mkdirs is only logged, and the task is still built.
		if (!targetDir.exists()) {
			boolean result = targetDir.mkdirs();
			if (!result) {
				Logger.logDebugTag("ZipExtractorTask", "Failed to make directories:" + targetDir.getAbsolutePath());
			}
		}
		// The dialog is only built here; its style is set and it is shown in onPreExecute.
		this.progressDialog = new ProgressDialog(context);
	}

	/**
	 *  开始进行zip用的解压
	 */
	@Override
	protected Long doInBackground(Void... params) {
		// Runs on the worker thread; the result is the total bytes copied, or -1 after an
		// IOException.
		return extractAll();
	}

	/**
	 * 解压完成后，关闭进度对话框，并通知监听器更新已经完成
	 */
	@Override
	protected void onPostExecute(Long result) {
		// The dialog is dismissed before the cancel check so it does not stay on screen either
		// way.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// 判断解压过程是否被中断了
		if (isCancelled())
			return;
		// The listener must be set through setListener before the task runs. A failed extraction
		// returns -1.
		listener.onComplete(result >= 0);
	}

	/**
	 * 在解压zip文件的过程中，显示解压进度
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		// 判断进度对话框是否已经创建
		if(null == progressDialog)
			return;
		// 解压zip文件的总字节总数
		if (values.length > 1) {
			// Only extractAll sends two values (0 and the total size), to set the maximum;
			// ProgressFileOutputStream sends one value, the running byte count.
			int total = values[1];
			this.progressDialog.setMax(total);
			return;
		}
		// 已经解压完成的字节数
		this.progressDialog.setProgress(values[0]);
	}

	/**
	 * 设置文件更新完成后的监听器对象
	 * 
	 * @param listener:解压完成后的监听器对象
	 */
	public void setListener(ExtractListener listener) {
		this.listener = listener;
	}

	/**
	 * 在处理zip文件解压之前，设置进度对话框的样式，包括消息、风格等信息
	 */
	@Override
	protected void onPreExecute() {
		// With cancelable false, back presses and outside touches do not close the dialog; the
		// cancel listener below calls cancel(true), which interrupts the worker thread.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage("Updating...");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				ZipExtractorTask.this.cancel(true);
			}
		});
		progressDialog.show();
	}

	/**
	 * 为了得到解压zip文件的进度百分比，需要重写FileOutputStream的write方法，增加了累计处理的字节数
	 *
	 */
	private final class ProgressFileOutputStream extends FileOutputStream {
		ProgressFileOutputStream(File file) throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			super.write(buffer, byteOffset, byteCount);
			// bytesWritten adds up across all entries, so the bar tracks the whole archive rather
			// than one file; BufferedOutputStream passes data through in chunks of up to 8192
			// bytes, so updates arrive per chunk.
			ZipExtractorTask.this.bytesWritten += byteCount;
			ZipExtractorTask.this.publishProgress(ZipExtractorTask.this.bytesWritten);
		}
	}

	/**
	 * 将复制的流数据，从输入流拷贝到输出流
	 * 
	 * @param in:要拷贝的输入流
	 * @param out:接受数据的输出流
	 * @return:输出流成功接收的数据大小，以字节为单位
	 */
	private int copyStream(InputStream in, OutputStream out) throws IOException {
		//定义8K大小的字节数组，读完将冲洗到输出流中
		final byte[] buffer = new byte[8192];
		//将输入流和输出流都加上缓冲
		BufferedInputStream bin = new BufferedInputStream(in, buffer.length);
		// The same 8192 size is used for both buffers and for each read, so each read fills at
		// most one output buffer.
		BufferedOutputStream bout = new BufferedOutputStream(out, buffer.length);
		// 已经读取的字节总数
		int total = 0;
		//不断读取输入流，直到输入流结束
		try {
			while (true) {
				int count = bin.read(buffer, 0, buffer.length);
				// read returns -1 only at the end of the entry stream.
				if (count == -1) {
					break;
				}
				bout.write(buffer, 0, count);
				total += count;
			}
			// flush sends the last partial chunk to the progress stream, so those bytes are
			// counted too.
			bout.flush();
		} catch (IOException e) {
			Logger.logException(e.getMessage(), e);
			throw e;
		} finally {
			// Closing bout also closes the wrapped output stream, and closing bin closes the entry
			// stream; a failure in either close is logged and not rethrown.
			try {
				//关闭输出流
				bout.close();
			} catch (IOException e) {
				Logger.logException(e.getMessage(), e);
			}
			try {
				//关闭输入流
				bin.close();
			} catch (IOException e) {
				Logger.logException(e.getMessage(), e);
			}
		}
		// An IOException is passed on after the streams are closed, so no partial count is returned.
		return total;
	}

	/**
	 * 递归删除目标目录，以及目标目录下的所有子目录和文件
	 * 
	 * @param fileOrDirectory:需要删除的文件对象或目录对象
	 */
	private boolean deleteRecursive(File fileOrDirectory) {
		
		if (fileOrDirectory.isDirectory()) {
			// Children are deleted first because File.delete removes only empty directories.
			for (String child : fileOrDirectory.list()) {
				if (!deleteRecursive(new File(fileOrDirectory, child))) {
					// Stops at the first child that cannot be deleted and returns false, leaving
					// the remaining files in place.
					return false;
				}
			}
		}
		
		return fileOrDirectory.delete();
	}

	/**
	 * 计算待解压zip文件的总大小
	 * 
	 * @param z:Zip归档文件对象
	 * @return:归档文件中所有文件的总大小，以字节为单位
	 */
	private long totalSize(ZipFile z) {
		final Enumeration<? extends ZipEntry> entries = z.entries();
		long total = 0;
		while (entries.hasMoreElements()) {
			ZipEntry e = entries.nextElement();
			// getSize returns -1 when the size is unknown; such entries add nothing, so the
			// maximum can be lower than the bytes actually written.
			if (e.getSize() >= 0) {
				total += e.getSize();
			}
		}
		return total;
	}

	/**
	 * 将zip文件中的所有文件扫描一遍，待压缩文件复制到输入流中，最终写入目标文件
	 * 
	 * @return:zip文件中所有文件解压以后的总大小
	 */
	private long extractAll() {
		ZipFile z = null;
		FileOutputStream out = null;
		long total = 0;
		try {
			//开始zip文件的解压
			z = new ZipFile(zipFile);
			long max = totalSize(z);
			// The long total is narrowed to int because setMax takes an int.
			this.publishProgress(0, (int) max);
			//遍历zip文件中的所有文件
			final Enumeration<? extends ZipEntry> entries = z.entries();
			while (entries.hasMoreElements()) {
				//将所有文件复制到解压目标文件中
				ZipEntry e = entries.nextElement();
				// Directory entries are skipped; their folders are created below from the parent
				// of each file path.
				if (e.isDirectory()) {
					continue;
				}
				// With targetDir /data/t, an entry "../x" resolves to /data/x and fails the prefix
				// check below; the added separator also rejects a sibling such as /data/t2/x.
				File path = new File(targetDir, e.getName());
				// 跳过解压路径超出目标目录的条目
				if (!path.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
					Logger.logDebugTag("ZipExtractorTask", "skip=" + e.getName());
					continue;
				}
				if (!path.getParentFile().exists()) {
					Logger.logDebugTag("ZipExtractorTask", "make=" + path.getParentFile().getAbsolutePath());
					// A nested entry such as a/b/c.txt needs a/b first, because FileOutputStream
					// does not create parent directories.
					path.getParentFile().mkdirs();
				}
				// Each entry gets its own progress stream, which copyStream closes; every write on
				// it advances the shared byte counter.
				out = new ProgressFileOutputStream(path);
				// One IOException ends the whole loop, and the remaining entries are not
				// extracted; what was extracted is removed.
				total += copyStream(z.getInputStream(e), out);
			}
		} catch (IOException e) {
			Logger.logException(e.getMessage(), e);
			// Only the page subdirectory is removed, the same one the constructor clears before
			// extraction.
			deleteRecursive(new File(targetDir, "page"));
			total = -1;
		} finally {
			if (z != null) {
				try {
					z.close();
				} catch (IOException e) {
					Logger.logException(e.getMessage(), e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.logException(e.getMessage(), e);
				}
			}
		}
		return total;
	}
}
