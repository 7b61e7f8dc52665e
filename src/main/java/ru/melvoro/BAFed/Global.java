package ru.melvoro.BAFed;

import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Save;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import ru.melvoro.BAFed.Components.BAFSavingBar;
import ru.melvoro.BAFed.Components.BAFrame;
import ru.melvoro.BAFed.Components.JOptionTextPanel;
import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.BloodData;
import ru.melvoro.BAFed.Types.FileNameFilter;
import ru.melvoro.BAFed.Types.Picnum;
import ru.melvoro.BAFed.Types.UserData;

/**
 * The editing operations. The selection is getCurrent() to getLast(), inclusive; "Choosed"
 * singular works on the current tile.
 */
public class Global {

	/**
	 * Bit flags, combined with |: SaveART | SaveSurf is 5.
	 */
	public static final int SaveART = 1, SaveVox = 2, SaveSurf = 4;
	public static final FileFilter defext = new FileNameExtensionFilter("DEF file (*.def)", "def");

	/**
	 * Asks Yes/No/Cancel while the flagged data has unsaved changes; Yes saves it. True only when
	 * the user cancels or saving fails, so the caller stops.
	 */
	public static boolean SaveQuestion(UserData user, Component parent, int flags)
	{
		BloodData blood = user.getBloodData();
		// The ART counts only when it is flagged and has changes.
		boolean art = (flags & SaveART) != 0 && user.getArt().checkChanges();
		String unsaved = "";
		if(art)
			unsaved += "\n" + (user.getArt().getFile() != null ? user.getArt().getFile().getName() : "New ART");
		int bloodFlags = 0;
		if((flags & SaveVox) != 0 && blood.isVoxelsChanged()) {
			unsaved += "\n" + blood.getVoxelsName();
			bloodFlags |= SaveVox;
		}
		if((flags & SaveSurf) != 0 && blood.isSurfacesChanged()) {
			unsaved += "\n" + blood.getSurfacesName();
			bloodFlags |= SaveSurf;
		}
		// With nothing unsaved there is no question and the caller goes on.
		if(unsaved.isEmpty()) return false;

		int answer = JOptionPane.showConfirmDialog(parent, "Save the changes of:" + unsaved, "Unsaved changes",
				JOptionPane.YES_NO_CANCEL_OPTION);
		if(answer == JOptionPane.YES_OPTION) {
			// The ART is saved first; if that is cancelled or fails, the blood files are not
			// saved.
			if(art && !SaveArtFile(user, BAF.frmBAF)) return true;
			if(!BloodSaved(blood.save(bloodFlags))) return true;
		}
		// No gives false, and so does Yes once every save has worked. Cancel or closing the
		// question gives true.
		return answer != JOptionPane.YES_OPTION && answer != JOptionPane.NO_OPTION;
	}

	/**
	 * To the ART's own file, or through the Save chooser when it has none; false when cancelled
	 * or not saved. A new ART takes its file only once it is saved.
	 */
	private static boolean SaveArtFile(UserData user, BAFrame frame)
	{
		if(user.getArt().getFile() == null)
			return frame.getChooser().show(Save, BAF.artDialog) && user.getArt().getFile() != null;
		return SaveART(user, frame.getSavingBar(), user.getArt().getFile().getAbsolutePath());
	}

	/**
	 * An unreadable file is reported and the current ART stays.
	 */
	public static void LoadART(BAFrame frame, File file)
	{
		try {
			// The new ARTFile is read before any user state changes, so a failure leaves the open
			// ART, folder and selection as they were.
			frame.user.setArt(new ARTFile(file));
			frame.user.getFolder().set(file);
			frame.user.setCurrent(0);
			frame.user.setLast(0);
		} catch (Exception | OutOfMemoryError e) {
			JOptionPane.showMessageDialog(frame, "Can't read " + file + ":\n" + e, "Open ART", JOptionPane.ERROR_MESSAGE);
		}
		// Runs whether or not the file was read.
		frame.menubar.updateFileList();
	}

	public static boolean SaveART(UserData user, BAFSavingBar bar, String path)
	{
		boolean saved = user.getArt().save(path, bar);
		if(!saved)
			JOptionPane.showMessageDialog(BAF.frmBAF, "Can't save " + path, "Save ART", JOptionPane.ERROR_MESSAGE);
		// The title is updated even when the save failed.
		BAF.frmBAF.updateTitle();
		return saved;
	}

	/**
	 * Tells the user when a blood file could not be written; returns saved.
	 */
	private static boolean BloodSaved(boolean saved)
	{
		if(!saved)
			JOptionPane.showMessageDialog(BAF.frmBAF, "Can't save the blood file", "Save", JOptionPane.ERROR_MESSAGE);
		return saved;
	}

	public static void SaveAll(UserData user, BAFrame frame)
	{
		// The blood files are saved even when the ART save is cancelled or fails.
		SaveArtFile(user, frame);
		BloodSaved(user.getBloodData().save(SaveVox | SaveSurf));
	}

	public static void SaveVoxelAs(UserData user, BAFrame frame)
	{
		BloodData blood = user.getBloodData();
		SaveBloodAs(frame, "VOXEL.DAT", (file) -> {
			// voxFile changes only once the file is written.
			if(BloodSaved(blood.saveVoxels(file.getAbsolutePath(), blood.getVoxSize())))
				blood.voxFile = file;
		});
	}

	public static void SaveSurfaceAs(UserData user, BAFrame frame)
	{
		BloodData blood = user.getBloodData();
		SaveBloodAs(frame, "SURFACE.DAT", (file) -> {
			if(BloodSaved(blood.saveSurfaces(file.getAbsolutePath(), blood.getSurfSize())))
				blood.surfFile = file;
		});
	}

	/**
	 * The Save chooser for a blood file of that name; the chosen file becomes the attached one
	 * once it is saved.
	 */
	private static void SaveBloodAs(BAFrame frame, String name, Consumer<File> save)
	{
		frame.getChooser().show(Save, BAF.saveFileDialog.set(save, new FileNameFilter("Blood " + name, name)));
		// The enabled state is refreshed even after a cancel.
		frame.view.checkBloodData();
	}

	/**
	 * Unless the question about unsaved changes is cancelled, writes the settings and ends.
	 */
	public static void Quit(UserData user, BAFrame frame)
	{
		if(!SaveQuestion(user, frame, SaveART | SaveVox | SaveSurf)) {
			// Settings are written only when the quit goes ahead.
			BAF.cfg.save();
			System.exit(0);
		}
	}

	public static void CutChoosedPic(UserData user)
	{
		ToClipboard(user, user.getArt().cutPic(user.getCurrent()));
		BAF.frmBAF.updateAll(false);
	}

	public static void CopyChoosedPic(UserData user)
	{
		ToClipboard(user, user.getArt().copyPic(user.getCurrent()));
	}

	private static void ToClipboard(UserData user, Picnum pic)
	{
		BufferedImage img = user.getPalette().toImage(pic);
		// An empty or missing tile leaves the clipboard as it was.
		if(img == null) return;
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if(!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
				// Every request returns the same image object.
				return img;
			}
		}, null);
	}

	/**
	 * False when the clipboard holds no image.
	 */
	public static boolean PasteChoosedPic(UserData user)
	{
		if(!user.isClipboardImageAvailable()) return false;
		try {
			// Any failure, including clipboard data that is not a BufferedImage, ends in false
			// with the tile unchanged.
			BufferedImage img = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
			user.getArt().pastePic(user.getCurrent(), user.getPalette().toPicnum(img));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		BAF.frmBAF.updateAll(false);
		return true;
	}

	/**
	 * Blood entries are inserted at the new tile's index, so they stay with their tiles.
	 */
	public static void InsertBeforeChoosed(UserData user)
	{
		user.getArt().insertBefore(user.getCurrent());
		// The same index as the new tile, so later blood entries shift with their tiles.
		user.getBloodData().insert(user.getCurrent());
		BAF.frmBAF.updateAll(false);
	}

	public static void InsertAfterChoosed(UserData user)
	{
		user.getArt().insertAfter(user.getCurrent());
		// The new tile is at current + 1.
		user.getBloodData().insert(user.getCurrent() + 1);
		BAF.frmBAF.updateAll(false);
	}

	public static void ShiftLeft(UserData user)
	{
		SwapChoosedPic(user, user.getCurrent() - 1);
	}

	public static void ShiftRight(UserData user)
	{
		SwapChoosedPic(user, user.getCurrent() + 1);
	}

	/**
	 * Swaps the current tile with the tile at index, which becomes the current one; nothing at
	 * either end.
	 */
	private static void SwapChoosedPic(UserData user, int index)
	{
		ARTFile art = user.getArt();
		int current = user.getCurrent();
		if(art.getPicnum(index) == null || art.getPicnum(current) == null) return;

		Collections.swap(art.pics, current, index);
		// Both slots now hold a different tile, so both are marked changed.
		art.getPicnum(current).changed(true);
		art.getPicnum(index).changed(true);
		user.setCurrent(index);
		// The selection collapses onto the moved tile.
		user.setLast(index);
		BAF.frmBAF.updateAll(false);
	}

	public static void DeleteChoosedPics(UserData user)
	{
		// From the end, so the indexes still to delete don't move.
		for(int i = user.getLast(); i >= user.getCurrent(); i--) {
			user.getArt().deletePic(i);
			user.getBloodData().delete(i);
		}
		// The selection collapses to current, which now holds the tile after the deleted block.
		user.setLast(user.getCurrent());
		BAF.frmBAF.updateAll(false);
	}

	public static void ClearChoosedPics(UserData user)
	{
		for(int i = user.getCurrent(); i <= user.getLast(); i++) {
			user.getArt().clearPic(i);
			user.getBloodData().clear(i);
		}
		BAF.frmBAF.updateAll(false);
	}

	/**
	 * Asks width and height and scales the current tile to them; false when cancelled or a field
	 * holds no number.
	 */
	public static boolean ResizeChoosedPic(UserData user)
	{
		Picnum pic = user.getArt().getPicnum(user.getCurrent());
		if(pic == null) return false;

		JOptionTextPanel panel = new JOptionTextPanel("Width:", "Height:");
		panel.setText(0, Integer.toString(pic.width));
		panel.setText(1, Integer.toString(pic.height));
		if(!panel.show("Resize tile")) return false;

		Integer width = panel.getValue(0), height = panel.getValue(1);
		if(width == null || height == null) return false;
		ScalePic(pic, width, height);
		BAF.frmBAF.updateAll(false);
		return true;
	}

	/**
	 * Nearest neighbour; an empty tile becomes a tile of colour 0.
	 */
	public static void ScalePic(Picnum pic, int width, int height)
	{
		byte[] data = new byte[width * height];
		if(pic.hasData())
			for(int x = 0; x < width; x++)
				for(int y = 0; y < height; y++)
					data[x * height + y] = pic.data[x * pic.width / width * pic.height + y * pic.height / height];
		pic.width = width;
		pic.height = height;
		pic.data = data;
		pic.changed(true);
	}

	/**
	 * Each non-empty selected tile as a PNG beside the DEF file, and a line for it: mode 0
	 * tilefromtexture, mode 1 texture.
	 */
	public static void ExportToDef(File file, UserData user, int mode)
	{
		ARTFile art = user.getArt();
		// The DEF file is created or emptied, and a tileN.png of the same name is overwritten.
		try (PrintWriter out = new PrintWriter(file)) {
			for(int i = user.getCurrent(); i <= user.getLast(); i++) {
				BufferedImage img = user.getPalette().toImage(art.getPicnum(i));
				if(img == null) continue;
				int tile = art.localtilestart + i;
				String name = "tile" + tile + ".png";
				ImageIO.write(img, "png", new File(file.getAbsoluteFile().getParentFile(), name));
				// For tile 100 in mode 0: tilefromtexture 100 { file "tile100.png" }.
				out.println(mode == 0 ? "tilefromtexture " + tile + " { file \"" + name + "\" }"
						: "texture " + tile + " { pal 0 { file \"" + name + "\" } }");
			}
		} catch (IOException e) {
			// An error stops the export; the PNGs and lines written so far stay.
			JOptionPane.showMessageDialog(BAF.frmBAF, e.toString(), "Export to DEF", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The i-th image goes into tile current + i, as far as tiles exist.
	 */
	public static void ImportPics(UserData user, File[] files)
	{
		try {
			// Stops at the last tile; extra files are left out.
			for(int i = 0; i < files.length && user.getArt().getPicnum(user.getCurrent() + i) != null; i++) {
				BufferedImage img = ImageIO.read(files[i]);
				// ImageIO.read gives null when no reader fits; the import stops there, and tiles
				// pasted before it stay.
				if(img == null) throw new IOException(files[i] + " is not an image");
				user.getArt().pastePic(user.getCurrent() + i, user.getPalette().toPicnum(img));
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(BAF.frmBAF, e.getMessage(), "Import tiles", JOptionPane.ERROR_MESSAGE);
		}
		// Runs after an error too, so tiles already pasted are shown.
		BAF.frmBAF.updateAll(false);
	}

	/**
	 * The current tile to file; a selection of several tiles to one file each, named with its tile
	 * number.
	 */
	public static void ExportPics(UserData user, File file, String ext)
	{
		ARTFile art = user.getArt();
		int current = user.getCurrent(), last = user.getLast();
		// Only the last extension is dropped: "walls.png" gives "walls" and "a.b.png" gives "a.b".
		String name = file.getName(), base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		try {
			// current is always exported, even when last is below it.
			for(int i = current; i <= Math.max(current, last); i++) {
				BufferedImage img = user.getPalette().toImage(art.getPicnum(i));
				if(img == null) continue;
				// "walls.png" with tiles 100..102 gives walls_100.png, walls_101.png and
				// walls_102.png; a single tile goes to file itself.
				File out = last > current ? new File(file.getAbsoluteFile().getParentFile(), base + "_" + (art.localtilestart + i) + "." + ext) : file;
				ImageIO.write(img, ext, out);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(BAF.frmBAF, e.toString(), "Export", JOptionPane.ERROR_MESSAGE);
		}
	}
}
