/*
 * Tests palette export and reload, every bundled palette in the Palettes menu, and refusal of a
 * file that is too short.
 */
package ru.melvoro.BAFed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Load;
import static ru.melvoro.BAFed.Components.BAFileChooser.DialogType.Save;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.swing.JMenu;

import org.junit.Test;

import ru.melvoro.BAFed.Components.BAFPalette.Format;
import ru.melvoro.BAFed.Types.UserData;

public class PaletteTest {

	/**
	 * A palette of distinct colours, none of them grey.
	 */
	static byte[] colours()
	{
		// 256 colours of three bytes: red i, green 255 - i, blue i * 7 + 1 modulo 256. Red alone
		// makes all of them differ.
		byte[] pal = new byte[768];
		for(int i = 0; i < 256; i++) {
			pal[3 * i] = (byte) i;
			pal[3 * i + 1] = (byte) (255 - i);
			pal[3 * i + 2] = (byte) (i * 7 + 1);
		}
		return pal;
	}

	@Test
	public void exportedPaletteLoadsBack() throws Exception
	{
		UserData user = Started.frame().user;
		user.changePalette(new ByteArrayInputStream(colours()), Format.Photoshop);
		File file = Started.temp("colours.act");
		BAF.palDialog.run(Save, new File[] { file }, "", "act");
		// 256 colours * 3 bytes.
		assertEquals(768, file.length());

		// Switching to another palette first means the load must really restore the exported
		// colours.
		BAF.frmBAF.menubar.getMenu(3).getItem(3).doClick(); // the first bundled palette
		BAF.palDialog.run(Load, new File[] { file }, "", "act");
		for(int i = 0; i < 256; i++)
			assertEquals(i << 16 | (255 - i) << 8 | (i * 7 + 1) & 0xff, user.getPalette().getRGB(i));
	}

	@Test
	public void everyBundledPaletteLoads() throws Exception
	{
		UserData user = Started.frame().user;
		JMenu palettes = BAF.frmBAF.menubar.getMenu(3);
		for(int i = 3; i < palettes.getItemCount(); i++) {
			// Reset before each click; colour 128 here is 0x807F81, so grey 0x808080 must come
			// from the bundled file.
			user.changePalette(new ByteArrayInputStream(colours()), Format.Photoshop);
			palettes.getItem(i).doClick();
			assertEquals(palettes.getItem(i).getText(), 0x808080, user.getPalette().getRGB(128));
		}
		// The last item clicked is expected to be remembered in the settings.
		assertEquals("cor8.act", BAF.cfg.lastPalette.getValue());
	}

	@Test
	public void shortFileIsRefused() throws Exception
	{
		UserData user = Started.frame().user;
		user.changePalette(new ByteArrayInputStream(colours()), Format.Photoshop);
		int before = user.getPalette().getRGB(200);
		// One byte short of 768 is refused and colour 200 stays as it was.
		assertFalse(user.changePalette(new ByteArrayInputStream(new byte[767]), Format.Photoshop));
		assertEquals(before, user.getPalette().getRGB(200));
	}
}
