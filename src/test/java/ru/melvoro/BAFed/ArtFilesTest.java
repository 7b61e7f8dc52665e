/*
 * Round-trips ART files through the save and load dialog actions and through ARTFile.save, and
 * checks SaveQuestion and the picanm field readers. Every test uses the one frame from Started, so
 * each sets the user's ART itself.
 */
package ru.melvoro.BAFed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Load;
import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Save;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;

import org.junit.Test;

import ru.melvoro.BAFed.Components.BAFrame;
import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.ARTFile.AnimType;
import ru.melvoro.BAFed.Types.ARTFile.ViewType;
import ru.melvoro.BAFed.Types.Picnum;

public class ArtFilesTest {

	@Test
	public void savedArtOpensTheSame() throws Exception
	{
		BAFrame frame = Started.frame();
		// Tiles 512 to 515; only three get pixels, and tile 1 is then cleared, so empty tiles in
		// the middle and at the end are round-tripped too.
		ARTFile tiles = Started.art(3), art = new ARTFile(512, 4); // as New ART makes it
		for(int i = 0; i < 3; i++) art.getPicnum(i).copy(tiles.getPicnum(i));
		art.getPicnum(1).clear();
		frame.user.setArt(art);
		File file = Started.temp("TILES.ART");
		BAF.artDialog.run(Save, new File[] { file }, "", "ART");
		// A title without a trailing "*" is taken to mean no unsaved changes remain.
		assertFalse(frame.getTitle().endsWith("*"));

		BAF.artDialog.run(Load, new File[] { file }, "", "ART");
		ARTFile read = frame.user.getArt();
		assertEquals(file, read.getFile());
		assertEquals(512, read.localtilestart);
		assertEquals(4, read.numtiles);
		// 512 + 4 - 1 = 515.
		assertEquals(515, read.localtileend);
		for(int i = 0; i < 4; i++) {
			Picnum a = art.getPicnum(i), b = read.getPicnum(i);
			assertEquals(a.width, b.width);
			assertEquals(a.height, b.height);
			assertEquals(a.picanm, b.picanm);
			assertArrayEquals(a.data, b.data);
		}
		// Loading must put the path first in the recent list, in the submenu at item 3 of the
		// first menu, and first in the file list.
		assertEquals(file.getAbsolutePath(), BAF.cfg.lastOpened.getValue(0));
		assertEquals(file.getAbsolutePath(), ((JMenu) frame.menubar.getMenu(0).getItem(3)).getItem(0).getText());
		assertEquals(file.getAbsoluteFile(), frame.fileList.getModel().getElementAt(0));
	}

	@Test
	public void fileWithoutHeaderIsSavedWithout() throws Exception
	{
		File file = Started.temp("OLD.ART");
		ARTFile art = new ARTFile(256, 2);
		// Set before saving so the file is written in the old format; the reloaded file must
		// report it.
		art.oldformat = true;
		art.getPicnum(1).copy(Started.art(2).getPicnum(1));
		art.save(file.getPath(), Started.frame().getSavingBar());
		byte[] bytes = Files.readAllBytes(file.toPath());

		ARTFile read = new ARTFile(file);
		assertTrue(read.oldformat);
		assertEquals(256, read.localtilestart);
		File again = Started.temp("OLD.ART");
		read.save(again.getPath(), Started.frame().getSavingBar());
		// Byte-for-byte equality shows that reading and writing again reproduce the file exactly.
		assertArrayEquals(bytes, Files.readAllBytes(again.toPath()));
	}

	@Test
	public void nothingChangedAsksNothing() throws Exception
	{
		Started.frame().user.setArt(new ARTFile(0, 4));
		// A fresh ART has no changes and no blood files are attached, so with all three save flags
		// nothing is asked and false comes back.
		assertFalse(Global.SaveQuestion(Started.frame().user, null, Global.SaveART | Global.SaveVox | Global.SaveSurf));
	}

	@Test
	public void picanmBitsAreReadAlone()
	{
		// Each value also sets bits outside the field under test; hasBit is expected to judge that
		// field alone.
		assertTrue(AnimType.Backward.hasBit(0x05000fc3));
		assertTrue(AnimType.Oscil.hasBit(0x7f));
		assertTrue(AnimType.None.hasBit(0x3f));
		assertFalse(AnimType.Forward.hasBit(0xc0));
		assertTrue(ViewType.SpinVoxel.hasBit(0xf5ffffff));
		assertTrue(ViewType.View5.hasBit(0x1000ffff));
		assertTrue(ViewType.Single.hasBit(0x0fffffff));
		assertFalse(ViewType.Flat.hasBit(0x70000000));
	}
}
