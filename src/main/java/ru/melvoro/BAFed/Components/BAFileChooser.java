package ru.melvoro.BAFed.Components;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import ru.melvoro.BAFed.Types.DialogParameter;

/**
 * The one file dialog of the program, set up for each use by a DialogParameter.
 */
public class BAFileChooser extends JFileChooser {

	private static final long serialVersionUID = 4211953760155614562L;

	public enum DialogType { Load, Save }

	public File[] lastFiles;
	private final Component parent;

	public BAFileChooser(Component parent)
	{
		this.parent = parent;
	}

	/**
	 * Opens the dialog and hands the chosen files to the parameter's run; false when cancelled.
	 * A Save name the chosen filter does not accept gets the filter's extension.
	 */
	public boolean show(DialogType type, DialogParameter param)
	{
		// One chooser serves every dialog, so the filters are reset each time.
		resetChoosableFileFilters();
		setAcceptAllFileFilterUsed(param.allFiles);
		for(FileFilter filter : param.filters)
			addChoosableFileFilter(filter);
		if(param.filters.length > 0)
			setFileFilter(param.filters[0]);
		setMultiSelectionEnabled(type == DialogType.Load && param.multiSelection);
		// No name left over from another dialog.
		setSelectedFile(new File(""));

		int result = type == DialogType.Load ? showOpenDialog(parent) : showSaveDialog(parent);
		if(result != APPROVE_OPTION) return false;

		// With single selection the one file is wrapped, so run always gets an array.
		File[] files = isMultiSelectionEnabled() ? getSelectedFiles() : new File[] { getSelectedFile() };
		FileFilter filter = getFileFilter();
		// Null for the accept-all filter and for any filter that is not a FileNameExtensionFilter;
		// then no extension is added.
		String ext = filter instanceof FileNameExtensionFilter ? ((FileNameExtensionFilter) filter).getExtensions()[0] : null;
		// With the PNG filter, "tiles" becomes "tiles.png"; "tiles.PNG" is accepted as it is.
		if(type == DialogType.Save && ext != null && !filter.accept(files[0]))
			files[0] = new File(files[0].getPath() + "." + ext);

		// Stored before run, so run can read them.
		lastFiles = files;
		param.run(type, files, filter.getDescription(), ext);
		return true;
	}
}
