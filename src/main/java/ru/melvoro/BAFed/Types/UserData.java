package ru.melvoro.BAFed.Types;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.InputStream;

import ru.melvoro.BAFed.Components.BAFPalette;
import ru.melvoro.BAFed.Components.BAFPalette.Format;

/**
 * What the user works on: the ART, its blood files, the palette, the selection (current to last,
 * inclusive) and the folder of the open file.
 */
public class UserData {

	/**
	 * The folder whose ART files the file list shows.
	 */
	public static class Folder {
		private File dir;

		public Folder set(File file)
		{
			// Made absolute first, so a bare file name still has a parent folder.
			this.dir = file.getAbsoluteFile().getParentFile();
			return this;
		}

		public File get()
		{
			return dir;
		}
	}

	/**
	 * An empty ART of 256 tiles numbered from 0.
	 */
	private ARTFile art = new ARTFile(0, 256);
	private final BloodData bloodData = new BloodData(this);
	private final BAFPalette palette = new BAFPalette();
	private final Folder folder = new Folder();
	/**
	 * The selection runs from current to last, inclusive. These setters neither order the two nor
	 * check them against the tile count.
	 */
	private int current = 0, last = 0;

	public ARTFile getArt() {
		return art;
	}

	public void setArt(ARTFile art) {
		this.art = art;
	}

	public BloodData getBloodData() {
		return bloodData;
	}

	public BAFPalette getPalette() {
		return palette;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
	}

	public Folder getFolder() {
		return folder;
	}

	public boolean isClipboardImageAvailable()
	{
		try {
			// A clipboard held by another application throws IllegalStateException. That counts as
			// no image.
			return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor);
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * False, with the palette unchanged, when the stream is missing or too short.
	 */
	public boolean changePalette(InputStream in, Format format)
	{
		return palette.load(in, format);
	}
}
