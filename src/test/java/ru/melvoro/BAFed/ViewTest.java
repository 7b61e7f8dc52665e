/*
 * Tests how a tile is drawn through the palette, and how clicks in the tile list set and extend
 * the selection.
 */
package ru.melvoro.BAFed;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

import ru.melvoro.BAFed.Components.BAFPalette;
import ru.melvoro.BAFed.Components.BAFrame;
import ru.melvoro.BAFed.Types.Picnum;

public class ViewTest {

	@Test
	public void tileIsDrawnColumnByColumnThroughThePalette() throws Exception
	{
		BAFPalette palette = Started.frame().user.getPalette();
		// Pixel (x, y) of this 3 x 2 tile is data[x * 2 + y].
		Picnum pic = Started.art(3).getPicnum(2); // 3 x 2
		BufferedImage img = palette.toImage(pic);
		assertEquals(3, img.getWidth());
		assertEquals(2, img.getHeight());
		for(int x = 0; x < 3; x++)
			for(int y = 0; y < 2; y++)
				assertEquals(palette.getRGB(pic.data[x * 2 + y]), img.getRGB(x, y) & 0xffffff);
	}

	@Test
	public void clickSelectsAndShiftClickExtends() throws Exception
	{
		BAFrame frame = Started.frame();
		Started.art(40);
		// The new bounds must be stored in the tileBounds setting.
		frame.setViewListSize(34, 20);
		assertEquals(34, BAF.cfg.tileBounds.getValue(0));
		assertEquals(20, BAF.cfg.tileBounds.getValue(1));

		JPanel tiles = (JPanel) frame.tileList.getComponent(0);
		// The test takes each cell to be 40 pixels wide and high for 34 x 20 bounds.
		int columns = tiles.getWidth() / 40, rowHeight = 40;
		// x 45 falls in the second cell of the first row, tile 1.
		click(tiles, 45, 5, 0);
		assertEquals(1, frame.user.getCurrent());
		assertEquals(1, frame.user.getLast());
		// The first cell of the second row is tile columns; shift keeps current at 1.
		click(tiles, 5, rowHeight + 5, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(1, frame.user.getCurrent());
		assertEquals(columns, frame.user.getLast());
		// Shift-clicking before the current tile moves current to 0 and keeps last.
		click(tiles, 5, 5, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(0, frame.user.getCurrent());
		assertEquals(columns, frame.user.getLast());
		// Restores the default bounds for the shared frame.
		frame.setViewListSize(64, 64);
	}

	private static void click(JPanel tiles, int x, int y, int modifiers)
	{
		// Only a press is sent, so selection must react to pressing alone.
		tiles.dispatchEvent(new MouseEvent(tiles, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
