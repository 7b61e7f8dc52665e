/*
 * Tests moving tiles through the system clipboard, importing an image by nearest palette colour,
 * exporting a selection tile by tile and exporting to a def file with its pictures.
 */
package ru.melvoro.BAFed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Load;
import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Save;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.UserData;

public class ClipboardTest {

	@Test
	public void copiedTilePastesTheSame() throws Exception
	{
		UserData user = Started.frame().user;
		ARTFile art = Started.art(4);
		user.setCurrent(3);
		// Tile 3 is 4 x 2; pasting it over tile 1 must bring both its width and its pixels.
		Global.CopyChoosedPic(user);
		assertTrue(user.isClipboardImageAvailable());
		user.setCurrent(1);
		assertTrue(Global.PasteChoosedPic(user));
		assertEquals(4, art.getPicnum(1).width);
		assertArrayEquals(art.getPicnum(3).data, art.getPicnum(1).data);
	}

	@Test
	public void importedImageTakesNearestColours() throws Exception
	{
		UserData user = Started.frame().user;
		ARTFile art = Started.art(2);
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		// Adding 0x010000 raises red by one, so the colour is near but not equal to colour 17; the
		// import must still pick 17. The second pixel is exactly colour 200.
		img.setRGB(0, 0, user.getPalette().getRGB(17) + 0x010000);
		img.setRGB(1, 0, user.getPalette().getRGB(200));
		File file = Started.temp("in.png");
		ImageIO.write(img, "png", file);
		user.setCurrent(1);
		BAF.importDialog.run(Load, new File[] { file, file }, "", "png");
		assertEquals(2, art.getPicnum(1).width);
		assertArrayEquals(new byte[] { 17, (byte) 200 }, art.getPicnum(1).data);
	}

	@Test
	public void exportWritesEachSelectedTile() throws Exception
	{
		UserData user = Started.frame().user;
		ARTFile art = Started.art(3);
		user.setCurrent(1);
		user.setLast(2);
		File file = Started.temp("out.bmp");
		// With tiles 1 to 2 selected, each tile goes to its own file with its tile index added to
		// the name: out_1.bmp and out_2.bmp.
		BAF.exportDialog.run(Save, new File[] { file }, "", "bmp");
		for(int i = 1; i <= 2; i++) {
			BufferedImage img = ImageIO.read(new File(file.getParentFile(), "out_" + i + ".bmp"));
			assertArrayEquals(art.getPicnum(i).data, user.getPalette().toPicnum(img).data);
		}
	}

	@Test
	public void defExportWritesLinesAndPictures() throws Exception
	{
		UserData user = Started.frame().user;
		ARTFile art = Started.art(3);
		// Tiles become 40 to 42; tile 1 is cleared so no line for 41 is expected, and with last
		// set to 2 the selection is 0 to 2.
		art.localtilestart = 40;
		art.getPicnum(1).clear();
		user.setLast(2);
		File def = Started.temp("tiles.def");
		Global.ExportToDef(def, user, 0);
		assertEquals(List.of("tilefromtexture 40 { file \"tile40.png\" }", "tilefromtexture 42 { file \"tile42.png\" }"),
				Files.readAllLines(def.toPath()));
		// Mode 1 writes texture lines with pal 0 instead of tilefromtexture lines.
		Global.ExportToDef(def, user, 1);
		assertEquals("texture 42 { pal 0 { file \"tile42.png\" } }", Files.readAllLines(def.toPath()).get(1));
		// The written picture, matched back through the palette, must equal tile 42's pixels.
		BufferedImage img = ImageIO.read(new File(def.getParentFile(), "tile42.png"));
		assertArrayEquals(art.getPicnum(2).data, user.getPalette().toPicnum(img).data);
	}
}
