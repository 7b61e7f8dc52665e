package ru.melvoro.BAFed.Types;

import java.io.File;
import java.util.function.Consumer;

import javax.swing.filechooser.FileFilter;

import ru.melvoro.BAFed.Components.BAFileChooser.DialogType;

/**
 * What a file dialog offers (filters, "All files", multi-selection) and what it does with the
 * chosen files.
 */
public class DialogParameter {

	public final boolean allFiles;
	/**
	 * set replaces these with its single filter.
	 */
	public FileFilter[] filters;
	public boolean multiSelection = false;
	private Consumer<File> action;

	public DialogParameter(boolean allFiles, FileFilter... filters)
	{
		this.allFiles = allFiles;
		this.filters = filters;
	}

	/**
	 * By default hands the first chosen file to the action given by set.
	 */
	public void run(DialogType type, File[] files, String description, String ext)
	{
		// Only files[0] is used, so files must hold at least one. Without an action nothing
		// happens.
		if(action != null) action.accept(files[0]);
	}

	public DialogParameter setMultiSelection(boolean multiSelection)
	{
		this.multiSelection = multiSelection;
		return this;
	}

	/**
	 * Returns this so calls can be chained. The constructor's filters are replaced.
	 */
	public DialogParameter set(Consumer<File> action, FileFilter filter)
	{
		this.action = action;
		this.filters = new FileFilter[] { filter };
		return this;
	}
}
