/*
 * Draws thumbnails of the ART's tiles in a grid on an inner panel and maps clicks back to tile
 * indexes. The scroll bar counts rows, not pixels: its value is the first visible row, and first
 * index = value × columns. Cell size comes from cfg.tileBounds plus margins, and the column count
 * from the panel width, so a resize or a new bound changes both and needs update to refit the
 * range. The selection lives in UserData as current..last; clicks change it and repaint the
 * viewer.
 */
package ru.melvoro.BAFed.Components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import ru.melvoro.BAFed.BAF;
import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.UserData;

/**
 * Thumbnails of all tiles with their numbers, in rows of cfg.tileBounds sized cells. A click
 * selects a tile, Shift+click extends the selection.
 */
public class BAFTileList extends JPanel {

	private static final long serialVersionUID = 4626863402183735066L;
	private static final Color SELECTION = new Color(120, 160, 230);

	private final BAFrame frame;
	private final JPanel tiles;
	private final TileScrollBar scrollBar;

	/**
	 * Scrolls the thumbnails by rows.
	 */
	public class TileScrollBar extends JScrollBar {

		private static final long serialVersionUID = -3556284002009389474L;

		public TileScrollBar()
		{
			super(VERTICAL);
			addAdjustmentListener(e -> tiles.repaint());
		}

		/**
		 * Refits the range to the tile count; top also scrolls back to the first row.
		 */
		public void update(boolean top)
		{
			// Rows rounded up: 256 tiles in 7 columns give (256 + 6) / 7 = 37 rows.
			int rows = (frame.user.getArt().numtiles + getColumns() - 1) / getColumns();
			// Only whole rows count, and at least one, so the division never yields a zero extent.
			int visible = Math.max(1, tiles.getHeight() / getCellHeight());
			// The maximum is at least the extent, so a short list has value 0. Otherwise the value
			// is clamped to the last full page: 37 rows with 10 visible allow at most 27.
			setValues(top ? 0 : Math.min(getValue(), Math.max(0, rows - visible)), visible, 0, Math.max(rows, visible));
			setBlockIncrement(visible);
			tiles.repaint();
		}
	}

	public BAFTileList(final BAFrame frame)
	{
		super(new BorderLayout());
		this.frame = frame;
		tiles = new JPanel() {
			private static final long serialVersionUID = -1590108922009374187L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintTiles(g);
			}
		};
		tiles.setBackground(Color.WHITE);
		tiles.setPreferredSize(new Dimension(560, 600));
		scrollBar = new TileScrollBar();
		add(tiles, BorderLayout.CENTER);
		add(scrollBar, BorderLayout.EAST);

		tiles.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int column = e.getX() / getCellWidth();
				// Example: scroll value 3, a click in the second visible row (1) and column 2 with
				// 7 columns gives (3 + 1) × 7 + 2 = 30.
				int index = (scrollBar.getValue() + e.getY() / getCellHeight()) * getColumns() + column;
				// Clicks in the strip right of the last whole column, or past the last tile,
				// change nothing.
				if(column >= getColumns() || index >= frame.user.getArt().numtiles) return;

				UserData user = frame.user;
				// A plain click sets both ends to index. With Shift, a click above current moves
				// current and keeps last, and any other click moves last: from 5..5, Shift on 9
				// gives 5..9, then Shift on 2 gives 2..9.
				if(!e.isShiftDown()) user.setLast(index);
				if(!e.isShiftDown() || index < user.getCurrent()) user.setCurrent(index);
				else user.setLast(index);
				frame.view.update(user.getCurrent());
				frame.repaint();
			}
		});
		// One row per wheel notch; the scroll bar clamps the value to its range.
		tiles.addMouseWheelListener(e -> scrollBar.setValue(scrollBar.getValue() + e.getWheelRotation()));
		tiles.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Keeps the position, since only the number of columns and visible rows changed.
				scrollBar.update(false);
			}
		});
	}

	public TileScrollBar getScrollBar() {
		return scrollBar;
	}

	private int getCellWidth() {
		// 3 pixels of margin on each side of the thumbnail.
		return BAF.cfg.tileBounds.getValue(0) + 6;
	}

	private int getCellHeight() {
		// 3 pixels above the thumbnail and 17 below it for the tile number, which is drawn at
		// height + 16.
		return BAF.cfg.tileBounds.getValue(1) + 20;
	}

	private int getColumns() {
		// At least one column, even when the panel is narrower than a cell.
		return Math.max(1, tiles.getWidth() / getCellWidth());
	}

	private void paintTiles(Graphics g)
	{
		ARTFile art = frame.user.getArt();
		int width = BAF.cfg.tileBounds.getValue(0), height = BAF.cfg.tileBounds.getValue(1);
		int cellWidth = getCellWidth(), cellHeight = getCellHeight();
		int columns = getColumns(), first = scrollBar.getValue() * columns;
		boolean fill = BAF.cfg.fillThumbnails.getValue();

		// Stops at the last tile or at the first row that starts below the panel; a partly visible
		// last row is still drawn.
		for(int i = first; i < art.numtiles && (i - first) / columns * cellHeight < tiles.getHeight(); i++) {
			int x = (i - first) % columns * cellWidth, y = (i - first) / columns * cellHeight;
			if(i >= frame.user.getCurrent() && i <= frame.user.getLast()) {
				g.setColor(SELECTION);
				g.fillRect(x, y, cellWidth, cellHeight);
			}
			// Images are rebuilt from the palette on every paint, so a palette change shows
			// without other bookkeeping.
			BufferedImage img = frame.user.getPalette().toImage(art.getPicnum(i));
			if(img != null) {
				// Scaled to fit the cell with its proportions; without fill, only ever shrunk.
				double scale = Math.min((double) width / img.getWidth(), (double) height / img.getHeight());
				if(!fill) scale = Math.min(1, scale);
				int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
				// Centred in the cell's thumbnail area, offset by the 3-pixel margin.
				g.drawImage(img, x + 3 + (width - w) / 2, y + 3 + (height - h) / 2, w, h, null);
			}
			g.setColor(Color.BLACK);
			// The label is the global tile number, localtilestart + i, not the list index.
			g.drawString(Integer.toString(art.localtilestart + i), x + 3, y + height + 16);
		}
	}
}
