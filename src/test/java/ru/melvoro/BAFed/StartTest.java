/*
 * Checks the menu bar, that settings saved on quit are read back by a new Config, and the CRC-32
 * check value.
 */
package ru.melvoro.BAFed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JMenu;

import org.junit.Test;

import ru.melvoro.BAFed.Components.BAFrame;
import ru.melvoro.BAFed.Types.Config;
import ru.melvoro.BAFed.Types.Crc32;

public class StartTest {

	@Test
	public void frameHasItsFiveMenus() throws Exception
	{
		BAFrame frame = Started.frame();
		String names = "";
		for(int i = 0; i < frame.menubar.getMenuCount(); i++) names += frame.menubar.getMenu(i).getText() + " ";
		assertEquals("File Edit View Palettes Help ", names);
	}

	@Test
	public void settingsWrittenOnQuitAreReadBack() throws Exception
	{
		JMenu view = Started.frame().menubar.getMenu(2);
		// showFileList defaults to true, so one click stores false; the click at the end restores
		// it for the shared frame.
		view.getItem(view.getItemCount() - 1).doClick(); // Show file list
		BAF.cfg.lastOpened.setValue("/a.ART");
		BAF.cfg.lastOpened.setValue("/b.ART");
		// The repeated path moves to the front instead of being added again: [/a.ART, /b.ART].
		BAF.cfg.lastOpened.setValue("/a.ART");
		BAF.cfg.save();

		Config read = new Config();
		assertFalse(read.showFileList.getValue());
		assertEquals(2, read.lastOpened.size());
		assertEquals("/a.ART", read.lastOpened.getValue(0));
		view.getItem(view.getItemCount() - 1).doClick();
	}

	@Test
	public void crc32OfCheckString()
	{
		// The standard CRC-32 check value of "123456789".
		assertEquals(0xCBF43926L, Crc32.getChecksum("123456789".getBytes()));
	}
}
