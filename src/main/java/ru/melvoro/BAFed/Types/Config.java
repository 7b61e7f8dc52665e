/*
 * Keeps the editor's settings in one Properties object, loaded from a file in the home folder when
 * a Config is made and written back whole by save(). Flag, Size, Text and Recent are inner
 * classes, so each reads and writes keys of the props of the Config that made it. Flag, Size and
 * Text fall back to their default when the key is absent. Changes stay in memory until save()
 * runs.
 */
package ru.melvoro.BAFed.Types;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The settings, kept as plain properties in ~/.bafed.properties: read when created, written by
 * save().
 */
public class Config {

	/**
	 * Defaults are never put here, so the saved file holds only keys that were loaded or set.
	 */
	private final Properties props = new Properties();
	/**
	 * Resolved from user.home when each Config is built, so changing that property later does not
	 * move the file.
	 */
	private final File file = new File(System.getProperty("user.home"), ".bafed.properties");

	public final Flag tileRepeat = new Flag("tileRepeat", false), drawBorder = new Flag("drawBorder", false),
			fillView = new Flag("fillView", false), fillThumbnails = new Flag("fillThumbnails", false),
			showFileList = new Flag("showFileList", true);
	public final Size tileBounds = new Size("tileBounds", "64,64");
	public final Text lastPalette = new Text("lastPalette", "duke3d_redneck.act");
	public final Recent lastOpened = new Recent("lastOpened", 10);

	public Config()
	{
		// A missing file raises FileNotFoundException, an IOException, so a first start lands in
		// the catch with empty props.
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			// No settings yet: the defaults stand.
		}
	}

	public void save()
	{
		try (OutputStream out = new FileOutputStream(file)) {
			// Rewrites the whole file from props, so keys loaded at start but never touched are
			// kept.
			props.store(out, "Build ART files editor");
		} catch (IOException e) {
			// On failure the settings remain only in memory.
			e.printStackTrace();
		}
	}

	public class Flag {
		private final String key;
		private final boolean def;

		Flag(String key, boolean def) { this.key = key; this.def = def; }

		/**
		 * Any stored text other than "true" (any case) reads as false, not as the default.
		 */
		public boolean getValue() { return Boolean.parseBoolean(props.getProperty(key, String.valueOf(def))); }

		public void setValue(boolean value) { props.setProperty(key, String.valueOf(value)); }
	}

	/**
	 * Width and height, stored as "w,h".
	 */
	public class Size {
		private final String key, def;

		Size(String key, String def) { this.key = key; this.def = def; }

		/**
		 * With "64,64", index 0 and index 1 both give 64; trim allows "34, 20". A third index or a
		 * non-number throws.
		 */
		public int getValue(int index) { return Integer.parseInt(props.getProperty(key, def).split(",")[index].trim()); }

		public void setValue(int width, int height) { props.setProperty(key, width + "," + height); }
	}

	public class Text {
		private final String key, def;

		Text(String key, String def) { this.key = key; this.def = def; }

		public String getValue() { return props.getProperty(key, def); }

		public void setValue(String value) { props.setProperty(key, value); }
	}

	/**
	 * Recent paths, newest first, each once, at most max of them; stored as key0, key1...
	 */
	public class Recent {
		private final String key;
		private final int max;

		Recent(String key, int max) { this.key = key; this.max = max; }

		public int size()
		{
			int n = 0;
			while(n < max && props.getProperty(key + n) != null) n++;
			return n;
		}

		public String getValue(int index) { return props.getProperty(key + index); }

		public void setValue(String path)
		{
			List<String> list = new ArrayList<String>();
			list.add(path);
			// The whole list is built from the old keys before any key is written, so no entry is
			// overwritten before it is read. Example: key0=/b, key1=/a, then setValue("/a") gives
			// [/a, /b] and writes key0=/a, key1=/b. Only the first max entries are written, so a
			// new path drops the oldest.
			for(int i = 0, n = size(); i < n; i++)
				if(!path.equals(getValue(i))) list.add(getValue(i));
			for(int i = 0; i < list.size() && i < max; i++)
				props.setProperty(key + i, list.get(i));
		}
	}
}
