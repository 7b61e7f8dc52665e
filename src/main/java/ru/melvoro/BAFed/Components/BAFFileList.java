/*
 * Lists the .art files of the user's folder by file name, sorted. A click first asks about unsaved
 * ART changes and loads the clicked file only when that question is not cancelled, then relists
 * the folder and scrolls the tile list to the top.
 */
package ru.melvoro.BAFed.Components;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import ru.melvoro.BAFed.Global;
import ru.melvoro.BAFed.Types.UserData.Folder;

/**
 * The ART files of the open file's folder; a click opens one.
 */
public class BAFFileList extends JList<File> {

	private static final long serialVersionUID = -2449520203993914043L;

	public BAFFileList(final BAFrame frame)
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFocusable(false);
		setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 8023496283779127467L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// Shows only the name rather than the full path a File prints.
				return super.getListCellRendererComponent(list, ((File) value).getName(), index, isSelected, cellHasFocus);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				File file = getSelectedValue();
				// SaveQuestion returns true on Cancel or a failed save, so the click is dropped;
				// updateAll in the else branch then reselects the open ART's file, undoing the
				// click's selection.
				if(file != null && !Global.SaveQuestion(frame.user, frame, Global.SaveART)) {
					Global.LoadART(frame, file);
					updateFileList(frame.user.getFolder());
					frame.updateAll(true);
				}
				else frame.updateAll(false);
			}
		});
	}

	public void updateFileList(Folder folder)
	{
		// A folder that is null or cannot be listed gives an empty list; the match ignores case,
		// so both "A.ART" and "a.art" appear.
		File[] files = folder.get() == null ? null : folder.get().listFiles((dir, name) -> name.toLowerCase().endsWith(".art"));
		if(files == null) files = new File[0];
		Arrays.sort(files);
		setListData(files);
	}
}
