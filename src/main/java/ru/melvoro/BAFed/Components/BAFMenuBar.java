/*
 * Builds the editor window's menu bar with File, Edit, View, Palettes and Help menus, whose items
 * hand work to static Global helpers, to the frame's shared file chooser with a DialogParameter,
 * or to the frame itself, and then repaint or refresh the frame. Every action reads or changes the
 * editing state held in frame.user, such as the loaded ART, the selection range and the VOXEL.DAT
 * and SURFACE.DAT data. View and palette choices are kept in BAF.cfg, and the checkbox states are
 * read back from it when the menus are built. The "Last opened" submenu is created empty by the
 * constructor and filled only when updateFileList runs afterwards. Several actions that replace
 * the current file first call Global.SaveQuestion and go on only when it returns false.
 */
package ru.melvoro.BAFed.Components;

import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Load;
import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Save;

import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import ru.melvoro.BAFed.BAF;
import ru.melvoro.BAFed.Global;
import ru.melvoro.BAFed.Components.BAFPalette.Format;
import ru.melvoro.BAFed.Components.BAFileChooser.DialogType;
import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.DialogParameter;
import ru.melvoro.BAFed.Types.FileNameFilter;

public class BAFMenuBar extends JMenuBar {

	private static final long serialVersionUID = -1188770850659044254L;
	/**
	 * Submenu created in buildFile and refilled by updateFileList; it stays null until the
	 * constructor has run.
	 */
	private JMenu lastOpenedMenu;
	/**
	 * Disabled placeholder shown by updateFileList when the configuration holds no recent paths;
	 * it is built once and re-added on each rebuild.
	 */
	private JMenuItem emptyList;
	private List<FileItem> items;
	/**
	 * Owning window; FileItem and the File menu listeners read this field rather than a parameter,
	 * so it must be set before buildFile runs.
	 */
	private BAFrame frame;
	/**
	 * About window, created on first use and then reused, so it is opened again rather than
	 * rebuilt.
	 */
	private JFrame aboutFrame;
	
	/**
	 * Menu entry for one recently opened path; its text is the absolute path and choosing it
	 * reloads that ART file.
	 */
	private class FileItem extends JMenuItem{
		private static final long serialVersionUID = 2703246044333789829L;
	
		public FileItem(File file)
		{
			setText(file.getAbsolutePath());

			addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The load, the folder file-list refresh and the full frame update happen only
					// when SaveQuestion returns false, the same condition the New and Open items
					// use.
					if(!Global.SaveQuestion(frame.user, frame, Global.SaveART))
					{
						Global.LoadART(frame, file);
						frame.fileList.updateFileList(frame.user.getFolder());
						frame.updateAll(true);
					}
				}
			});
		}
	}
	
	public BAFMenuBar(final BAFrame frame) {
		// Assigned first because the build methods below create listeners that read the frame
		// field when they fire.
		this.frame = frame;
		this.items = new ArrayList<FileItem>();
		
		// Menus are added to the bar in the order File, Edit, View, Palettes, Help, which is also
		// their left-to-right order on screen.
		JMenu mnFile = buildFile();
		JMenu mnEdit = buildEdit(frame);
		JMenu mnView = buildView(frame);
		JMenu mnPalettes = buildPaletteMenu(frame);
		JMenu mnHelp = buildHelpMenu(frame);
		
		add(mnFile);
		add(mnEdit);
		add(mnView);
		add(mnPalettes);
		add(mnHelp);
	}

	private JMenu buildEdit(final BAFrame frame) {
		JMenu mnEdit = new JMenu("Edit");
		
		JMenuItem cut = new JMenuItem("Cut");
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		cut.setIcon(new ImageIcon(BAF.cutURL));
		cut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.CutChoosedPic(frame.user);
				frame.repaint();
			}
		});
		mnEdit.add(cut);
		JMenuItem copy = new JMenuItem("Copy");
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		copy.setIcon(new ImageIcon(BAF.copyURL));
		copy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.CopyChoosedPic(frame.user);
				frame.repaint();
			}
		});
		mnEdit.add(copy);
		final JMenuItem paste = new JMenuItem("Paste");
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		paste.setIcon(new ImageIcon(BAF.pasteURL));
		paste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Repaints only when PasteChoosedPic reports success, so a paste that does nothing
				// leaves the display as it is.
				if(Global.PasteChoosedPic(frame.user)) frame.repaint();
			}
		});
		// The Edit menu fires a change event when it is selected or deselected, so the Paste
		// item's enabled state is refreshed from the clipboard each time the menu opens.
		mnEdit.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				paste.setEnabled(frame.user.isClipboardImageAvailable());
			}
		});
		mnEdit.add(paste);
		
		JMenuItem selectAll = new JMenuItem("Select all");
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		selectAll.setIcon(new ImageIcon(BAF.checkURL));
		selectAll.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selects the whole ART as the range current..last; for example, with numtiles 10
				// the selection becomes 0..9.
				frame.user.setCurrent(0);
				frame.user.setLast(frame.user.getArt().numtiles - 1);
				// Passes false, where loading a file passes true; this only moves the selection
				// and does not replace the ART.
				frame.updateAll(false);
			}
		});
		mnEdit.add(selectAll);
		
		mnEdit.add(new JSeparator());
		
		JMenuItem jimport = new JMenuItem("Import tiles...");
		jimport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
		jimport.setIcon(new ImageIcon(BAF.importFileURL));
		jimport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				// Sets multi-selection on the shared import dialog parameter and hands it to the
				// Load dialog, so several image files can be imported in one go.
				frame.getChooser().show(BAFileChooser.DialogType.Load, BAF.importDialog.setMultiSelection(true));						
			}
		});
		mnEdit.add(jimport);
		
		JMenuItem jexport = new JMenuItem() {

			private static final long serialVersionUID = 5383744619249927222L;

			@Override
			public void paint(Graphics g) { // Dynamic change
				super.paint(g);

				// Counts the selected tiles minus one; for example, current 3 and last 7 give 4
				// and the label "Export 5 tiles...". A single tile, or last below current, gives
				// the singular label.
				int choosedTiles = frame.user.getLast() - frame.user.getCurrent();
				String title = "Export tile...";
				if (choosedTiles > 0)
					title = "Export " + (choosedTiles + 1) + " tiles...";
				setText(title);
			}
		};
		jexport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
		jexport.setIcon(new ImageIcon(BAF.exportFileURL));
		jexport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.getChooser().show(BAFileChooser.DialogType.Save, BAF.exportDialog);
			}
		});
		mnEdit.add(jexport);
		
		JMenuItem defexport = new JMenuItem("Export to DEF...");
		defexport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
		defexport.setIcon(new ImageIcon(BAF.exportDefURL));
		defexport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reuses the shared save dialog, setting the export callback and the DEF extension
				// each time; the third ExportToDef argument is 0 here and 1 for the texture item
				// below.
				frame.getChooser().show(Save, BAF.saveFileDialog.set((file) -> Global.ExportToDef(file, frame.user, 0), Global.defext));
			}
		});
		mnEdit.add(defexport);
		
		JMenuItem defexportTexture = new JMenuItem("Export to DEF (texture)...");
		defexportTexture.setIcon(new ImageIcon(BAF.exportDefURL));
		defexportTexture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same flow as the DEF export above, but passes 1 to ExportToDef; this item has no
				// accelerator.
				frame.getChooser().show(Save, BAF.saveFileDialog.set((file) -> Global.ExportToDef(file, frame.user, 1), Global.defext));
			}
		});
		mnEdit.add(defexportTexture);
	
		mnEdit.add(new JSeparator());
	
		JMenuItem mntmInsBefore = new JMenuItem("New tile before current");
		mntmInsBefore.setIcon(new ImageIcon(BAF.leftAddURL));
		// Plain comma and period insert tiles, while Ctrl+comma and Ctrl+period below shift them.
		mntmInsBefore.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, 0));
		mntmInsBefore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.InsertBeforeChoosed(frame.user);
				// Inserting changes the tile count, so the tile list's scrollbar is updated before
				// the repaint; shifting keeps the count and only repaints.
				frame.tileList.getScrollBar().update(false);
				frame.repaint();
			}
		});
		mnEdit.add(mntmInsBefore);
		JMenuItem mntmInsAfter = new JMenuItem("New tile after current");
		mntmInsAfter.setIcon(new ImageIcon(BAF.rightAddURL));
		mntmInsAfter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, 0));
		mntmInsAfter.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Global.InsertAfterChoosed(frame.user);
						frame.tileList.getScrollBar().update(false);
						frame.repaint();
					}
				});
	
		mnEdit.add(mntmInsAfter);
		
		JMenuItem mntmShiftLeft = new JMenuItem("Shift tile left");
		mntmShiftLeft.setIcon(new ImageIcon(BAF.arrLeftURL));
		mntmShiftLeft.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.CTRL_MASK));
		mntmShiftLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.ShiftLeft(frame.user);
				frame.repaint();
			}
		});
		
		mnEdit.add(mntmShiftLeft);
		
		JMenuItem mntmShiftRight = new JMenuItem("Shift tile right");
		mntmShiftRight.setIcon(new ImageIcon(BAF.arrRightURL));
		mntmShiftRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK));
		mntmShiftRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.ShiftRight(frame.user);
				frame.repaint();
			}
		});
		mnEdit.add(mntmShiftRight);
		
		mnEdit.add(new JSeparator());
		
		JMenuItem mntmDelete = new JMenuItem("Delete");
		mntmDelete.setIcon(new ImageIcon(BAF.deleteURL));
		// Ctrl+Delete deletes the selected tiles, while plain Delete on the Clear item below
		// clears them.
		mntmDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK));
		mntmDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.DeleteChoosedPics(frame.user);
				frame.repaint();
			}
		});
		mnEdit.add(mntmDelete);
		JMenuItem clear = new JMenuItem("Clear");
		clear.setIcon(new ImageIcon(BAF.clearURL));
		clear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.ClearChoosedPics(frame.user);
				frame.repaint();
			}
		});
		mnEdit.add(clear);
		
		mnEdit.add(new JSeparator());
		
		JMenuItem mntmResize = new JMenuItem("Resize...");
		mntmResize.setIcon(new ImageIcon(BAF.resizeURL));
		mntmResize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));
		mntmResize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// As with Paste, the frame repaints only when ResizeChoosedPic returns true.
				if(Global.ResizeChoosedPic(frame.user)) frame.repaint();
			}
		});
		mnEdit.add(mntmResize);

		JMenuItem firstTile = new JMenuItem("First tile number...");
		firstTile.setIcon(new ImageIcon(BAF.gridURL));
		firstTile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		

				JOptionTextPanel myPanel = new JOptionTextPanel("Set the number of the first tile in the ART file:");
				// The field starts with the ART's current first-tile number so the user edits the
				// existing value.
				myPanel.setText(0, Integer.toString(frame.user.getArt().localtilestart));
				if(myPanel.show("ART's first tile number")) {  
					Integer tilestart = myPanel.getValue(0);
					// getValue returns null for input it cannot use, and the number is then left
					// unchanged.
					if(tilestart != null){
						frame.user.getArt().localtilestart = tilestart;
						frame.repaint();
					}
				}
			}
		});
		mnEdit.add(firstTile);
		
		return mnEdit;
	}
	
	private JMenu buildView(final BAFrame frame) {

		JMenu mnView = new JMenu("View");

		JMenuItem background = new JMenuItem("Viewer background color...");
		background.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				BAFColorChooser chooser = new BAFColorChooser(frame);
				chooser.open();
			}
		});
		mnView.add(background);

		JCheckBoxMenuItem repeat = new JCheckBoxMenuItem("Tiling in viewer");
		repeat.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The listener is registered before setSelected below, so setting the saved state
				// during construction fires this event; the isVisible check keeps it from touching
				// the viewer while the frame is not yet shown.
				if(frame.isVisible())frame.view.setRepeatTexture(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		repeat.setSelected(BAF.cfg.tileRepeat.getValue());
		mnView.add(repeat);

		JCheckBoxMenuItem drawBorder = new JCheckBoxMenuItem("Show tile border in viewer");
		drawBorder.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The setting is written even while the frame is hidden; during construction the
				// event from setSelected below writes back the value that was just read, and only
				// the viewer refresh is skipped.
				BAF.cfg.drawBorder.setValue(e.getStateChange() == ItemEvent.SELECTED);
				if(frame.isVisible()) frame.view.update(frame.user.getCurrent());
			}
		});
		drawBorder.setSelected(BAF.cfg.drawBorder.getValue());
		mnView.add(drawBorder);
		
		JCheckBoxMenuItem fill = new JCheckBoxMenuItem("Fill tile in viewer");
		// Here, and for the other checkboxes below, the saved state is set before the listener is
		// attached, so construction fires no event for them.
		fill.setSelected(BAF.cfg.fillView.getValue());
		fill.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				frame.setFillView(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		mnView.add(fill);
		
		
		mnView.add(new JSeparator());

		JMenuItem size = new JMenuItem("Thumbnails size...");
		size.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	

				JOptionTextPanel myPanel = new JOptionTextPanel("Width:", "Height:");
				// Index 0 of tileBounds holds the thumbnail width and index 1 the height; both
				// pre-fill the dialog.
				myPanel.setText(0, Integer.toString(BAF.cfg.tileBounds.getValue(0)));
				myPanel.setText(1, Integer.toString(BAF.cfg.tileBounds.getValue(1)));
				if (myPanel.show("Set thumbnails size")) {

					Integer w = myPanel.getValue(0), h = myPanel.getValue(1);
					// The size is applied only when both fields give a value; if either is null
					// nothing changes.
					if(w != null && h != null) {				
						frame.setViewListSize(w, h);
						frame.repaint();
					}
				}
			}
		});

		mnView.add(size);

		JCheckBoxMenuItem zoom = new JCheckBoxMenuItem("Fill thumbnails");
		zoom.setSelected(BAF.cfg.fillThumbnails.getValue());
		zoom.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				frame.setFillThumbnails(e.getStateChange() == ItemEvent.SELECTED);
				frame.repaint();
			}
		});
		mnView.add(zoom);

		mnView.add(new JSeparator());

		JCheckBoxMenuItem showFileList = new JCheckBoxMenuItem("Show file list");
		showFileList.setSelected(BAF.cfg.showFileList.getValue());
		showFileList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean show = e.getStateChange() == ItemEvent.SELECTED;
				frame.showFileList(show);
				// The file list is shown or hidden first and the choice is then stored, so it is
				// restored the next time the menu is built.
				BAF.cfg.showFileList.setValue(show);
			}
		});
		mnView.add(showFileList);
		
		return mnView;
	}

	/**
	 * Rebuilds the "Last opened" submenu from the configuration. The submenu and emptyList must
	 * already exist, so this may be called only after the constructor has run buildFile.
	 */
	public void updateFileList()
	{
		// Clears the submenu and the item list before refilling, so calling this again never
		// duplicates entries.
		lastOpenedMenu.removeAll();
		items.clear();
		
		// The placeholder is used only when the configured list has no entries at all; null or
		// empty paths are skipped one by one, so a list holding only such paths leaves the submenu
		// empty.
		if(BAF.cfg.lastOpened.size() > 0)
		{
			for(int i = 0; i < BAF.cfg.lastOpened.size(); i++)
			{
				String filepath = BAF.cfg.lastOpened.getValue(i);
				
				if(filepath == null || filepath.isEmpty()) continue;
				
				File f = new File(filepath);
				// A File is wrapped around each stored path without checking that it exists; a
				// missing file is only met when the item is chosen.
				lastOpenedMenu.add( new FileItem(f));
			}
		} else lastOpenedMenu.add(emptyList);
	}
	
	private void buildEmptyList() {
		emptyList = new JMenuItem("List is empty");
		emptyList.setEnabled(false);
	}
	
	private JMenu buildFile() {
		JMenu mnFile = new JMenu("File");

		JMenuItem newFile = new JMenuItem("New ART...");
		newFile.setIcon(new ImageIcon(BAF.newFileURL));
		newFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		newFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Creates a new ART only when SaveQuestion returns false, so the current work is
				// handled before it is replaced.
				if(!Global.SaveQuestion(frame.user, frame, Global.SaveART)){
					frame.newArt();							
				}
			}
		});
		mnFile.add(newFile);

		JMenuItem openFile = new JMenuItem("Open ART...");
		openFile.setIcon(new ImageIcon(BAF.openFileURL));
		openFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		openFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				if(!Global.SaveQuestion(frame.user, frame, Global.SaveART)){
					// The Open dialog is shown only after the same save check; the loading itself
					// happens in the artDialog parameter once a file is chosen.
					frame.getChooser().show(Load, BAF.artDialog);
				}
			}
		});
		mnFile.add(openFile);
		
		// Load dialog for VOXEL.DAT; only the first chosen file is read, after which the viewer
		// rechecks the loaded data, the frame updates and the recent-files submenu is rebuilt.
		DialogParameter voxDialog = new DialogParameter(true, new FileNameFilter("Blood VOXEL.DAT", "VOXEL.DAT"), 
				new FileNameExtensionFilter("DAT file (*.DAT)", "DAT")) {
			
			@Override
			public void run(DialogType type, File[] files, String description, String ext) {
				frame.user.getBloodData().loadVoxels(files[0]);
				frame.view.checkBloodData();		
				frame.updateAll(false);
				frame.menubar.updateFileList();
			}
		};
		
		JMenu bloodFeatures = new JMenu("Blood files");
		bloodFeatures.setIcon(new ImageIcon(BAF.bloodURL));
		JMenuItem attachVoxels = new JMenuItem("Open VOXEL.DAT...");
		attachVoxels.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The current voxel data is closed first, and the Load dialog opens only when
				// closeVoxels returns true.
				if(frame.user.getBloodData().closeVoxels()) {
					frame.getChooser().show(Load, voxDialog);
				}
			}
		});
		bloodFeatures.add(attachVoxels);
		
		// Same flow as voxDialog, but for SURFACE.DAT.
		DialogParameter surfDialog = new DialogParameter(true, new FileNameFilter("Blood SURFACE.DAT", "SURFACE.DAT"), 
				new FileNameExtensionFilter("DAT file (*.DAT)", "DAT")) {
			
			@Override
			public void run(DialogType type, File[] files, String description, String ext) {
				frame.user.getBloodData().loadSurfaces(files[0]);
				frame.view.checkBloodData();		

				frame.updateAll(false);
				frame.menubar.updateFileList();
			}
		};
		JMenuItem attachSurfaces = new JMenuItem("Open SURFACE.DAT...");
		attachSurfaces.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// As for voxels, closeSurfaces must return true before the Load dialog opens.
				if(frame.user.getBloodData().closeSurfaces()) {
					frame.getChooser().show(Load, surfDialog);
				}
			}
		});
		
		bloodFeatures.add(attachSurfaces);
		
		bloodFeatures.add(new JSeparator());
		
		JMenuItem saveasVoxels = new JMenuItem("Save VOXEL.DAT as...");
		saveasVoxels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {			
				Global.SaveVoxelAs(frame.user, frame);
			}
		});
		bloodFeatures.add(saveasVoxels);
		
		JMenuItem saveasSurface = new JMenuItem("Save SURFACE.DAT as...");
		saveasSurface.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {			
				Global.SaveSurfaceAs(frame.user, frame);
			}
		});
		bloodFeatures.add(saveasSurface);
		
		mnFile.add(bloodFeatures);
		
		// This separator and the two Close items are appended to bloodFeatures after the submenu
		// has been added to File, which is allowed because a JMenu can still take items once
		// attached.
		bloodFeatures.add(new JSeparator());
		
		JMenuItem closeVoxels = new JMenuItem("Close VOXEL.DAT");
		closeVoxels.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The boolean returned by closeVoxels is ignored here, and the viewer and frame
				// are refreshed in either case.
				frame.user.getBloodData().closeVoxels();
				frame.view.checkBloodData();		
				frame.updateAll(false);
			}
		});
		bloodFeatures.add(closeVoxels);
		
		JMenuItem closeSurface = new JMenuItem("Close SURFACE.DAT");
		closeSurface.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.user.getBloodData().closeSurfaces();
				frame.view.checkBloodData();		
				frame.updateAll(false);
			}
		});
		bloodFeatures.add(closeSurface);
		
		// Runs when the submenu is selected or deselected: with no file loaded, each Save item is
		// relabelled "New ..." and the matching Close item is disabled.
		bloodFeatures.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				boolean hasFile = frame.user.getBloodData().voxFile != null;
				saveasVoxels.setText(hasFile ? "Save VOXEL.DAT as..." : "New VOXEL.DAT...");
				closeVoxels.setEnabled(hasFile);
				
				hasFile = frame.user.getBloodData().surfFile != null;
				saveasSurface.setText(hasFile ? "Save SURFACE.DAT as..." : "New SURFACE.DAT...");
				closeSurface.setEnabled(hasFile);
			}
		});
		
		lastOpenedMenu = new JMenu("Last opened");
		lastOpenedMenu.setIcon(new ImageIcon(BAF.fileURL));
		mnFile.add(lastOpenedMenu);
		// Must run during construction, because updateFileList adds emptyList when the recent list
		// is empty.
		buildEmptyList();
		
		mnFile.add(new JSeparator());

		JMenuItem saveAll = new JMenuItem("Save all");
		saveAll.setIcon(new ImageIcon(BAF.saveAllURL));
		// Ctrl+S saves everything; Ctrl+Alt+S saves only the ART and Ctrl+Shift+S opens Save As,
		// so the three keys do not clash.
		saveAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		saveAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Global.SaveAll(frame.user, frame);
			}
		});
		mnFile.add(saveAll);
		
		JMenuItem saveFile = new JMenuItem("Save ART");
		saveFile.setIcon(new ImageIcon(BAF.saveFileURL));
		saveFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		saveFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ARTFile art = frame.user.getArt();
				
				// An ART that already has a file is written straight to that path with the frame's
				// progress bar; a new ART falls back to the Save dialog.
				if(art.getFile() != null)
					Global.SaveART(frame.user, frame.getSavingBar(), art.getFile().getAbsolutePath());
				else frame.getChooser().show(DialogType.Save, BAF.artDialog);
			}
		});
		mnFile.add(saveFile);

		JMenuItem saveAsFile = new JMenuItem("Save ART as...");
		saveAsFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		saveAsFile.setIcon(new ImageIcon(BAF.saveAsURL));
		saveAsFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {			
				
				// Runs only when show reports that a file was chosen; lastFiles[0] then becomes
				// the ART's file and the folder file list moves to that file's folder.
				if(frame.getChooser().show(DialogType.Save, BAF.artDialog)) {
					File fil = frame.getChooser().lastFiles[0];
					frame.user.getArt().setFile(fil);
					frame.fileList.updateFileList(frame.user.getFolder().set(fil));
					frame.updateAll(false);
				}
			}
		});
		mnFile.add(saveAsFile);
		mnFile.add(new JSeparator());
		JMenuItem quit = new JMenuItem("Quit");
		quit.setIcon(new ImageIcon(BAF.quitURL));
		quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				Global.Quit(frame.user, frame);
			}
		});
		mnFile.add(quit);
		
		return mnFile;
	}

	private void changePalette(BAFrame frame, String palette)
	{
		// Loads the named palette from the bundled /palettes/ resources in Photoshop format, so
		// the name must match a file shipped in that folder.
		frame.user.changePalette(getClass().getResourceAsStream("/palettes/" + palette), Format.Photoshop);
		// The name is stored after the palette has been applied, to be used as the last palette.
		BAF.cfg.lastPalette.setValue(palette);
		frame.repaint();
	}
	
	private JMenu buildPaletteMenu(final BAFrame frame) {
		
		JMenu mnPalettes = new JMenu("Palettes");

		JMenuItem loadPalette = new JMenuItem("Load palette...");
		loadPalette.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
		loadPalette.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				// Load and Export share the palette dialog parameter; only the dialog type, Load
				// or Save, differs.
				frame.getChooser().show(Load, BAF.palDialog);
			}
		});

		mnPalettes.add(loadPalette);
		
		JMenuItem savePalette = new JMenuItem("Export palette...");
		savePalette.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		savePalette.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				frame.getChooser().show(Save, BAF.palDialog);
			}
		});
		mnPalettes.add(savePalette);
		
		JMenuItem palDuke = new JMenuItem("Duke 3D / RR / NAM / WWII GI");
		// The bundled palettes use Ctrl+1 to Ctrl+9, then Ctrl+Shift+1 to Ctrl+Shift+4 for the
		// last four entries.
		palDuke.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK));
		palDuke.setIcon(new ImageIcon(BAF.iconDuke));
		palDuke.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "duke3d_redneck.act");
			}
		});
		// This separator goes in before the first bundled palette, after the Load and Export
		// items.
		mnPalettes.add(new JSeparator());
		
		mnPalettes.add(palDuke);
		
		JMenuItem palBlood = new JMenuItem("Blood");
		palBlood.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK));
		palBlood.setIcon(new ImageIcon(BAF.iconBlood));
		palBlood.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "blood.act");
			}
		});
		mnPalettes.add(palBlood);
		
		JMenuItem palSW = new JMenuItem("Shadow Warrior / EPB");
		palSW.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK));
		palSW.setIcon(new ImageIcon(BAF.iconSW));
		palSW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "sw_paintbrawl.act");
			}
		});
		mnPalettes.add(palSW);

		JMenuItem palIM = new JMenuItem("Ion Fury");
		palIM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_MASK));
		palIM.setIcon(new ImageIcon(BAF.iconIM));
		palIM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "im.act");
			}
		});
		mnPalettes.add(palIM);
		
		JMenuItem palPSEX = new JMenuItem("Powerslave");
		palPSEX.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_MASK));
		palPSEX.setIcon(new ImageIcon(BAF.iconPSEX));
		palPSEX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "powerslave.act");
			}
		});
		mnPalettes.add(palPSEX);
		
		JMenuItem palTW = new JMenuItem("TekWar");
		palTW.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_MASK));
		palTW.setIcon(new ImageIcon(BAF.iconTW));
		palTW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "tekwar.act");
			}
		});
		mnPalettes.add(palTW);
		
		JMenuItem palWH = new JMenuItem("Witchaven");
		palWH.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.CTRL_MASK));
		palWH.setIcon(new ImageIcon(BAF.iconWH));
		palWH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "witch.act");
			}
		});
		mnPalettes.add(palWH);
		
		JMenuItem palLot7P = new JMenuItem("Legend of the 7 Paladins");
		palLot7P.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_MASK));
		palLot7P.setIcon(new ImageIcon(BAF.iconLot7P));
		palLot7P.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "lot7p.act");
			}
		});
		mnPalettes.add(palLot7P);
		
		JMenuItem palFate = new JMenuItem("Fate");
		palFate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_MASK));
		palFate.setIcon(new ImageIcon(BAF.iconFate));
		palFate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "fate.act");
			}
		});
		mnPalettes.add(palFate);
		
		JMenuItem palLame = new JMenuItem("LameDuke");
		palLame.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		palLame.setIcon(new ImageIcon(BAF.iconLame));
		palLame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "lameduke.act");
			}
		});
		mnPalettes.add(palLame);
		
		JMenuItem palSW94 = new JMenuItem("SW 1994 Beta");
		palSW94.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		palSW94.setIcon(new ImageIcon(BAF.iconSW94));
		palSW94.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "sw94.act");
			}
		});
		mnPalettes.add(palSW94);
		
		JMenuItem palSW95 = new JMenuItem("SW 1995 Beta");
		palSW95.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		palSW95.setIcon(new ImageIcon(BAF.iconSW95));
		palSW95.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "sw95.act");
			}
		});
		mnPalettes.add(palSW95);
		
		JMenuItem palC8 = new JMenuItem("Corridor 8");
		palC8.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		palC8.setIcon(new ImageIcon(BAF.iconC8));
		palC8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {		
				changePalette(frame, "cor8.act");
			}
		});
		mnPalettes.add(palC8);

		return mnPalettes;
	}

	private JMenu buildHelpMenu(final BAFrame frame) {

		JMenu mnHelp = new JMenu("Help");

		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.setIcon(new ImageIcon(BAF.aboutURL));
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The About window is created once and kept in aboutFrame; later clicks only
				// re-center it on the frame and show it again.
				if (aboutFrame == null) {
					aboutFrame = new BAFAboutFrame();
				}
				aboutFrame.setLocationRelativeTo(frame);
				aboutFrame.setVisible(true);
			}
		});
		mnHelp.add(mntmAbout);

		JMenuItem mntmDonate = new JMenuItem("Donate");
		// Browser support is checked once, when the menu is built; if it is missing the item stays
		// disabled.
		if (!isBrowserSupported()) {
			mntmDonate.setEnabled(false);
		}
		mntmDonate.setIcon(new ImageIcon(BAF.donateURL));
		mntmDonate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					openWebpage(new URL("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40example%2eexample&lc=GB&item_name=Sample%20Studio%20%28Build%20ART%20files%20editor%29&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
				} catch (MalformedURLException ex) {
					// MalformedURLException is checked, so it must be caught; it is printed and
					// the click then does nothing.
					ex.printStackTrace();
				}
			}
		});
		mnHelp.add(mntmDonate);

		return mnHelp;
	}

	private boolean isBrowserSupported() {
		Desktop desktop = null;
		// Desktop.getDesktop throws when the desktop API is not supported, so it is called only
		// after isDesktopSupported returns true.
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}
		// True only when the desktop API exists and it supports the BROWSE action.
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the URL in the system browser using the same two checks as isBrowserSupported, and
	 * does nothing when browsing is not available.
	 */
	private void openWebpage(URL url) {

		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			try {
				// browse can throw, for example when the URL cannot become a URI or no browser
				// starts; the error is printed and the menu action ends normally.
				desktop.browse(url.toURI());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
