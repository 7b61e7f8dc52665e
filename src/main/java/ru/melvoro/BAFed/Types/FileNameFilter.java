package ru.melvoro.BAFed.Types;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files of exactly one name, case aside.
 */
public class FileNameFilter extends FileFilter {

	private final String description, name;

	public FileNameFilter(String description, String name)
	{
		this.description = description;
		this.name = name;
	}

	@Override
	public boolean accept(File f) {
		// Folders pass so the chooser can enter them. "tiles.art" matches the name "TILES.ART".
		return f.isDirectory() || f.getName().equalsIgnoreCase(name);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
