/*
 * A fixed-size About window whose only content is an HTML label; pack sizes it to the label plus
 * its empty border, and setResizable(false) then keeps that size.
 */
package ru.melvoro.BAFed.Components;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class BAFAboutFrame extends JFrame {

	private static final long serialVersionUID = -6848231504529718905L;

	public BAFAboutFrame()
	{
		super("About");
		JLabel text = new JLabel("<html><h2>Build ART files editor</h2>"
				+ "Views and edits the tiles of Build-engine ART files:<br>"
				+ "import and export of images and DEF scripts, palettes,<br>"
				+ "and Blood's VOXEL.DAT and SURFACE.DAT.</html>");
		text.setBorder(BorderFactory.createEmptyBorder(10, 15, 15, 15));
		add(text);
		pack();
		setResizable(false);
	}
}
