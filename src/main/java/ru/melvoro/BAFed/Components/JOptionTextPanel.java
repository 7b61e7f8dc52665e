/*
 * An OK/Cancel dialog with one labelled text field per label, shown over the main window. Callers
 * fill the defaults with setText, call show, and read the answers with getValue only when show
 * returned true.
 */
package ru.melvoro.BAFed.Components;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.melvoro.BAFed.BAF;

/**
 * An OK/Cancel question with one text field per label.
 */
public class JOptionTextPanel extends JPanel {

	private static final long serialVersionUID = 6290283245416212361L;
	private final JTextField[] fields;

	public JOptionTextPanel(String... labels)
	{
		// One row per label, with label and field side by side and 5-pixel gaps.
		super(new GridLayout(labels.length, 2, 5, 5));
		fields = new JTextField[labels.length];
		for(int i = 0; i < labels.length; i++) {
			add(new JLabel(labels[i]));
			add(fields[i] = new JTextField(6));
		}
	}

	public void setText(int index, String text)
	{
		fields[index].setText(text);
	}

	public boolean show(String title)
	{
		return JOptionPane.showConfirmDialog(BAF.frmBAF, this, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/**
	 * Null when the field holds no whole number.
	 */
	public Integer getValue(int index)
	{
		try {
			// Surrounding spaces are trimmed and a leading sign is accepted; text out of int range
			// also gives null.
			return Integer.valueOf(fields[index].getText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
