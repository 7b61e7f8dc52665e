/*
 * Paints the current tile in the middle of the panel: scaled to fit while fillView is set,
 * otherwise at actual size, optionally repeated across the panel and framed in red. A bottom panel
 * holds a voxel spinner and a surface combo bound to BloodData. update loads both from the blood
 * data for the tile's global number, and the updating flag keeps their listeners from writing
 * those values back as edits. checkBloodData has to run when blood data is attached or dropped so
 * the panel shows and enables correctly.
 */
package ru.melvoro.BAFed.Components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import ru.melvoro.BAFed.BAF;
import ru.melvoro.BAFed.Types.BloodData;

/**
 * The current tile drawn large on the background colour, and the blood controls (voxel number,
 * surface) while a VOXEL.DAT or SURFACE.DAT is attached.
 */
public class BAFViewer extends JPanel {

	private static final long serialVersionUID = -7811617929283311520L;

	private final BAFrame frame;
	private final JPanel bloodPanel;
	private final JSpinner voxel;
	private final JComboBox<String> surface;
	// Set while update fills the controls, so their listeners don't take it for an edit.
	private boolean updating = false;

	public BAFViewer(final BAFrame frame)
	{
		super(new BorderLayout());
		this.frame = frame;
		setBackground(Color.GRAY);
		setPreferredSize(new Dimension(400, 600));

		// Read once: the listeners write to this BloodData, and the combo's items are fixed to its
		// surfNames at this point.
		BloodData blood = frame.user.getBloodData();
		// Range -1 to Short.MAX_VALUE in steps of 1.
		voxel = new JSpinner(new SpinnerNumberModel(-1, -1, Short.MAX_VALUE, 1));
		surface = new JComboBox<String>(blood.surfNames);
		voxel.addChangeListener(e -> {
			if(!updating) blood.setVoxel(frame.user.getCurrent(), (Integer) voxel.getValue());
		});
		surface.addActionListener(e -> {
			// Index -1 means nothing is selected and is not written.
			if(!updating && surface.getSelectedIndex() >= 0) blood.setSurface(frame.user.getCurrent(), surface.getSelectedIndex());
		});
		bloodPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bloodPanel.add(new JLabel("Voxel:"));
		bloodPanel.add(voxel);
		bloodPanel.add(new JLabel("Surface:"));
		bloodPanel.add(surface);
		// Stays hidden until checkBloodData finds blood data loaded.
		bloodPanel.setVisible(false);
		add(bloodPanel, BorderLayout.SOUTH);
	}

	/**
	 * Shows the blood controls while blood data is attached, each enabled while its file is.
	 */
	public void checkBloodData()
	{
		BloodData blood = frame.user.getBloodData();
		bloodPanel.setVisible(blood.isLoaded());
		voxel.setEnabled(blood.voxFile != null);
		surface.setEnabled(blood.surfFile != null);
		update(frame.user.getCurrent());
		// The panel's visibility changes the layout, so the component is laid out again.
		revalidate();
	}

	/**
	 * Shows the tile and its blood values.
	 */
	public void update(int tile)
	{
		BloodData blood = frame.user.getBloodData();
		// Blood values are looked up by global tile number, localtilestart + tile.
		int global = tile + frame.user.getArt().localtilestart;
		updating = true;
		voxel.setValue((int) blood.getVoxel(global));
		// The surface is read as unsigned, 0..255; a value with no name in surfNames clears the
		// selection through index -1.
		int surf = blood.getSurface(global) & 0xff;
		surface.setSelectedIndex(surf < blood.surfNames.length ? surf : -1);
		updating = false;
		repaint();
	}

	public void setRepeatTexture(boolean repeat)
	{
		BAF.cfg.tileRepeat.setValue(repeat);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		BufferedImage img = frame.user.getPalette().toImage(frame.user.getArt().getPicnum(frame.user.getCurrent()));
		if(img == null) return;

		// The drawing area excludes the blood panel while it is shown.
		int width = getWidth(), height = getHeight() - (bloodPanel.isVisible() ? bloodPanel.getHeight() : 0);
		// Fits both dimensions, enlarging or shrinking: a 64×32 tile in 400×300 takes min(6.25,
		// 9.375) = 6.25 and is drawn 400×200.
		double scale = BAF.cfg.fillView.getValue() ? Math.min((double) width / img.getWidth(), (double) height / img.getHeight()) : 1;
		int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
		int x = (width - w) / 2, y = (height - h) / 2;

		if(BAF.cfg.tileRepeat.getValue()) {
			// Starting at x % w - w aligns the copies so one lands exactly at x: with x = 150 and
			// w = 100, copies start at -50, 50, 150 and so on.
			for(int tx = x % w - w; tx < width; tx += w)
				for(int ty = y % h - h; ty < height; ty += h)
					g.drawImage(img, tx, ty, w, h, null);
		}
		else g.drawImage(img, x, y, w, h, null);

		if(BAF.cfg.drawBorder.getValue()) {
			g.setColor(Color.RED);
			// One pixel outside the image on every side.
			g.drawRect(x - 1, y - 1, w + 1, h + 1);
		}
	}
}
