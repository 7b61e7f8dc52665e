package ru.melvoro.BAFed.Components;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A small window with a progress bar, shown while an ART file is written.
 */
public class BAFSavingBar extends JDialog {

	private static final long serialVersionUID = -3017315424338467611L;
	private final JProgressBar bar = new JProgressBar(0, 100);

	public BAFSavingBar(JFrame owner)
	{
		// A modeless dialog, so setVisible returns and the saving goes on.
		super(owner, "Saving...");
		bar.setStringPainted(true);
		add(bar);
		setSize(300, 70);
	}

	public void open()
	{
		// Starts from 0 each time it opens.
		bar.setValue(0);
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * 0..100; painted at once, as saving runs on the event thread.
	 */
	public void setProgress(int progress)
	{
		bar.setValue(progress);
		bar.paintImmediately(bar.getVisibleRect());
	}

	public void close()
	{
		setVisible(false);
	}
}
