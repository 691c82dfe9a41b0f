/* Stand-in for the maker's library hz.dodo, which is not to be had: a small working replacement. */
package hz.dodo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Whole-file reads and writes; the ints are 0 on success. Every write creates missing folders. */
public class FileUtil {
	public String read(String path) {
		try {
			File f = new File(path);
			return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public int write(String text, String path) {
		return save(text.getBytes(StandardCharsets.UTF_8), path, false);
	}

	public int writeAppend(String text, String path) {
		return save(text.getBytes(StandardCharsets.UTF_8), path, true);
	}

	/** Copies the stream to the file until it ends; length is what the caller expects, not a limit. */
	public int write(InputStream in, int length, String path) {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return 0;
		} catch (Exception e) {
			Logger.e("FileUtil write " + e);
			return -1;
		}
	}

	private int save(byte[] data, String path, boolean append) {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f, append)) {
			out.write(data);
			return 0;
		} catch (Exception e) {
			Logger.e("FileUtil save " + e);
			return -1;
		}
	}

	public String readPrivate(Context ctx, String name) {
		return read(new File(ctx.getFilesDir(), name).getPath());
	}

	public int writePrivate(Context ctx, String name, String text) {
		return write(text, new File(ctx.getFilesDir(), name).getPath());
	}

	public int writePublic(Context ctx, String name, String text) {
		return writePrivate(ctx, name, text);
	}

	/** Moves the contents of one folder into another, file by file where a rename fails. */
	public void moveDirectory(String from, String to) {
		File[] files = new File(from).listFiles();
		if (files == null) {
			return;
		}
		new File(to).mkdirs();
		for (File f : files) {
			File dest = new File(to, f.getName());
			if (!f.renameTo(dest)) {
				if (f.isDirectory()) {
					moveDirectory(f.getPath(), dest.getPath());
				} else {
					try {
						Files.copy(f.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					} catch (Exception e) {
						Logger.e("moveDirectory " + e);
						continue;
					}
				}
				delete(f);
			}
		}
		new File(from).delete();
	}

	public static File isExists(String path) {
		File f = new File(path);
		return f.exists() ? f : null;
	}

	public static boolean delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		return f.delete();
	}

	public static int deletePrivate(Context ctx, String name) {
		File f = new File(ctx.getFilesDir(), name);
		f.delete();
		return f.exists() ? -1 : 0;
	}
}
