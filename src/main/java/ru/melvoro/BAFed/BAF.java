/*
 * Starts the editor and holds the statics through which the rest of the program reaches settings,
 * the main window, icons and dialog callbacks. main has to run first. It creates the settings
 * before the window, because the window's constructor reads them. It then loads the last palette,
 * refreshes the menu's file list and shows the window. The DialogParameter fields are callbacks
 * that the file chooser runs once the user approves a dialog, and each reads frmBAF only at that
 * moment.
 */
package ru.melvoro.BAFed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ru.melvoro.BAFed.Components.BAFPalette.Format;
import ru.melvoro.BAFed.Components.BAFileChooser.DialogType;
import ru.melvoro.BAFed.Components.BAFrame;
import ru.melvoro.BAFed.Types.Config;
import ru.melvoro.BAFed.Types.DialogParameter;

/**
 * The program's start and its shared statics: settings, main window, icons and file dialogs.
 */
public class BAF {

	/**
	 * Assigned first in main, before BAFrame is built, since the frame and its parts read settings
	 * from it while they are constructed.
	 */
	public static Config cfg;
	/**
	 * The only window; the dialog callbacks and Global reach the user's data through it, so they
	 * work only after main has assigned it.
	 */
	public static BAFrame frmBAF;

	// The icons are blank placeholders (see README).
	public static final URL cutURL = icon("cut"), copyURL = icon("copy"), pasteURL = icon("paste"),
			checkURL = icon("check"), importFileURL = icon("import"), exportFileURL = icon("export"),
			exportDefURL = icon("export_def"), leftAddURL = icon("left_add"), rightAddURL = icon("right_add"),
			arrLeftURL = icon("arr_left"), arrRightURL = icon("arr_right"), deleteURL = icon("delete"),
			clearURL = icon("clear"), resizeURL = icon("resize"), gridURL = icon("grid"), bloodURL = icon("blood"),
			fileURL = icon("file"), saveAllURL = icon("save_all"), saveFileURL = icon("save"),
			saveAsURL = icon("save_as"), quitURL = icon("quit"), newFileURL = icon("new"),
			openFileURL = icon("open"), aboutURL = icon("about"), donateURL = icon("donate");
	/**
	 * Looked up the same way as the URLs above, through icon, so a name with no matching resource
	 * gives null.
	 */
	public static final URL iconDuke = icon("duke"), iconBlood = icon("blood_pal"), iconSW = icon("sw"),
			iconIM = icon("im"), iconPSEX = icon("powerslave"), iconTW = icon("tekwar"), iconWH = icon("witchaven"),
			iconLot7P = icon("lot7p"), iconFate = icon("fate"), iconLame = icon("lameduke"), iconSW94 = icon("sw94"),
			iconSW95 = icon("sw95"), iconC8 = icon("cor8");

	/**
	 * Load replaces the ART with the chosen file, relists that file's folder and scrolls the tile
	 * list to the top; Save writes the current ART to the chosen path. Only files[0] is used.
	 */
	public static final DialogParameter artDialog = new DialogParameter(true,
			new FileNameExtensionFilter("Build ART file (*.ART)", "ART")) {

		@Override
		public void run(DialogType type, File[] files, String description, String ext) {
			if(type == DialogType.Load) {
				Global.LoadART(frmBAF, files[0]);
				frmBAF.fileList.updateFileList(frmBAF.user.getFolder());
				frmBAF.updateAll(true);
			}
			else Global.SaveART(frmBAF.user, frmBAF.getSavingBar(), files[0].getAbsolutePath());
		}
	};

	public static final DialogParameter palDialog = new DialogParameter(true,
			new FileNameExtensionFilter("Photoshop palette (*.act)", "act")) {

		@Override
		public void run(DialogType type, File[] files, String description, String ext) {
			// The FileInputStream constructor and save both throw IOException, reported below.
			try {
				if(type == DialogType.Save)
					frmBAF.user.getPalette().save(files[0], Format.Photoshop);
				else if(!frmBAF.user.changePalette(new FileInputStream(files[0]), Format.Photoshop))
					JOptionPane.showMessageDialog(frmBAF, files[0] + " is not a palette.", "Load palette", JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(frmBAF, e.toString(), "Palette", JOptionPane.ERROR_MESSAGE);
			}
			// Runs after success and failure alike, so the view shows whatever palette is now in
			// place.
			frmBAF.repaint();
		}
	};

	/**
	 * The filter accepts every suffix the installed ImageIO readers handle; all chosen files go to
	 * ImportPics, which fills tiles from the current one on.
	 */
	public static final DialogParameter importDialog = new DialogParameter(false,
			new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes())) {

		@Override
		public void run(DialogType type, File[] files, String description, String ext) {
			Global.ImportPics(frmBAF.user, files);
		}
	};

	/**
	 * ext is the first extension of the chosen filter, png or bmp, and ExportPics uses it both as
	 * the ImageIO format name and as the file suffix.
	 */
	public static final DialogParameter exportDialog = new DialogParameter(false,
			new FileNameExtensionFilter("PNG image (*.png)", "png"), new FileNameExtensionFilter("BMP image (*.bmp)", "bmp")) {

		@Override
		public void run(DialogType type, File[] files, String description, String ext) {
			Global.ExportPics(frmBAF.user, files[0], ext);
		}
	};

	/**
	 * Has no filter of its own; Global.SaveBloodAs sets its callback and filter before each use.
	 */
	public static final DialogParameter saveFileDialog = new DialogParameter(false);

	/**
	 * The leading slash resolves the name from the classpath root.
	 */
	private static URL icon(String name) {
		return BAF.class.getResource("/icons/" + name + ".png");
	}

	public static void main(String[] args) {
		cfg = new Config();
		frmBAF = new BAFrame();
		// The return value is ignored here.
		frmBAF.user.changePalette(BAF.class.getResourceAsStream("/palettes/" + cfg.lastPalette.getValue()), Format.Photoshop);
		frmBAF.menubar.updateFileList();
		frmBAF.updateAll(true);
		frmBAF.setVisible(true);
	}
}
