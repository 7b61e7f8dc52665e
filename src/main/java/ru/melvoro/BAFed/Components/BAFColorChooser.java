/*
 * Opens the Swing colour dialog preset to the viewer's background; a cancelled dialog returns null
 * and leaves the background unchanged.
 */
package ru.melvoro.BAFed.Components;

import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * Picks the viewer's background colour.
 */
public class BAFColorChooser {

	private final BAFrame frame;

	public BAFColorChooser(BAFrame frame)
	{
		this.frame = frame;
	}

	public void open()
	{
		Color color = JColorChooser.showDialog(frame, "Viewer background color", frame.view.getBackground());
		if(color != null) {
			frame.view.setBackground(color);
			frame.view.repaint();
		}
	}
}
