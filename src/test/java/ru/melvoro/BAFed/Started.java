package ru.melvoro.BAFed;

import java.io.File;
import java.nio.file.Files;

import ru.melvoro.BAFed.Components.BAFrame;
import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.Picnum;

/**
 * The program started once for all tests, as BAF.main starts it, with its settings in a
 * temporary home folder.
 */
public class Started {

	public static BAFrame frame() throws Exception
	{
		// Starts only once, so all tests share the frame and settings and must restore what they
		// change.
		if(BAF.frmBAF == null) {
			// Must come before BAF.main, so that Config reads and writes in the temporary folder.
			System.setProperty("user.home", Files.createTempDirectory("bafed").toString());
			BAF.main(new String[0]);
		}
		return BAF.frmBAF;
	}

	/**
	 * Makes the user's ART: count tiles, tile i of (i + 1) x 2 pixels i * 10 + j, picanm i * 0x41,
	 * tile 0 selected.
	 */
	public static ARTFile art(int count) throws Exception
	{
		ARTFile art = new ARTFile(0, count);
		for(int i = 0; i < count; i++) {
			Picnum pic = art.getPicnum(i);
			pic.width = i + 1;
			pic.height = 2;
			pic.picanm = i * 0x41;
			pic.data = new byte[pic.width * pic.height];
			// Pixel j of tile i is i * 10 + j, e.g. tile 2 holds 20 to 25, so no two tiles match.
			for(int j = 0; j < pic.data.length; j++) pic.data[j] = (byte) (i * 10 + j);
		}
		frame().user.setArt(art);
		frame().user.setCurrent(0);
		frame().user.setLast(0);
		return art;
	}

	public static File temp(String name) throws Exception
	{
		// A new folder on each call, so the same name twice gives two files.
		return new File(Files.createTempDirectory("bafed").toFile(), name);
	}
}
