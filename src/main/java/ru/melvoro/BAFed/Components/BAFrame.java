/*
 * Main window and shared hub: the parts receive the frame and reach the user's data and each other
 * through its public fields. The constructor builds user first, then the chooser, saving bar,
 * lists, viewer and menu bar, and lays out the file list beside a split of tile list and viewer.
 * updateAll is the common refresh after any change of ART or selection, and the setters store a
 * view setting in BAF.cfg before repainting the part it affects. Closing the window goes through
 * Global.Quit, which can cancel it.
 */
package ru.melvoro.BAFed.Components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import ru.melvoro.BAFed.BAF;
import ru.melvoro.BAFed.Global;
import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.BloodData;
import ru.melvoro.BAFed.Types.UserData;

/**
 * The main window: the file list, the tile list and the viewer under the menu bar.
 */
public class BAFrame extends JFrame {

	private static final long serialVersionUID = 1937442517519786113L;

	public UserData user;
	public BAFMenuBar menubar;
	public BAFFileList fileList;
	public BAFTileList tileList;
	public BAFViewer view;
	private BAFileChooser chooser;
	private BAFSavingBar savingBar;
	private JScrollPane fileScroll;

	public BAFrame()
	{
		// Must come before the viewer, whose constructor reads the blood data from user.
		user = new UserData();
		chooser = new BAFileChooser(this);
		savingBar = new BAFSavingBar(this);
		fileList = new BAFFileList(this);
		tileList = new BAFTileList(this);
		view = new BAFViewer(this);
		menubar = new BAFMenuBar(this);
		setJMenuBar(menubar);

		fileScroll = new JScrollPane(fileList);
		fileScroll.setPreferredSize(new Dimension(180, 0));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tileList, view);
		// The tile list takes 60% of any extra width.
		split.setResizeWeight(0.6);
		add(fileScroll, BorderLayout.WEST);
		add(split, BorderLayout.CENTER);
		// Applies the saved setting; the setter also writes it back to cfg.
		showFileList(BAF.cfg.showFileList.getValue());

		// Closing goes through Quit, which may be cancelled at the unsaved-changes question and
		// ends the program itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Global.Quit(user, BAFrame.this);
			}
		});
		setSize(1024, 700);
		setLocationRelativeTo(null);
		updateTitle();
	}

	public BAFileChooser getChooser() {
		return chooser;
	}

	public BAFSavingBar getSavingBar() {
		return savingBar;
	}

	/**
	 * Title, tile list, view and file list; top also scrolls the tile list back to the start.
	 */
	public void updateAll(boolean top)
	{
		updateTitle();
		// The range is refitted first, because the tile count may have changed; top also returns
		// to the first row.
		tileList.getScrollBar().update(top);
		view.update(user.getCurrent());
		// A new ART has no file, and JList clears its selection for a null value.
		fileList.setSelectedValue(user.getArt().getFile(), true);
		repaint();
	}

	/**
	 * Asks the first tile number and the tile count; a field without a number changes nothing.
	 */
	public void newArt()
	{
		JOptionTextPanel panel = new JOptionTextPanel("First tile number:", "Number of tiles:");
		panel.setText(0, "0");
		panel.setText(1, "256");
		if(panel.show("New ART file")) {
			Integer start = panel.getValue(0), count = panel.getValue(1);
			// Any whole number is taken as given; only a field without one leaves the ART
			// unchanged.
			if(start != null && count != null) {
				user.setArt(new ARTFile(start, count));
				// The selection restarts at the first tile.
				user.setCurrent(0);
				user.setLast(0);
				updateAll(true);
			}
		}
	}

	public void setFillView(boolean fill)
	{
		BAF.cfg.fillView.setValue(fill);
		view.repaint();
	}

	public void setFillThumbnails(boolean fill)
	{
		BAF.cfg.fillThumbnails.setValue(fill);
		tileList.repaint();
	}

	public void setViewListSize(int width, int height)
	{
		BAF.cfg.tileBounds.setValue(width, height);
		// New bounds change cell size, so columns and visible rows change; the range is refitted
		// and the position kept.
		tileList.getScrollBar().update(false);
	}

	public void showFileList(boolean show)
	{
		BAF.cfg.showFileList.setValue(show);
		fileScroll.setVisible(show);
		// Hiding or showing the west pane needs a new layout of the content pane.
		getContentPane().revalidate();
	}

	/**
	 * The file's name, marked with * while the ART or a blood file is unsaved.
	 */
	public void updateTitle()
	{
		ARTFile art = user.getArt();
		BloodData blood = user.getBloodData();
		// Any one of the three unsaved states adds the mark.
		boolean changed = art.checkChanges() || blood.isVoxelsChanged() || blood.isSurfacesChanged();
		setTitle("Build ART files editor - " + (art.getFile() != null ? art.getFile().getName() : "New ART")
				+ (changed ? " *" : ""));
	}
}
